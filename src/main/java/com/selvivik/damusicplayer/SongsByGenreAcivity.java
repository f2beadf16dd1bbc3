/*
 * Shows the songs of one genre in the generic list layout, with the genre name as the header and
 * the action bar title. It offers whole-genre play, shuffle, enqueue and add-to-playlist from the
 * options menu, and the same actions for single songs from the list fragment. The genre id comes
 * from the intent extra on first launch and from the saved state after recreation. initData fills
 * the header, then adds a SongsFragment filtered by genre only when none with its tag exists yet,
 * and always sets this activity as the fragment's callback.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

public class SongsByGenreAcivity extends FragmentActivity implements SongsFragment.SongFragmentCallback{

	/**
	 * The same key string serves as both the intent extra name and the saved-state key, so callers
	 * must put the genre id under this name.
	 */
	public static final String STATE_GENRE_ID = "extra_genre_id";

	/**
	 * Stays 0 only until onCreate overwrites it. Bundle.getLong also yields 0 when the key is
	 * missing.
	 */
	private long mGenreId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_list);

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState != null) {
			mGenreId = savedInstanceState.getLong(STATE_GENRE_ID);
		}else{
			mGenreId = getIntent().getExtras().getLong(STATE_GENRE_ID);
		}

	   	// No playback service check is made here; actions fetch the MusicMachine from
	   	// PlaybackService when they run.
	   	initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The id is written before super so recreation reads it back in onCreate.
		outState.putLong(STATE_GENRE_ID, mGenreId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.song_group_context_menu, menu);
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
    	// Separate ifs, as on the album screen: at most one branch matches, and super always runs.
    	if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
    	if(item.getItemId() == R.id.menu_item_play){
    		// Each branch runs a fresh query for all songs of the genre.
    		Cursor canciones = MusicProvider.getSongsByGenre(this, mGenreId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.playSongs(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_suffle){
    		Cursor canciones = MusicProvider.getSongsByGenre(this, mGenreId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.shuffle(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_enqueue){
    		Cursor canciones = MusicProvider.getSongsByGenre(this, mGenreId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.enqueue(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_add_playlist){
    		Cursor canciones = MusicProvider.getSongsByGenre(this, mGenreId);
    		Utils.addToPlaylist(this, canciones);
    	}
    	return super.onOptionsItemSelected(item);
    }
	/**
	 * The secondary line is blanked because the generic layout has no second value here.
	 */
	private void initData(){

		// The cursor is closed whether or not it has a row. A null cursor leaves the header texts
		// unchanged.
		Cursor c = MusicProvider.getGenre(this, mGenreId);

		if(c != null && c.moveToFirst()){

			// The name is copied out before the cursor is closed.
			String genreName = c.getString(MusicProvider.GENRE_QUERY_PROJECTION_POSITION_NOMBRE);

			c.close();

			TextView txtGenreName = (TextView) findViewById(R.id.txt_genericlist_primary);
			TextView txtSecondary = (TextView) findViewById(R.id.txt_genericlist_secondary);
			TextView txtSubtitle = (TextView) findViewById(R.id.txt_subtitle);

			txtGenreName.setText(genreName);
			txtSecondary.setText("");
			txtSubtitle.setText(getString(R.string.song_list_cap));
			getActionBar().setTitle(genreName);

		} else if(c != null){
			c.close();
		}

		SongsFragment songsFrag;

		FragmentManager fm =  getSupportFragmentManager();
		
		// After recreation, the FragmentManager restores the fragment added earlier, so finding it
		// by tag prevents a second copy.
		songsFrag = (SongsFragment) fm.findFragmentByTag(SongsFragment.TAG);

		if(songsFrag == null){
			// Passes false as the third argument, where the playlist screen passes true.
			songsFrag = SongsFragment.newInstance(SongsFragment.FILTER_BY_GENRE, mGenreId, false);

			FragmentTransaction ft = fm.beginTransaction();

			ft.add(R.id.generic_list_container, songsFrag, SongsFragment.TAG);
			// commit only schedules the add, but songsFrag is the object itself, so setCallback
			// below reaches it right away.
			ft.commit();
		}

		// Runs for both new and found fragments, so a fragment restored after rotation is pointed
		// at the new activity instance.
		songsFrag.setCallback(this);

	}

	@Override
	public void playSong(long song_id) {
	  	Cursor canciones = MusicProvider.getSong(this, song_id);
	    MusicMachine mm = PlaybackService.getMusicMachineInstance();
	    Utils.playSongs(canciones, mm);
	}

	@Override
	public void enqueueSong(long song_id) {
		Cursor canciones = MusicProvider.getSong(this, song_id);
		MusicMachine mm = PlaybackService.getMusicMachineInstance();
		Utils.enqueue(canciones, mm);
	}

	@Override
	public void addToPlaylist(long song_id) {
		Cursor canciones = MusicProvider.getSong(this, song_id);
		Utils.addToPlaylist(this, canciones);
	}

	@Override
	public void onSongSelected(long song_id, long[] song_ids) {
		MusicMachine mm = PlaybackService.getMusicMachineInstance();
		// The whole id list becomes the play list and playback starts at index 0; song_id is not
		// read.
		mm.setPlayList(song_ids);
		mm.playAtPosition(0);
	}

	@Override
	public void onDeleteFromPlaylist(long song_id) {
		
	}
}
