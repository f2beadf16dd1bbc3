/*
 * Lists albums, either all of them or only one artist's, as a list or as a grid whose column count
 * depends on device type and orientation. The cursor is queried on a background thread, and the
 * adapter is then posted to the view's own thread. Tapping an album opens SongsByAlbumActivity.
 * The overflow icon opens a popup, and the chosen action goes, with the album id remembered in
 * showPopMenu, to the AlbumsFragmentCallback the host registered.
 */
package com.selvivik.damusicplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

public class AlbumsFragment extends Fragment implements
	AdapterView.OnItemClickListener, OnOverflowClickListener,
	PopupMenu.OnMenuItemClickListener{

	public static final String TAG = "albums_fragment";	
	public static final String SAVED_EXTRA_IS_GRID = "show_all_songs";
	public static final String SAVED_EXTRA_ARTIST_ID = "artist_id";
	
	private View mView;
	private GridView mGridView;
	private ListView mListView;
	private AlbumsFragmentCallback mCallback = null;
	/**
	 * Stays 0 in list mode, which makes AlbumListAdapter inflate list rows instead of grid cells.
	 */
	private int mGridViewColumQnt = 0;
	private boolean mIsGridStyle = false;
	/**
	 * -1, or any other non-positive value, loads every album; a positive id restricts loading to
	 * that artist.
	 */
	private long artistId = -1;
	/**
	 * Written by the loader thread and read by the runnable it posts to the view's thread.
	 */
	Cursor cursorDatos = null;
	//For pop menu
	private long idAlbumSeleccionado = -1;
	
	public AlbumsFragmentCallback getCallback() {
		return mCallback;
	}

	public void setCallback(AlbumsFragmentCallback mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * Both factories set fields directly rather than arguments; onSaveInstanceState is what
	 * carries these values into a recreated instance.
	 */
	public static AlbumsFragment newInstance(boolean isGridStyle, long artistId){
		AlbumsFragment albumsFragment = new AlbumsFragment();
		albumsFragment.mIsGridStyle = isGridStyle;		
		albumsFragment.artistId = artistId;
		return albumsFragment;
	}
	
	public static AlbumsFragment newInstance(boolean isGridStyle){
		AlbumsFragment albumsFragment = new AlbumsFragment();
		albumsFragment.mIsGridStyle = isGridStyle;		
		albumsFragment.artistId = -1;
		return albumsFragment;
	}

	@Override
	public void onDestroy() {
		AlbumListAdapter adapter = null;
		// Only the view matching the current style was created, so the adapter is read from that
		// one before its cursor is closed.
		if(mIsGridStyle){			
			adapter = (AlbumListAdapter) mGridView.getAdapter();
		}else{
			adapter = (AlbumListAdapter) mListView.getAdapter();	
		}
		if(adapter != null && adapter.getCursor() != null){
			adapter.getCursor().close();
		}
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Saved values override whatever the factory set, which restores style and artist after
		// recreation.
		if (savedInstanceState != null){
			mIsGridStyle = savedInstanceState.getBoolean(SAVED_EXTRA_IS_GRID, false);
			artistId = savedInstanceState.getLong(SAVED_EXTRA_ARTIST_ID, -1);
		}		
		// A cursor left from an earlier view is closed before the new load starts.
		if(cursorDatos != null){
			cursorDatos.close();
		}
		if(mIsGridStyle){
			mView = inflater.inflate(R.layout.fragment_gridview, container, false);
			mGridView = (GridView) mView.findViewById(R.id.gridview);			
			initGridStyle();
		}else{
			mView = inflater.inflate(R.layout.fragment_list, container, false);
			mListView = (ListView) mView.findViewById(R.id.listview);
			initListStyle();
		}
		return mView;
	}	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLong(SAVED_EXTRA_ARTIST_ID, artistId);  
		outState.putBoolean(SAVED_EXTRA_IS_GRID, mIsGridStyle);		
		super.onSaveInstanceState(outState);
	}

	private void initGridStyle(){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Landscape means width greater than height; a 1920 by 1080 display counts as landscape.
		boolean landScapeActivity = displayMetrics.widthPixels > displayMetrics.heightPixels;
		
		 // Tablets get 4 columns upright and 6 sideways; phones get 2 and 3.
		 if (getResources().getBoolean(R.bool.isTablet)) {
			 if(!landScapeActivity){
				 mGridViewColumQnt = 4;
			 }else{				
				 mGridViewColumQnt = 6;
			 }
		     
		     
		 } else {
			 if(!landScapeActivity){
				 mGridViewColumQnt = 2;
			 }else{				
				 mGridViewColumQnt = 3;
			 }
		 }		
		mGridView.setNumColumns(mGridViewColumQnt);		
		mGridView.setOnItemClickListener(this);		
		// The worker and the posted adapter keep this activity: the fragment may be detached by then.
		final Activity activity = getActivity();
		//Cargo álbumes en segundo plano
        Runnable runCargarAlbumes = new Runnable() {            
            @Override
            public void run() {
            	// The query runs on this worker thread; only the adapter hookup is posted back.
            	if(artistId > 0){
            		cursorDatos = MusicProvider.getAllAlbumsByArtist(activity, artistId);
            	}else{
            		cursorDatos = MusicProvider.getAllAlbums(activity);
            	}	            	
            	Runnable runAgregarAdapter = new Runnable() {
            		@Override
                    public void run() {
            			AlbumListAdapter adapter = new AlbumListAdapter(activity, 
			                cursorDatos,
			                true,
			                mGridViewColumQnt);
	            		adapter.setOnOverflowClickListener(AlbumsFragment.this);
	            		mGridView.setAdapter(adapter);	            			
                    }
                };                           
            	// post runs the runnable on the grid's thread, where setAdapter may be called.
            	mGridView.post(runAgregarAdapter);
            }
        };
        new Thread(runCargarAlbumes).start();
	}
	
	private void initListStyle(){		
		mListView.setOnItemClickListener(this);		
		final Activity activity = getActivity();
		Runnable runCargarAlbumes = new Runnable() {            
            @Override
            public void run() {
            	if(artistId > 0){
            		cursorDatos = MusicProvider.getAllAlbumsByArtist(activity, artistId);
            	}else{
            		cursorDatos = MusicProvider.getAllAlbums(activity);
            	}             	
            	Runnable runAgregarAdapter = new Runnable() {
            		@Override
                    public void run() {
            			AlbumListAdapter adapter = new AlbumListAdapter(activity, 
			                cursorDatos,
			                true,
			                mGridViewColumQnt);
	            		adapter.setOnOverflowClickListener(AlbumsFragment.this);
	            		mListView.setAdapter(adapter);	            			
                    }
                };                           
	            mListView.post(runAgregarAdapter);
            }
        };
        new Thread(runCargarAlbumes).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id the adapter reports for the tapped item is passed on as the album id.
		Intent i = new Intent(getActivity(), SongsByAlbumActivity.class);
		i.putExtra(SongsByAlbumActivity.EXTRA_ALBUM_ID, id);
		startActivity(i);
	}
	
	//Callbacks for the album popup menu actions
	public static interface AlbumsFragmentCallback{
		public void playSongsByAlbum(long albumId);
		public void shuffleSongsByAlbum(long albumId);
		public void enqueueSongsByAlbum(long albumId);
		public void addToPlaylistSongsByAlbum(long albumId);	
	}	
	//setting artist id after construtor
	public void setArtistId(long artistId){
		// If the view already exists, the matching init runs again, reloading with the new artist
		// and replacing the adapter; before onCreateView, the value just waits for the first load.
		this.artistId = artistId;
		if(mView != null){
			if(mIsGridStyle){
				initGridStyle();
			}else{
				initListStyle();
			}
		}
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {		
		// Each action is forwarded with the album id stored by showPopMenu; with no callback
		// registered, nothing happens, yet the click is still reported as handled.
		if (menuItem.getItemId() == R.id.menu_item_play) {
			if (mCallback != null){				
				mCallback.playSongsByAlbum(idAlbumSeleccionado);
			}			
		}else if (menuItem.getItemId() == R.id.menu_item_suffle) {
			if (mCallback != null) {
				mCallback.shuffleSongsByAlbum(idAlbumSeleccionado);
			}
		}else if (menuItem.getItemId() == R.id.menu_item_enqueue) {
			if (mCallback != null) {
				mCallback.enqueueSongsByAlbum(idAlbumSeleccionado);
			}
		}else if (menuItem.getItemId() == R.id.menu_item_add_playlist) {
			if (mCallback != null) {
				mCallback.addToPlaylistSongsByAlbum(idAlbumSeleccionado);
			}
		}
		return true;
	}

	@Override
	public void OnOverflowClick(View view, int position, long itemId) {		
		showPopMenu(itemId, view);
	}
	
	public void showPopMenu(long albumId, View view){
		// Remembered so that onMenuItemClick, called later, knows which album the popup belongs
		// to.
		idAlbumSeleccionado = albumId;
		PopupMenu menu = new PopupMenu(getActivity(), view);
		menu.inflate(R.menu.song_group_context_menu);
		menu.setOnMenuItemClickListener(this);	
		menu.show();		
	}
}
