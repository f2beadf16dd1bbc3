/*
 * Lists playlists, with a button to create one and a popup menu per row. Tapping a row opens
 * SongsByPlaylistActivity for that playlist. The overflow button stores the row id in
 * selectedPlaylistId and opens the popup. Play, shuffle, enqueue and add-to-playlist go to the
 * host's PlaylistsFragmentCallback; delete and rename go straight to MusicProvider. The fragment
 * is retained, and the adapter's cursor is closed when onCreateView replaces it and in onDestroy.
 */
package com.selvivik.damusicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

public class PlaylistsFragment extends Fragment implements OnOverflowClickListener, 
														   PopupMenu.OnMenuItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private View mView;
	private PlaylistsListAdapter mAdapter;
	private ListView mList;
	private Button mBtnAddPlaylist;
	/**
	 * Holds -1 until a popup is shown. The menu handler reads it later, so each action applies to
	 * the last row whose overflow was clicked.
	 */
	long selectedPlaylistId = -1;
	
	@Override
	public void onClick(View v) {

		// Only the add button uses this listener; the name entered becomes a new playlist through
		// MusicProvider.
		PlaylistnameAlertDialog playlistnameAlertDialog = new PlaylistnameAlertDialog(getActivity(), "");
		playlistnameAlertDialog.callback = new PlaylistnameAlertDialog.Callback() {
			
			@Override
			public void onNameEntered(String name) {								
				MusicProvider.crearNuevaPlaylist(getActivity(), name);
			}
		};
		playlistnameAlertDialog.Show();
		
	}	
	
    public static interface PlaylistsFragmentCallback {
    	void playSongsByPlaylist(long playlistId);
    	void shuffleSongsByPlaylist(long playlistId);
    	void enqueueSongsByPlaylist(long playlistId);
    	void addToPlaylistSongsByPlaylist(long playlistId);
    }
	
    private PlaylistsFragmentCallback callback;
    
	public PlaylistsFragmentCallback getCallback() {
		return callback;
	}

	public void setCallback(PlaylistsFragmentCallback callback) {
		this.callback = callback;
	}
	
	public static PlaylistsFragment newInstance(){
		PlaylistsFragment playlistFragment = new PlaylistsFragment();
		// A retained fragment keeps mAdapter across recreation, which is why onCreateView closes
		// the old adapter's cursor before building a new one.
		playlistFragment.setRetainInstance(true);
		return playlistFragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
    @Override
    public void onDestroy() {
		if(mAdapter != null){
			if(mAdapter.getCursor() != null){
				mAdapter.getCursor().close();
			}
		}    	
    	super.onDestroy();    	
    }    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        // Inflate the layout for this fragment
    	mView = inflater.inflate(R.layout.fragment_playlists, container, false);
    	mList = (ListView)mView.findViewById(R.id.listview);
    	mList.setOnItemClickListener(this);
    	if(mAdapter != null && mAdapter.getCursor() != null){
    		mAdapter.getCursor().close();
    	}
    	// A fresh cursor is queried on every view creation.
    	mAdapter = new PlaylistsListAdapter(getActivity(), MusicProvider.getAllPlaylist(getActivity()), true);
    	mAdapter.setOnOverflowClickListener(this);
    	mList.setAdapter(mAdapter);    	
    	
    	mBtnAddPlaylist = (Button)mView.findViewById(R.id.btn_agregar_playlist);
    	mBtnAddPlaylist.setOnClickListener(this);
    	
        return mView;
    }
    
    public  void showPopMenu(long playlistId, View anchor){
    	selectedPlaylistId = playlistId;
    	PopupMenu pop = new PopupMenu(getActivity(), anchor);
    	pop.inflate(R.menu.playlist_context_menu);
    	pop.setOnMenuItemClickListener(this);
    	pop.show();    	
    }
    
	@Override
	public void OnOverflowClick(View v, int position, long id) {
		showPopMenu(id, v);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), SongsByPlaylistActivity.class);
		// Passes the row id as the playlist id.
		intent.putExtra(SongsByPlaylistActivity.STATE_PLAYLIST_ID, id);
		startActivity(intent);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {				
		if(item.getItemId() == R.id.menu_item_play){						
		    // Without a callback, the four delegated actions do nothing.
		    if(callback != null)
		    	callback.playSongsByPlaylist(selectedPlaylistId);				
		}else if(item.getItemId() == R.id.menu_item_suffle){						
			if(callback != null)
				callback.shuffleSongsByPlaylist(selectedPlaylistId);
		}else if(item.getItemId() == R.id.menu_item_enqueue){						
			if(callback != null)
				callback.enqueueSongsByPlaylist(selectedPlaylistId);	
		}else if(item.getItemId() == R.id.menu_item_add_playlist){
			if(callback != null)
				callback.addToPlaylistSongsByPlaylist(selectedPlaylistId);
		}else {				
			if(item.getItemId() == R.id.menu_item_delete){
				// Delete runs at once, with no confirmation step.
				MusicProvider.deletePlaylist(getActivity(), selectedPlaylistId);
			}		
			if(item.getItemId() == R.id.menu_item_rename){
				// The one-argument constructor opens the rename dialog with an empty field rather
				// than the current name.
				PlaylistnameAlertDialog pad = new PlaylistnameAlertDialog(getActivity());
				pad.callback = new PlaylistnameAlertDialog.Callback() {
					
					@Override
					public void onNameEntered(String name) {
						// selectedPlaylistId is read when the name is entered, not when the dialog
						// opened.
						MusicProvider.renamePlaylist(getActivity(), selectedPlaylistId, name);
					}
				};
				pad.Show();
			}
			
		}		
		// Every item counts as handled, including ids matched by no branch.
		return true;
	}
    
    
}
