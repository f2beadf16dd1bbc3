/*
 * Shows the songs of one album under a header with the album name, artist and artwork. The whole
 * album can be played, shuffled, enqueued or added to a playlist from the options menu, and single
 * songs through the list fragment's callbacks. The album id comes from the intent extra on first
 * launch and from the saved state after recreation; onSaveInstanceState writes it back. initData
 * reads the header text on the UI thread while InitWorker decodes the cover and a blurred copy in
 * the background and sets both images when done. Each play, shuffle or enqueue action fetches the
 * MusicMachine from PlaybackService at the moment it runs.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Acts as the callback for both the miniplayer fragment and the song list fragment, so both route
 * user actions here.
 */
public class SongsByAlbumActivity extends PlaybackActivity
	implements MiniplayerFragment.ICallback, SongsFragment.SongFragmentCallback {
	
	/**
	 * Key for the saved-state Bundle, separate from the intent extra key, although both carry the
	 * same long album id.
	 */
	static final String STATE_ALBUM_ID = "state_album_id";
	public final static String EXTRA_ALBUM_ID = "extra_album_id";
	
	/**
	 * Set once in onCreate before initData runs. It is read by the menu actions and the artwork
	 * worker, and saved across recreation.
	 */
	private long mAlbumId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//Cuando se cambia de orientación coge el valor del album_id de un savedInstanceState.
		//De otra manera coge el id de los extras.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_songsbyalbum);
    	
    	ActionBar ab = getActionBar();
    	ab.setDisplayShowHomeEnabled(false);
    	ab.setDisplayHomeAsUpEnabled(true);
    	
    	if(savedInstanceState != null) {
    		mAlbumId = savedInstanceState.getLong(STATE_ALBUM_ID);
    	}else{
    		// Bundle.getLong returns 0 when the key is absent, so a launch without the extra
    		// queries album 0.
    		mAlbumId = getIntent().getExtras().getLong(EXTRA_ALBUM_ID);
    	}
    	
		// Runs before the service check, because the header and the list read only from
		// MusicProvider and not from the service.
		initData();
		
	   	if(!PlaybackService.hasInstance()){
    		startService(new Intent(this, PlaybackService.class));
    	}
    	// The check is repeated after startService. If the service is still not reported, the
    	// activity is not registered and setDefaults runs instead of init.
    	if (PlaybackService.hasInstance()){
    		PlaybackService.addActivity(this);
    		Log.d("main activity", "se ha agregado esta instancia");
    		init();
    	}else {
    		Log.d("main activity", "nose ha agregado esta instancia debe de estar null el servicio :(");
    		setDefaults();
    	}	

	}
	
	/**
	 * The artwork is decoded off the UI thread. The names are read in the meantime.
	 */
	private void initData(){
		
		// cover and backcover
		new InitWorker(this).execute(mAlbumId);
	
		// The cursor is closed on both the success and the empty branch. A null cursor leaves the
		// header as the layout defines it.
		Cursor c = MusicProvider.getAlbum(this, mAlbumId);
		
		// moveToFirst is false on an empty result, and only the first row is read.
		if(c != null && c.moveToFirst()){
			
			// Both values are copied out before close, because a closed cursor can no longer be
			// read.
			String album = c.getString(MusicProvider.ALBUM_QUERY_PROJECTION_POSITION_ALBUM);
			String artist = c.getString(MusicProvider.ALBUM_QUERY_PROJECTION_POSITION_ARTIST);
			
			c.close();
			
			TextView txtAlbum = (TextView) findViewById(R.id.txt_header_album);
			TextView txtArtist = (TextView) findViewById(R.id.txt_header_artist);
			
			txtAlbum.setText(album);
			// The artist line is the by_cap string, a space, then the artist name.
			txtArtist.setText(getString(R.string.by_cap)+" "+artist);
			getActionBar().setTitle(album);
			
		} else if(c != null){
			c.close();
		}
		
		// The fragment comes from the layout, so it is found by id rather than added.
		SongsFragment songsFrag = (SongsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_songslist);
		// The null check keeps onCreate going if the layout has no fragment with this id.
		if (songsFrag != null) {
			songsFrag.setFilter(SongsFragment.FILTER_BY_ALBUM, mAlbumId);
			songsFrag.setCallback(this);
		}
		
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The id is written before super so it is in the Bundle the system keeps.
		outState.putLong(STATE_ALBUM_ID, mAlbumId);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Uses the same menu resource as the genre screen, so the item ids handled below match
		// there too.
		inflater.inflate(R.menu.song_group_context_menu, menu);
		return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){
    	// These are separate ifs, not else-ifs. Each item id matches at most one branch, and every
    	// item still reaches super.onOptionsItemSelected, whose result is returned.
    	if(item.getItemId() == android.R.id.home){
			onBackPressed();
		}
    	if(item.getItemId() == R.id.menu_item_play){
    		// Each branch runs a fresh query for the whole album rather than reusing the list
    		// fragment's data.
    		Cursor canciones = MusicProvider.getSongsByAlbum(this, mAlbumId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.playSongs(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_suffle){
    		Cursor canciones = MusicProvider.getSongsByAlbum(this, mAlbumId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.shuffle(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_enqueue){
    		Cursor canciones = MusicProvider.getSongsByAlbum(this, mAlbumId);
			MusicMachine mm = PlaybackService.getMusicMachineInstance();
    		Utils.enqueue(canciones, mm);
    	}
    	if(item.getItemId() == R.id.menu_item_add_playlist){
    		Cursor canciones = MusicProvider.getSongsByAlbum(this, mAlbumId);
    		Utils.addToPlaylist(this, canciones);
    	}
    	return super.onOptionsItemSelected(item);
    }
	

	/**
	 * Keeps the activity passed in to look up the header views once decoding finishes.
	 */
	class InitWorker  extends AsyncTask<Long, Void, Void> {
		Bitmap bitmapCover, bitmapCoverBgd;
		private Activity mActivity;
		
		public InitWorker(Activity a){
			mActivity = a;
		}
		
		 protected Void doInBackground(Long... id_album) {
				bitmapCover = Utils.SongArtworkThumbnailByAlbumID(mActivity, id_album[0],192);
				// The thumbnail is fetched a second time at the same size 192 and only that copy
				// is passed to fastblur with 5, so the cover bitmap is never the blur input.
				bitmapCoverBgd = Utils.fastblur(Utils.SongArtworkThumbnailByAlbumID(mActivity, id_album[0], 192), 5);
				return null;
		}
		
		protected void onPostExecute(Void param) {
			// Both bitmaps must be non-null; if either is null, neither view changes and the
			// header keeps its layout images.
			if(bitmapCover != null && bitmapCoverBgd != null){
				ImageView imgHeaderBgd = (ImageView) mActivity.findViewById(R.id.img_header_cover_bgd);
				ImageView imgHeaderCover = (ImageView) mActivity.findViewById(R.id.img_header_cover);
			
				imgHeaderBgd.setImageBitmap(bitmapCoverBgd);
				imgHeaderCover.setImageBitmap(bitmapCover);
			}

		}
	}
	
	@Override
	public void onSongChangued(long songId) {
	}

	@Override
	public void onPlayerStateChangued(boolean isPlaying) {
	}

	@Override
	public void init() {
	}

	@Override
	public void setDefaults() {
	}

	@Override
	public void playSong(long song_id) {
	  	// A single song goes through the same Utils path as the whole album, as a one-song cursor.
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
		// The full id list replaces the play list and playback starts at index 0 of song_ids;
		// song_id is not read.
		mm.setPlayList(song_ids);
		mm.playAtPosition(0);
	}

	@Override
	public void onDeleteFromPlaylist(long song_id) {
	
		
	}
	@Override
	public void onPlayPause() {
	}
	@Override
	public void onOpenPlayer() {

	}

	@Override
	public void onProgress(int currentPosition, int currentDuration) {

				
	}
}
