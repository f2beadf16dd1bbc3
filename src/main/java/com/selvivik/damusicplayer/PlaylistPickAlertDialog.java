/*
 * Shows a dialog listing every playlist from MusicProvider and reports the chosen playlist's id
 * through Callback. show copies the cursor rows into PlaylistItem objects, and the list adapter
 * gets their names in the same order, so a ListView position indexes items directly. A pick calls
 * onSelectedPlaylist and then dismisses the dialog, which fires onDissmis. Closing without a pick
 * fires only onDissmis. With no playlists a toast appears instead, no dialog is created, and
 * neither callback runs.
 */
package com.selvivik.damusicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPickAlertDialog implements AdapterView.OnItemClickListener, DialogInterface.OnDismissListener {

	public static interface Callback{
		void onDissmis();
		void onSelectedPlaylist(long playlistId);
	}
	
	class PlaylistItem{
		long id;
		String name;
	}
	
	Activity activity;
	Callback callback;
	List<PlaylistItem> items;
	AlertDialog ad;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes items because the adapter's string array was built from items in the
		// same order.
		PlaylistItem item = items.get(position);
		if(callback != null)
			callback.onSelectedPlaylist(item.id);
		// The dismiss triggers onDismiss, so the callback gets onDissmis right after
		// onSelectedPlaylist.
		ad.dismiss();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(callback != null)
			callback.onDissmis();
	}
	
	
	public PlaylistPickAlertDialog(Activity activity){
		this.activity = activity;		
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void show(){
        Cursor playlistCursor = MusicProvider.getAllPlaylist(activity);
        // The cursor is closed on this early return as well as after the copy loop.
        if(!playlistCursor.moveToFirst()){
        	playlistCursor.close();
        	Toast.makeText(activity, activity.getString(R.string.theeres_no_playlist_to_pick), Toast.LENGTH_SHORT).show();
        	return;
        }
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.playlist_pick_alert_dialog, null);
        ListView lstPlaylist = (ListView)dialogLayout.findViewById(R.id.lstplaylistpick);
        lstPlaylist.setOnItemClickListener(this);
        lstPlaylist.setSelector(R.color.listview_selector_color);
    	items = new ArrayList<PlaylistPickAlertDialog.PlaylistItem>();
        // do/while because moveToFirst already put the cursor on the first row.
        do{
        	PlaylistItem item = new PlaylistItem();
        	item.id = playlistCursor.getLong(MusicProvider.PLAYLIST_QUERY_PROJECTION_POSITION_ID);
        	item.name = playlistCursor.getString(MusicProvider.PLAYLIST_QUERY_PROJECTION_POSITION_NOMBRE);
        	items.add(item);        	
        }while(playlistCursor.moveToNext());
        playlistCursor.close();
        // Names are copied in list order so that adapter positions and item indexes match.
        String[] itemsTxt = new String[items.size()];
        for(int i=0;i<items.size();i++)
        	itemsTxt[i] = items.get(i).name;

    	ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, itemsTxt);
        lstPlaylist.setAdapter(listAdapter);
        
        ad = builder.create();
        // The dismiss listener is set before show, so every way of closing the dialog reaches
        // onDismiss.
        ad.setOnDismissListener(this);
        ad.setView(dialogLayout, 0, 0, 0, 0);
        ad.show();			
	}
	
}
