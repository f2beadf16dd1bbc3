package com.selvivik.damusicplayer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Cursor-backed artist list. A letter header is shown on the first row of each initial.
 */
public class ArtistsListAdapter extends OverflowListAdapter {

	public ArtistsListAdapter(final Context contexto, final Cursor cursor, final boolean autorequery) {
		super(contexto, cursor, autorequery);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		
		// The position is captured here because isNewGroup moves the cursor, and the click
		// listener runs long after binding. The listener is replaced on every bind, so a recycled
		// view reports its current row.
		final int position = cursor.getPosition();
		
		// Locate the TextViews in artist_list_item.xml
		TextView txtArtistName = (TextView) view.findViewById(R.id.txt_artistlistitem_name);
		TextView txtArtistAlbumsQnt = (TextView) view.findViewById(R.id.txt_artistlistitem_albums);
		TextView txtHeader = (TextView) view.findViewById(R.id.txt_header);
		
		// Extract properties from cursor
		String artist = cursor.getString(MusicProvider.ARTIST_QUERY_PROJECTION_POSITION_ARTIST);
		int albumsQnt = cursor.getInt(MusicProvider.ARTIST_QUERY_PROJECTION_POSITION_NUMBER_OF_ALBUMS);

		// Populate fields with extracted properties
		txtArtistName.setText(artist);
		txtArtistAlbumsQnt.setText(String.valueOf(albumsQnt) + " " + context.getString(R.string.albums));

		// Encabezado de cada artista
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_header);
		// The name and count must be read before this call, since isNewGroup moves the cursor to
		// the previous row.
		if (isNewGroup(cursor, position)) {
			linearLayout.setVisibility(View.VISIBLE);
			String header;
			// The header is the first character, uppercased. An empty artist name would throw
			// here.
			header = artist.toUpperCase().substring(0, 1);
			txtHeader.setText(header);
		} else {
			linearLayout.setVisibility(View.GONE);
		}

		final ImageView imgOverFlow = (ImageView) view.findViewById(R.id.img_overflow);
		imgOverFlow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onOverflowClickListener != null) {
					onOverflowClickListener.OnOverflowClick(imgOverFlow, position, getItemId(position));
				}
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Inflate artists list item xml view
		View view = LayoutInflater.from(context).inflate(R.layout.artist_list_item, parent, false);

		return view;
	}

	/**
	 * @param cur
	 * @param position
	 * @return True si es un artista que comienza con diferente letra que el anterior.
	 */
	public boolean isNewGroup(Cursor cur, int position) {

		boolean result = true;

		// Row 0 always starts a group.
		if (position != 0) { // First row in the list

			String currentLetter = cur.getString(MusicProvider.ARTIST_QUERY_PROJECTION_POSITION_ARTIST).substring(0, 1);
			currentLetter = currentLetter.toUpperCase();
			cur.moveToPosition(position - 1);
			String previousLetter = cur.getString(MusicProvider.ARTIST_QUERY_PROJECTION_POSITION_ARTIST).substring(0, 1);
			previousLetter = previousLetter.toUpperCase();
			// The cursor is moved back so the caller still sees it on the bound row.
			cur.moveToPosition(position);
			result = !currentLetter.equals(previousLetter);
		}
		return result;
	}

}
