package com.selvivik.damusicplayer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter over an array of song ids. Each row queries MusicProvider for its song whenever it is
 * drawn.
 */
public class CurrentPlaylistAdapter extends BaseAdapter {

	private long[] datos;

	private OnOverflowClickListener callback;

	public CurrentPlaylistAdapter(long[] datos, OnOverflowClickListener callback) {
		this.datos = datos;
		this.callback = callback;
	}

	public OnOverflowClickListener getCallback() {
		return callback;
	}

	public void setCallback(OnOverflowClickListener callback) {
		this.callback = callback;
	}

	public long[] getDatos() {
		return datos;
	}

	public void setDatos(long[] datos) {
		// The array is used as given, not copied. The notify call makes the list redraw with it.
		this.datos = datos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (datos != null) ? datos.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed, so callers use getItemId to get the song id.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the song id; a null array gives 0.
		return (datos != null) ? datos[position] : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();

		View view = convertView;

		final ViewHolder viewHolder;
		
		if (view == null) {
			// Inflate real view
			view = LayoutInflater.from(context).inflate(R.layout.song_list_item, parent, false);
			
			viewHolder = new ViewHolder();
			
			// Locate the TextViews in song_list_item.xml
			viewHolder.name = (TextView) view.findViewById(R.id.txt_songlistitem_nombre);
			viewHolder.artist = (TextView) view.findViewById(R.id.txt_songlistitem_artista);
			viewHolder.overflow = (ImageView) view.findViewById(R.id.img_overflow);
			
			// Store holder in the view as tag
			view.setTag(viewHolder);
			
		} else {
			// Holder was already in tag, for resue effect
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Set data
		
		// Obtiene los datos de la canción correspondiente a la posición
		Cursor songCursor = MusicProvider.getSong(context, datos[position]);
	
		if (songCursor.moveToFirst()) {
			
			// Extract properties from cursor.
			// Se utiliza un viewHolder para permitir el views recycling
			viewHolder.name.setText(songCursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE));
			viewHolder.artist.setText(context.getString(R.string.by_cap) + " " + songCursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST));
			
			// The overflow listener is replaced on each bind, so a recycled row reports its
			// current position.
			viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (callback != null) {
						// datos is read at click time. After setDatos, this reads the new array at
						// the old index.
						callback.OnOverflowClick(viewHolder.overflow, position, datos[position]);
					}
				}
			});
		} else {
			// Placeholder shown when no song matches the id. A recycled row drops the listener of
			// the song it showed before.
			viewHolder.name.setText("-");
			viewHolder.artist.setText("-");
			viewHolder.overflow.setOnClickListener(null);
		}
		songCursor.close();

		return view;
	}
	
	class ViewHolder {
		TextView name;
		TextView artist;
		ImageView overflow;
	}

}
