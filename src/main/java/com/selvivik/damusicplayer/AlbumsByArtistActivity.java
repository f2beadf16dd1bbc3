/*
 * Shows one artist's header and album list, and plays, shuffles, enqueues or adds to a playlist
 * either all of that artist's songs, from the action bar menu, or one album's songs, through
 * AlbumsFragment's callback. The artist id comes from the launching intent on first creation and
 * from the saved state after recreation. initData then fills the header and either attaches a new
 * album fragment or reuses the restored one.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class AlbumsByArtistActivity extends FragmentActivity implements
	AlbumsFragment.AlbumsFragmentCallback{

	public static final String EXTRA_ARTIST_ID = "extra_artist_id";
	static final String STATE_ARTIST_ID = "state_artist_id";
	/**
	 * Read in onCreate and written back in onSaveInstanceState, so it survives recreation even
	 * though the intent is consulted only the first time.
	 */
	private long mArtistId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_generic_list);		
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
	    // Check whether we are being restored from a saved state
	    if (savedInstanceState != null) {
	        // Restore value from savedInstanceState
	        mArtistId = savedInstanceState.getLong(STATE_ARTIST_ID);
	    }else{
	    	// Only reached on first creation; if the key is absent, getLong returns 0.
	    	Bundle extras = getIntent().getExtras();
	    	mArtistId = extras.getLong(EXTRA_ARTIST_ID);
	    }	
	    initData();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle out) {
	    // Save the current artist ID
	    out.putLong(STATE_ARTIST_ID, mArtistId);	    
	    super.onSaveInstanceState(out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.song_group_context_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Each item id is checked in its own if, and every case still reaches the superclass call
		// at the end.
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
		
		if(item.getItemId() == R.id.menu_item_play){
			// Each menu branch queries the artist's songs afresh and passes the cursor to Utils
			// along with the music machine that PlaybackService returns.
			Cursor canciones = MusicProvider.getSongsByArtist(this, mArtistId);
			MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
			Utils.playSongs(canciones, musicMachine);			
		}
		
		if(item.getItemId() == R.id.menu_item_suffle){
			Cursor canciones = MusicProvider.getSongsByArtist(this, mArtistId);
			MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
			Utils.shuffle(canciones, musicMachine);			
		}
		
		if(item.getItemId() == R.id.menu_item_enqueue){
			Cursor canciones = MusicProvider.getSongsByArtist(this, mArtistId);
			MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
			Utils.enqueue(canciones, musicMachine);			
		}
		
		if(item.getItemId() == R.id.menu_item_add_playlist){
			Cursor canciones = MusicProvider.getSongsByArtist(this, mArtistId);
			Utils.addToPlaylist(this, canciones);
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	private void initData(){
		
		Cursor cursorArtistData = MusicProvider.getArtist(this, mArtistId);
		// The header is filled only if the query returned a row; a non-null cursor is closed on
		// either path.
		if(cursorArtistData != null && cursorArtistData.moveToFirst()){
			//Set data
			String artist = cursorArtistData.getString(MusicProvider.ARTIST_QUERY_PROJECTION_POSITION_ARTIST);
			int albumesQnt = cursorArtistData.getInt(MusicProvider.ARTIST_QUERY_PROJECTION_POSITION_NUMBER_OF_ALBUMS);
			cursorArtistData.close();
			TextView txtArtist = (TextView) this.findViewById(R.id.txt_genericlist_primary);
			TextView txtAlbum = (TextView) this.findViewById(R.id.txt_genericlist_secondary);
			TextView txtSubtitle = (TextView) this.findViewById(R.id.txt_subtitle);			
			txtArtist.setText(artist);
			// With 5 albums this shows "5 " followed by the albums string.
			txtAlbum.setText(String.valueOf(albumesQnt) + " " + getString(R.string.albums));	
			txtSubtitle.setText(getString(R.string.albums_list_cap));
			this.getActionBar().setTitle(artist);
		} else if(cursorArtistData != null){
			cursorArtistData.close();
		}
		
		//Add Albums Fragment
		AlbumsFragment albumsFragment = (AlbumsFragment) getSupportFragmentManager().
				findFragmentByTag(AlbumsFragment.TAG);
		// After recreation the FragmentManager restores the fragment under its tag, so a new one
		// is added only on first creation and no second copy appears.
		if(albumsFragment == null){
			 albumsFragment = AlbumsFragment.newInstance(false, mArtistId);
			 FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			 ft.add(R.id.generic_list_container, albumsFragment, AlbumsFragment.TAG);
			 ft.commit();
		}
		 // Set on both paths because the callback is a plain field, and a restored fragment
		 // instance does not carry it over.
		 albumsFragment.setCallback(this);
	}
	
	/**
	 * The album-level actions mirror the menu ones but query by the album id chosen in the
	 * fragment's popup.
	 */
	@Override
	public void playSongsByAlbum(long albumId) {
		Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
		MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
		Utils.playSongs(canciones, musicMachine);
	}

	@Override
	public void shuffleSongsByAlbum(long albumId) {
		Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
		MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
		Utils.shuffle(canciones, musicMachine);
	}

	@Override
	public void enqueueSongsByAlbum(long albumId) {
		Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
		MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
		Utils.enqueue(canciones, musicMachine);		
	}

	@Override
	public void addToPlaylistSongsByAlbum(long albumId) {
		Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
		Utils.addToPlaylist(this, canciones);		
	}
	
}
