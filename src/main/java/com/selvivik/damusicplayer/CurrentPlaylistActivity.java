/*
 * Shows the play queue of the running MusicMachine as a list, and lets the user play a queued
 * song, remove it, add it to a playlist, or save the whole queue as a new playlist. init reads the
 * queue's song ids from the machine got through PlaybackService and wraps them in a
 * CurrentPlaylistAdapter; with no machine the list gets no adapter. An overflow click stores the
 * row position and song id in fields that the popup menu handler reads later, so the menu acts on
 * the row tapped last. The playback callbacks are empty, so the list is not redrawn on song or
 * state changes.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

public class CurrentPlaylistActivity extends PlaybackActivity implements OnOverflowClickListener, AdapterView.OnItemClickListener,
		PopupMenu.OnMenuItemClickListener  {

	ListView listView;
	CurrentPlaylistAdapter adapter;
	/**
	 * Queue index of the row whose overflow icon opened the popup, -1 before any click; the delete
	 * item passes it to unqueue.
	 */
	int posCurrentOverflow = -1;
	/**
	 * Song id from the same overflow click, looked up by the add-to-playlist item.
	 */
	long idSelectedSong = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_playlist);
		
        // Configuración del ActionBar Personalizado
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

		listView = (ListView) findViewById(R.id.listview_currentplaylist);
		listView.setOnItemClickListener(this);
		// init must run after listView is assigned, because it sets the adapter on it.
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.current_playlist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		boolean overrided = true;
		
		if (id == android.R.id.home) {
			// Up goes to the player screen by starting it explicitly and finishing this one.
			startActivity(new Intent(getApplicationContext(), PlayerControllerActivity.class));
			finish();			
		} else if (id == R.id.save_as_playlist) {
			PlaylistnameAlertDialog pad = new PlaylistnameAlertDialog(this);
			pad.callback = new PlaylistnameAlertDialog.Callback() {

				@Override
				public void onNameEntered(String text) {
					
					MusicMachine mm = PlaybackService.getMusicMachineInstance();
					if (mm != null) {
						// Nothing is created when no machine exists; an id below 1 is taken as a
						// failed insert, and then no songs are added.
						long playlistId = MusicProvider.crearNuevaPlaylist(CurrentPlaylistActivity.this, text);
						if (playlistId >= 1) { // Ok, playlist added.
							long[] songs = mm.getPlaylistIds();
							// Each queued id is added in queue order, one insert per song.
							for (int i = 0; i < songs.length; i++) {
								MusicProvider.addSongToPlaylist(CurrentPlaylistActivity.this, playlistId, songs[i]);
							}
						}
					}
				}
			};

			pad.Show();
		} else {
			overrided = super.onOptionsItemSelected(item);
		}
		
		return overrided;
	}

	@Override
	public void onSongChangued(long songId) {
		// No necesita hacer nada
	}

	@Override
	public void onPlayerStateChangued(boolean isPlaying) {
		// No necesita hacer nada
	}

	@Override
	public void onProgress(int currentPosition, int currentDuration) {
		// Nada que hacer
	}

	@Override
	public void init() {
		MusicMachine mm = PlaybackService.getMusicMachineInstance();
		if (mm != null) {
			long[] playlist = mm.getPlaylistIds();
			adapter = new CurrentPlaylistAdapter(playlist, this);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void setDefaults() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MusicMachine mm = PlaybackService.getMusicMachineInstance();
		if (mm != null) {
			// The list position is used directly as the queue index, since the adapter shows the
			// id array in queue order.
			mm.playAtPosition(position);
		}
	}

	@Override
	public void OnOverflowClick(View anchor, int position, long songId) {
		posCurrentOverflow = position;
		showPopMenu(songId, anchor);
	}

	public void showPopMenu(long idSelectedSong, View anchor) {

		this.idSelectedSong = idSelectedSong;
		
		PopupMenu menu = new PopupMenu(this, anchor);

		menu.inflate(R.menu.song_current_playlist_context_menu);

		menu.setOnMenuItemClickListener(this);

		menu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_add_playlist) {
           	Cursor songCur = MusicProvider.getSong(this, idSelectedSong);
           	Utils.addToPlaylist(this, songCur);
        } else if (item.getItemId() == R.id.menu_item_delete_from_playlist) {
        	MusicMachine mm = PlaybackService.getMusicMachineInstance();
        	if (mm != null) {
        		// After removal the adapter gets a fresh id array from the machine, and setDatos
        		// redraws the list, so rows after the removed one move up by one.
        		mm.unqueue(posCurrentOverflow);
        		long[] datos = mm.getPlaylistIds();
        		adapter.setDatos(datos);
        	}
        }

        // Always true, so every item, known or not, counts as handled.
        return true;

	}

}
