/*
 * Binds each playlist cursor row to a list item showing its name. The item's overflow image is
 * wired to the adapter's onOverflowClickListener, so the click reports the anchor view, row
 * position and item id.
 */
package com.selvivik.damusicplayer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Playlist rows: the name, plus an overflow button per row.
 */
public class PlaylistsListAdapter extends OverflowListAdapter  {

	public PlaylistsListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		// The position is captured now because the cursor moves on to other rows. The id is looked
		// up through getItemId only when the click happens.
		final int position = cursor.getPosition();
		TextView txtNombre = (TextView)itemView.findViewById(R.id.txt_playlistitem_name);		
		String playlistName = cursor.getString(MusicProvider.PLAYLIST_QUERY_PROJECTION_POSITION_NOMBRE);
		txtNombre.setText(playlistName);
		
		final ImageView imgOverFlow = (ImageView)itemView.findViewById(R.id.img_overflow);
		// Recycled views get a new listener on each bind, so the listener always matches the row
		// currently shown.
		imgOverFlow.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(onOverflowClickListener != null)
					onOverflowClickListener.OnOverflowClick(imgOverFlow, position, getItemId(position));
			}
		});		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.playlist_list_item, parent, false);
        return view;
	}


}
