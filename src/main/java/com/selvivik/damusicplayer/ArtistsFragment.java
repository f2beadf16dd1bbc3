/*
 * Lists all artists, with an overflow popup on each row. Tapping a row opens
 * AlbumsByArtistActivity for that artist, and choosing a popup action sends the artist id saved in
 * showPopMenu to the registered ArtistFragmentCallback. The instance is retained across
 * configuration changes, so onCreateView can find and close the cursor of the adapter it built
 * before.
 */
package com.selvivik.damusicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

public class ArtistsFragment extends Fragment implements AdapterView.OnItemClickListener, OnOverflowClickListener,
	PopupMenu.OnMenuItemClickListener{

	private View mView;
	private ListView mListView;
	private ArtistsListAdapter mAdapter;	
	//For pop menu
	private long idArtistaSeleccionado = -1;
	//For callback
	private ArtistFragmentCallback callback;
	
	public static ArtistsFragment newInstance(){
		ArtistsFragment artistsFragment = new ArtistsFragment();
		// Keeps fields such as mAdapter and callback through configuration changes while the view
		// is rebuilt.
		artistsFragment.setRetainInstance(true);
		return artistsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {			
		mView = inflater.inflate(R.layout.fragment_list, container, false);
		mListView = (ListView) mView.findViewById(R.id.listview);
		// Closes the previous view's cursor before the adapter is replaced with one over a fresh
		// query.
		if(mAdapter != null && mAdapter.getCursor() != null){
			mAdapter.getCursor().close();
		}
		mAdapter = new ArtistsListAdapter(getActivity(), MusicProvider.getAllArtists(getActivity()), true);
		mListView.setAdapter(mAdapter);
		mAdapter.setOnOverflowClickListener(ArtistsFragment.this);
		mListView.setOnItemClickListener(this);
		return mView;
	}

	@Override
	public void onDestroy() {
		if(mAdapter != null && mAdapter.getCursor() != null){
			mAdapter.getCursor().close();
		}
		super.onDestroy();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		idArtistaSeleccionado = id;
		Intent intent = new Intent(getActivity(), AlbumsByArtistActivity.class);
		intent.putExtra(AlbumsByArtistActivity.EXTRA_ARTIST_ID, id);
		startActivity(intent);
	}

	@Override
	public void OnOverflowClick(View view, int position, long itemId) {
		Log.d("DaMusicPlayer Overflow click", "Position : " + 
		String.valueOf(position) + " - ID : " + String.valueOf(itemId));		
		showPopMenu(itemId, view);
	}
	
	public void showPopMenu(long artistId, View view){
		idArtistaSeleccionado = artistId;
		PopupMenu menu = new PopupMenu(getActivity(), view);
		// Inflates song_context_menu, unlike the album popup; onMenuItemClick acts only on the
		// four item ids it checks.
		menu.inflate(R.menu.song_context_menu);
		menu.setOnMenuItemClickListener(this);	
		menu.show();		
	}	

	public ArtistFragmentCallback getCallback() {
		return callback;
	}

	public void setCallback(ArtistFragmentCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {		
		// With no callback set, the selection is dropped but is still reported as handled by
		// returning true.
		if (menuItem.getItemId() == R.id.menu_item_play) {
			if (callback != null){				
				callback.playSongsByArtist(idArtistaSeleccionado);
			}			
		}else if (menuItem.getItemId() == R.id.menu_item_suffle) {
			if (callback != null) {
				callback.shuffleSongsByArtist(idArtistaSeleccionado);
			}
		}else if (menuItem.getItemId() == R.id.menu_item_enqueue) {
			if (callback != null) {
				callback.enqueueSongsByArtist(idArtistaSeleccionado);
			}
		}else if (menuItem.getItemId() == R.id.menu_item_add_playlist) {
			if (callback != null) {
				callback.addToPlaylistSongsByArtist(idArtistaSeleccionado);
			}
		}
		return true;
	}
	
	//Callback Interface
	public interface ArtistFragmentCallback {
	    
		public void playSongsByArtist(long artistId);
		public void shuffleSongsByArtist(long artistId);
		public void enqueueSongsByArtist(long artistId);
		public void addToPlaylistSongsByArtist(long artistId);
	}
	
}
