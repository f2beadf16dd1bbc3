/*
 * Binds song cursor rows to list items showing the title and the artist, with the artist prefixed
 * by a string resource. The overflow image reports the row position and song id to
 * onOverflowClickListener. SectionIndexer is implemented by delegating to an AlphabetIndexer over
 * the title column, which lets fast scroll jump by first character. getItemId reads the song id
 * column instead of the default row id.
 */
package com.selvivik.damusicplayer;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * Song rows with fast-scroll sections.
 */
public class SongListAdapter extends OverflowListAdapter implements SectionIndexer  {

    /**
     * The section characters start with a space and run through letters, digits and two symbols.
     * AlphabetIndexer expects the cursor to be sorted by the indexed column.
     */
    private static final String sAlphabet = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.@";
    private AlphabetIndexer mAlphabetIndexer;                                            
    public SongListAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        // Sections are built from the title column that bindView shows, on the cursor passed here.
        mAlphabetIndexer = new AlphabetIndexer(c, MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE, sAlphabet);
    }
    
	@Override
	public int getPositionForSection(int section) {
		// For example, section 1 is "A", so this returns the position of the first title the
		// indexer places under A.
		return mAlphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer.getSections();
	}
	
	@Override
	public void bindView(View itemView, Context context, Cursor cursor) {
		final int position = cursor.getPosition();
		// The id is captured at bind time, so the overflow click reports the id of the row this
		// view was last bound to.
		final long id = cursor.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ID); //unique id
		TextView txtNombreCancion = (TextView)itemView.findViewById(R.id.txt_songlistitem_nombre);
		TextView txtArtistaCancion= (TextView)itemView.findViewById(R.id.txt_songlistitem_artista);
		String cancion = cursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE);
		String artista = cursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST);
		txtNombreCancion.setText(cancion);
		txtArtistaCancion.setText(context.getString(R.string.by_cap) + " " + artista);
		
		final ImageView imgOverFlow = (ImageView)itemView.findViewById(R.id.img_overflow);
		imgOverFlow.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(onOverflowClickListener != null){
					onOverflowClickListener.OnOverflowClick(imgOverFlow, position, id);
				}
			}
		});		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView only inflates the layout; bindView sets all data and listeners.
        View view = LayoutInflater.from(context).inflate(R.layout.song_list_item, parent, false);                
        return view;
	}
	
	@Override
	public long getItemId(int position) {		
		// A position the cursor can't reach gives -1 rather than failing. The id comes from the same
		// column as in bindView.
		return getCursor().moveToPosition(position) ? getCursor().getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ID) : -1;
	}
	
    
    

}
