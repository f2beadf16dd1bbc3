/*
 * Shows the song the playback service's MusicMachine is playing: title, artist, cover, a blurred
 * background cover, the play/pause icon, position and duration labels, and a seek bar. It also
 * sends the user's actions to that MusicMachine. onCreate starts PlaybackService when there is no
 * instance and registers with it. It then pulls the live state through init, or shows placeholders
 * through setDefaults. After that, onSongChangued, onPlayerStateChangued and onProgress refresh
 * the views, while clicks, menu items and seek-bar releases call the MusicMachine, each behind a
 * hasInstance check. mIsSeekBarInUse is shared between the touch handlers and onProgress, so
 * playback updates don't move the bar while the user drags it.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class PlayerControllerActivity extends PlaybackActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    SeekBar mSeekBarProgress;
    /**
     * While true, onProgress still updates both time labels but leaves the bar's max and progress
     * alone. It is set by onStartTrackingTouch and setDefaults, and cleared by init and
     * onStopTrackingTouch.
     */
    boolean mIsSeekBarInUse = false;
    ImageView mImgCover;
    ImageView mImgCoverBackground;
    TextView mTxtArtistName;
    TextView mTxtSongName;
    ImageView mImgPlayPause;
    TextView mTxtCurrentPosition;
    TextView mTxtCurrentDuration;
    // The song of the last loadSongInformation call: a slower load for an earlier song shows nothing.
    long mSongId;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_controller);
        
        mSeekBarProgress = (SeekBar)findViewById(R.id.seekbar_progress);
        mSeekBarProgress.setOnSeekBarChangeListener(this);
        mImgCover = (ImageView)findViewById(R.id.img_cover);
        mImgCoverBackground = (ImageView)findViewById(R.id.img_cover_background);
        mTxtSongName = (TextView)findViewById(R.id.txt_songname);         
        mTxtArtistName = (TextView)findViewById(R.id.txt_artist);     
        mTxtCurrentPosition = (TextView)findViewById(R.id.txt_currentposition);
        mTxtCurrentDuration = (TextView)findViewById(R.id.txt_currentduration);
        mImgPlayPause = (ImageView)findViewById(R.id.img_playpause);
        mImgPlayPause.setOnClickListener(this);        
        // startService does not create the service inside this call, so hasInstance can still be
        // false at the second check below.
        if (!PlaybackService.hasInstance()) {
    		Intent intent = new Intent(this, PlaybackService.class);
    		startService(intent);    		
        }   
		PlaybackService.addActivity(this);
        // This check decides between reading live state (init) and showing placeholders
        // (setDefaults).
        if(PlaybackService.hasInstance()){
        	Log.d("main activity", "se ha agregado esta instancia");
			this.init();			         			
		} else{
			Log.d("main activity", "nose ha agregado esta instancia debe de estar null el servicio :(");			
			this.setDefaults();			
		}        
        
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false); //ocultar icono
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true); //mostrar <-	          
    }
	
	@Override
	protected void onDestroy() {
		// Unregisters only when a service exists; addActivity above runs in both branches.
		if(PlaybackService.hasInstance())
			PlaybackService.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.player_controller, menu);
		// The check marks copy the MusicMachine's shuffle and repeat flags each time the menu is
		// built; without a service they keep the menu resource's defaults.
		if(PlaybackService.hasInstance()){
			PlaybackService.addActivity(this);
    		MusicMachine mm = PlaybackService.getMusicMachineInstance();
	    	MenuItem itemRepeat = menu.findItem(R.id.action_main_player_repeat);
    		itemRepeat.setChecked(mm.isRepeating());
	    	MenuItem itemShuffle = menu.findItem(R.id.action_main_player_shuffle);
    		itemShuffle.setChecked(mm.isShuffling());	    	
		}	
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		boolean nativeReturn = true;
		
		final int itemid = item.getItemId();
		if (itemid == R.id.action_main_player_shuffle) {
	    	if(PlaybackService.hasInstance()){
	    		MusicMachine mm = PlaybackService.getMusicMachineInstance();
	    		// Each toggle flips the flag, then reads it back for both the check mark and the
	    		// toast. The menu shows what the machine reports rather than the intended value.
	    		// The press is consumed even when no service exists.
	    		mm.setShuffle(!mm.isShuffling());
	    		item.setChecked(mm.isShuffling());	                
	    		int stringID;
	    		if(mm.isShuffling())
	    			stringID = R.string.shuffle_on;
	    		else
	    			stringID = R.string.shuffle_off;	    			
	    		Toast.makeText(this, getString(stringID), Toast.LENGTH_SHORT).show();
	    	}	        	        	
			return true;
		} else 
		if (itemid == R.id.action_main_player_repeat) {
	    	if(PlaybackService.hasInstance()){
	    		MusicMachine mm = PlaybackService.getMusicMachineInstance();
	    		mm.setRepeat(!mm.isRepeating());
	    		item.setChecked(mm.isRepeating());
	    		String message = mm.isRepeating() ? getString(R.string.repeat_on) : getString(R.string.repeat_off);
	    		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	    	}	        	        	
			return true;
		}
		else
		if(itemid == R.id.action_main_player_playlist){
			Intent intent = new Intent(this, CurrentPlaylistActivity.class);
			startActivity(intent);
			return true;
		}else if(itemid == R.id.action_main_player_equalizer){
			Intent intent = new Intent(this, EqualizerActivity.class);
			startActivity(intent);
			return true;
		}else if(itemid ==  android.R.id.home){
			// Home starts MainActivity and finishes this screen explicitly.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);			
			startActivity(intent);		
			this.finish();			
			return true;
		}else {
			nativeReturn = super.onOptionsItemSelected(item);
		}
		
		return nativeReturn;
	}    
    
	/**
	 * Fills title, artist and cover for songId. The cursor is closed in both branches before any
	 * thread starts, so the threads use only the copied values. No matching row shows the
	 * placeholders.
	 */
	private void loadSongInformation(final long songId){
        mSongId = songId;
        // The query runs on the calling thread; only the view updates and the artwork work happen
        // in the started threads.
        Cursor playlistCursor = MusicProvider.getSong(PlayerControllerActivity.this, songId);
        if(playlistCursor.moveToFirst()){ 
            final String songName = playlistCursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE);
            final String artistName = getString(R.string.by) + " " + playlistCursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST);
            final long albumId = playlistCursor.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ALBUM_ID);            
        	playlistCursor.close();
            
        	//Nombre de la cancion y nombre de artista
        	Runnable run = new Runnable() {
                @Override
                public void run() {
					// The worker thread only hops back to the UI thread, because views may be
					// changed only there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(mSongId != songId)
								return;
				        	mTxtSongName.setText(songName);
				        	mTxtArtistName.setText(artistName);					
						}
					});        	        	                              
                }
            };
            Thread background = new Thread(run);
            background.start();
            
            Runnable runLoadCover = new Runnable() {				
				@Override
				public void run() {
					// Both bitmaps are loaded off the UI thread. The smaller copy is blurred only
					// when it exists, and a null result falls back to the default drawables below.
					final Bitmap cover = Utils.SongArtworkByAlbumID(PlayerControllerActivity.this, albumId);
		        	Bitmap coverBackground = Utils.SongArtworkThumbnailByAlbumID(PlayerControllerActivity.this, albumId, 192);
		        	if(coverBackground != null)
		        		coverBackground = Utils.fastblur(coverBackground, 6);		        	
		        	// A final copy is needed because the inner Runnable can capture only final
		        	// locals, and coverBackground is reassigned by the blur.
		        	final Bitmap coverBackgroundf = coverBackground;
					runOnUiThread(new Runnable() {												
						@Override
						public void run() {								
							if(mSongId != songId)
								return;
				        	if(cover != null)
				        		mImgCover.setImageBitmap(cover);
				        	else
				        		mImgCover.setImageResource(R.drawable.default_cover_album_thumb);	  
				        	// The fade-in runs whether the real cover or the default drawable was
				        	// set.
				        	mImgCover.startAnimation(AnimationUtils.loadAnimation(PlayerControllerActivity.this, R.anim.cover_fade_in));

				        	if(coverBackgroundf != null)
				        		mImgCoverBackground.setImageBitmap(coverBackgroundf);
				        	else{
				        		mImgCoverBackground.setImageResource(R.drawable.default_cover_blurred);	        		
				        	}
							mImgCoverBackground.startAnimation(AnimationUtils.loadAnimation(PlayerControllerActivity.this, R.anim.cover_fade_in));
						}
					});								
				}
			}; 
	    	Thread backgroundLoadCover = new Thread(runLoadCover);
	    	backgroundLoadCover.start();
	    	        	
        } else{
        	// No row: the placeholders are set at once. mSongId was still updated above, so a
        	// pending load for an earlier song is dropped by its check.
        	playlistCursor.close();
        	mImgCover.setImageResource(R.drawable.default_cover_album_thumb);
        	mImgCoverBackground.setImageResource(R.drawable.default_cover_blurred);
        	mImgCoverBackground.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
			mTxtSongName.setText("-");
			mTxtArtistName.setText("-");
        }		
	}
	
	@Override
	public void onSongChangued(long songId) {
		loadSongInformation(songId);
	}

	@Override
	public void onPlayerStateChangued(boolean isPlaying) {
		// The icon shows pause while playing and play otherwise.
		if(isPlaying)
			mImgPlayPause.setImageResource(R.drawable.ic_pause_light);
		else
			mImgPlayPause.setImageResource(R.drawable.ic_play_light);		
	}

	@Override
	public void init() {
		// Assumes a service instance exists; onCreate calls this only after hasInstance returned
		// true.
		MusicMachine mm =  PlaybackService.getMusicMachineInstance();
		long currentId = mm.currentSongId();			
		loadSongInformation(currentId);
		onPlayerStateChangued(mm.isPlaying());
		// Clearing the flag undoes setDefaults, so the onProgress call below also moves the bar.
		mIsSeekBarInUse = false;
		onProgress(mm.getCurrentSongProgress(), mm.getCurrentSongDuration());
	}

	@Override
	public void setDefaults() {
		// The bar stays frozen until init runs or a drag ends, because onProgress skips it while
		// this is true.
		mIsSeekBarInUse = true;
		mSeekBarProgress.setProgress(0);
		mImgPlayPause.setImageResource(R.drawable.ic_play_light);
		mTxtArtistName.setText("-");
		mTxtSongName.setText("-");
		mTxtCurrentDuration.setText("-");
		mTxtCurrentPosition.setText("-");
	}

	@Override
	public void onClick(View v) {		
		final int viewId = v.getId();
		if(viewId == R.id.img_playpause){
	    	if(PlaybackService.hasInstance()){
	    		MusicMachine mm = PlaybackService.getMusicMachineInstance();
	    		// Play/pause toggles on the machine's current isPlaying; the icon is left to
	    		// onPlayerStateChangued.
	    		if(mm.isPlaying())
	    			mm.pause();
	    		else
	    			mm.resume();    			
	    	}
		}else
			if(viewId == R.id.img_previous){
				if(PlaybackService.hasInstance()){
		    		MusicMachine mm = PlaybackService.getMusicMachineInstance();		    						
		    		mm.previous();		    							    		
		    	}								
			}else if(viewId == R.id.img_next){
	    		if(PlaybackService.hasInstance()){
	    			MusicMachine mm = PlaybackService.getMusicMachineInstance();		    						
	    			mm.next();
	    		}					
			}
		
		
	}

	@Override
	public void onProgress(int currentPosition, int currentDuration) {
		mTxtCurrentPosition.setText(Utils.formatearMilisegundos(currentPosition));
		mTxtCurrentDuration.setText(Utils.formatearMilisegundos(currentDuration));
		if(!mIsSeekBarInUse){
			// Using the duration as the max keeps progress, and the position later passed to
			// doSeek, in the same units as the MusicMachine values. For example, duration 180000
			// and position 90000 put the thumb halfway.
			mSeekBarProgress.setMax(currentDuration);
			mSeekBarProgress.setProgress(currentPosition);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags update the labels, previewing the target time before it is applied;
		// setProgress calls from onProgress are ignored.
		if(fromUser){
			mTxtCurrentPosition.setText(Utils.formatearMilisegundos(seekBar.getProgress()));
			mTxtCurrentDuration.setText(Utils.formatearMilisegundos(seekBar.getMax()));	
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		mIsSeekBarInUse = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {				
		// The seek happens once, on release, with the final thumb position. The flag is cleared
		// even without a service, so onProgress drives the bar again.
		int position = seekBar.getProgress();
	    if(PlaybackService.hasInstance()){
			PlaybackService.addActivity(PlayerControllerActivity.this);
		    MusicMachine mm = PlaybackService.getMusicMachineInstance();
		    mm.doSeek(position);
	    }    	
	    mIsSeekBarInUse = false;
	}

}
