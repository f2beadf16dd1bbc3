/*
 * Binds each genre cursor row to a genre_list_item view: the name goes in the text field, and a
 * click on the overflow icon passes the row position and its item id to the listener held by
 * OverflowListAdapter.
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
 * Cursor-backed genre list.
 */
public class GenresListAdapter extends OverflowListAdapter {

	public GenresListAdapter(final Context contexto, final Cursor cursor, final boolean autorequery) {
		super(contexto, cursor, autorequery);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {

		// Read now because the cursor moves on as other rows are bound; the click listener keeps
		// this saved value.
		final int position = cursor.getPosition();

		// Locate the TextViews in genre_list_item.xml
		TextView txtGenreName = (TextView) view.findViewById(R.id.txt_genrelistitem_name);

		// Extract properties from cursor
		String genreName = cursor.getString(MusicProvider.GENRE_QUERY_PROJECTION_POSITION_NOMBRE);

		// Populate fields with extracted properties
		txtGenreName.setText(genreName);

		final ImageView imgOverFlow = (ImageView) view.findViewById(R.id.img_overflow);
		// A new listener replaces the one on a recycled view, so a reused row reports its current
		// genre.
		imgOverFlow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onOverflowClickListener != null) {
					// getItemId gives the row id that GenresFragment uses as the genre id.
					onOverflowClickListener.OnOverflowClick(imgOverFlow, position, getItemId(position));
				}
			}
		});

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflate genres list item xml view
		View view = LayoutInflater.from(context).inflate(R.layout.genre_list_item, parent, false);

		return view;
	}

}
