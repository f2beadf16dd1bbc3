/*
 * Shows the songs of one playlist and adds playlist-level delete and rename to the whole-list
 * play, shuffle, enqueue and add-to-playlist actions. Per-song actions include removing a song
 * from this playlist. The id comes from the intent extra or the saved state. initHeader reads the
 * playlist row, fills the header and caches the name in playlistName, which the rename dialog
 * starts from. After a rename, initHeader runs again to refresh the header. initData fills the
 * same header views and attaches the SongsFragment filtered by playlist.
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

public class SongsByPlaylistActivity extends FragmentActivity implements SongsFragment.SongFragmentCallback{

	/**
	 * Used as both the intent extra name and the saved-state key.
	 */
	public static final String STATE_PLAYLIST_ID = "extra_playlist_id";

	private long mPlaylistId = 0;
	/**
	 * Stays empty until initHeader finds the row, so the rename dialog opens with an empty name if
	 * the lookup fails.
	 */
	private String playlistName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_generic_list);

		ActionBar ab = getActionBar();
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayHomeAsUpEnabled(true);

		if (savedInstanceState != null) {
			mPlaylistId = savedInstanceState.getLong(STATE_PLAYLIST_ID);
		}else{
			mPlaylistId = getIntent().getExtras().getLong(STATE_PLAYLIST_ID);
		}

		// initHeader runs first, so playlistName is set before any menu action can use it.
		initHeader();
	   	initData();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putLong(STATE_PLAYLIST_ID, mPlaylistId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// A different menu from the album and genre screens, since it carries the delete and
		// rename items.
		inflater.inflate(R.menu.playlist_context_menu, menu);
		return true;
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
    	if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
    	if(item.getItemId() == R.id.menu_item_play){
    		Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, mPlaylistId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.playSongs(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_suffle){
    		Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, mPlaylistId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.shuffle(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_enqueue){
    		Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, mPlaylistId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.enqueue(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_add_playlist){
    		Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, mPlaylistId);
    		Utils.addToPlaylist(this, canciones);
    	}
    	if(item.getItemId() == R.id.menu_item_delete){
    		// The activity finishes after deleting, because the playlist it shows no longer
    		// exists. super.onOptionsItemSelected still runs below.
    		MusicProvider.deletePlaylist(this, mPlaylistId);
    		this.finish();
    	}
    	if(item.getItemId() == R.id.menu_item_rename){
    		// The dialog starts with the name cached by the last initHeader.
    		PlaylistnameAlertDialog pad = new PlaylistnameAlertDialog(this, playlistName);
    		pad.callback = new PlaylistnameAlertDialog.Callback() {
				
				@Override
				public void onNameEntered(String playlistName) {
					MusicProvider.renamePlaylist(SongsByPlaylistActivity.this, mPlaylistId, playlistName);
					initHeader();
				}
			};
    		pad.Show();
    	}
    	return super.onOptionsItemSelected(item);
    }
	
	private void initHeader(){
		
		// The cursor is closed on both branches. A null or empty result leaves the header and
		// playlistName unchanged.
		Cursor c = MusicProvider.traerPlaylist(this, mPlaylistId);

		if(c != null && c.moveToFirst()){

			// Cached in the field for the rename dialog, then the cursor is closed.
			playlistName = c.getString(MusicProvider.PLAYLIST_QUERY_PROJECTION_POSITION_NOMBRE);

			c.close();

			TextView txtTitle = (TextView) findViewById(R.id.txt_genericlist_primary);
			TextView txtSubtitle = (TextView) findViewById(R.id.txt_genericlist_secondary);
			TextView txtListTitle = (TextView) findViewById(R.id.txt_subtitle);

			txtTitle.setText(playlistName);
			txtSubtitle.setText("");
			txtListTitle.setText(getString(R.string.song_list_cap));
			getActionBar().setTitle(playlistName);

		} else if(c != null){
			c.close();
		}
		
	}
	private void initData(){
		Cursor c = MusicProvider.traerPlaylist(this, mPlaylistId);

		if(c != null && c.moveToFirst()){

			// Kept in a local, so this method does not change playlistName.
			String name = c.getString(MusicProvider.PLAYLIST_QUERY_PROJECTION_POSITION_NOMBRE);

			c.close();

			TextView txtTitle = (TextView) findViewById(R.id.txt_genericlist_primary);
			TextView txtSubtitle = (TextView) findViewById(R.id.txt_genericlist_secondary);
			TextView txtListTitle = (TextView) findViewById(R.id.txt_subtitle);

			txtTitle.setText(name);
			txtSubtitle.setText("");
			txtListTitle.setText(getString(R.string.song_list_cap));
			getActionBar().setTitle(name);

		} else if(c != null){
			c.close();
		}
		
		SongsFragment songsFrag;

		FragmentManager fm =  getSupportFragmentManager();
		
		songsFrag = (SongsFragment) fm.findFragmentByTag(SongsFragment.TAG);

		if(songsFrag == null){
			// Passes true as the third argument, where the genre screen passes false.
			songsFrag = SongsFragment.newInstance(SongsFragment.FILTER_BY_PLAYLIST, mPlaylistId, true);

			FragmentTransaction ft = fm.beginTransaction();

			ft.add(R.id.generic_list_container, songsFrag, SongsFragment.TAG);
			ft.commit();
		}

		// Set on both new and restored fragments, so the fragment always calls back into the
		// current activity.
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
		// The whole id list becomes the play list and playback starts at its first entry.
		mm.setPlayList(song_ids);
		mm.playAtPosition(0);

	}

	@Override
	public void onDeleteFromPlaylist(long song_id) {
		// Of the three list activities, only this one acts on this callback. It pairs the reported
		// song with mPlaylistId.
		MusicProvider.deleteSongFromPlaylist(this, mPlaylistId, song_id);
	}
}
