/*
 * Asks for a playlist name in a dialog prefilled with the constructor's text, and hands the result
 * to Callback. Accept trims the text; only a non-empty result is stored in name, passed to
 * onNameEntered and closes the dialog. Blank input leaves the dialog open with nothing reported.
 * Cancel closes without calling back.
 */
package com.selvivik.damusicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PlaylistnameAlertDialog {

	
	public static interface Callback{
		void onNameEntered(String name);
	}

	Activity activity;
	String name = ""; 
	Callback callback;
	public PlaylistnameAlertDialog(Activity activity){
		this(activity, "");
	}
	
	public PlaylistnameAlertDialog(Activity activity, String name){
		this.activity = activity;
		this.name = name;
	}	
	
	public void Show(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.playlist_name_pick_alert_dialog, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(dialogLayout, 0, 0, 0, 0);
        final TextView txtName = (TextView)dialogLayout.findViewById(R.id.edt_playlist_name);    
        txtName.setText(name);
        Button btnAccept = (Button)dialogLayout.findViewById(R.id.btn_accept);
        Button btnCancel = (Button)dialogLayout.findViewById(R.id.btn_cancel);
        btnAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The trimmed text is written back to name, so a later Show pre-fills with it.
				name = txtName.getText().toString();
				name = name.trim();
				// Whitespace-only input such as "   " trims to an empty string; the dialog then
				// stays open and the callback is not called.
				if(name.length() > 0){
					if(callback != null)
						callback.onNameEntered(name);	
					dialog.dismiss();						
				}
			}
		});
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.show();		
	}
	
}
