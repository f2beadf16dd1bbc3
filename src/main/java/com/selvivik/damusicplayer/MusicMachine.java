/*
 * Plays a queue of song ids through one MediaPlayer. Callers fill the queue with queue or
 * setPlayList, and playAtPosition looks each id up through MusicProvider, checks that the file
 * exists and prepares it asynchronously. When onPrepared fires, the song starts, the Callback
 * hears onResume, a RemoteControlClient gets the title, artist and artwork, and a 600 ms handler
 * loop sends progress to the Timeline. onCompletion and next choose the following index from the
 * shuffle, repeat and order settings, and errors reset the player to the inited state. An integer
 * state field guards most player calls.
 */
package com.selvivik.damusicplayer;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Implements the player and focus listeners itself; init registers this object for prepared,
 * completion, error and audio focus events.
 */
public class MusicMachine implements OnPreparedListener, OnCompletionListener, OnErrorListener, OnAudioFocusChangeListener {

	/**
	 * The state values are ordered so that a check such as mState >= sStateInited means a player
	 * is ready to take a data source. The error value sits below idle, so such checks fail for it.
	 */
	private final int sStateIdle = 0;
	private final int sStateInited = 1;
	private final int sStatePrepared = 2;
	private final int sStateError = -1;

	private Callback mCallback = null;
	private Timeline mTimeline = null;
	private Handler mHandlerTimeline = new Handler();

	/**
	 * Index into mPlayList of the current song. It is -1 before a song is chosen, and
	 * currentSongId maps that to id 0.
	 */
	private int mPlaylistCurrentPosition = -1;

	private int mState = sStateIdle;
	private boolean mIsRepeating = false;
	private boolean mIsShuffling = false;

	/**
	 * Milliseconds into a song after which previous() restarts the song instead of going back one;
	 * the default is 10 seconds.
	 */
	private int mPrevSongLimit = 10000;
	private Context mContext = null;
	private MediaPlayer mMediaPlayer = null;
	private Equalizer mEqualizer = null;
	/**
	 * A preset number kept only for callers; -1 means none is chosen, and nothing here applies it
	 * to mEqualizer.
	 */
	private short mEqPreset = -1;
	private BassBoost mBassBoost = null;

	/**
	 * Song ids in play order; the same id may appear more than once.
	 */
	private List<Long> mPlayList = new ArrayList<Long>();

    /**
     * Null until registerMediaController runs, and set back to null by unRegisterMediaController;
     * resume uses null to decide that it must register.
     */
    RemoteControlClient remoteControlClient;
    AudioManager audioManager;
    ComponentName mediaControllerComponentName;


	/**
	 * Reposts itself every 600 ms, so it keeps running until removeCallbacks is called in pause(),
	 * onError() or shutDown(). It reports 0/0 while no song is prepared.
	 */
	private Runnable mRunProgress = new Runnable() {
		public void run() {

			if (mTimeline != null) {

				if (mState == sStatePrepared) {

					mTimeline.OnProgress(
							mMediaPlayer.getCurrentPosition(),
							mMediaPlayer.getDuration());

				} else {
					mTimeline.OnProgress(0,0);
				}

			}

			mHandlerTimeline.postDelayed(mRunProgress, 600);
		}
	};

	/**
	 * onSongChangued fires when loading starts, not when sound begins, and onSongAdded receives
	 * the new total queue size.
	 */
	public static interface Callback {
		public void onPause();
		public void onResume();
		public void onError();
		public void onSongChangued(long songId);
		public void onSongAdded(int newQueueSize);
		public void onSongsListAdded(int totalSongs);
		public void onSongRemove(int removedSongIndex);
	}
	
	/**
	 * Receives position and duration in milliseconds from mRunProgress.
	 */
	public static interface Timeline {
		public void OnProgress (int progress, int total);
	}

	/**
	 * Without a callback, events are dropped until setMusicMachineCallback is called.
	 */
	public MusicMachine(Context context)
	{
		mContext = context;
        init();
	}
	
	public MusicMachine(Context context, Callback callback)
	{
		mContext = context;
		mCallback = callback;
		init();
	}

	/**
	 * Builds the player and attaches the equalizer and bass boost to its audio session at priority
	 * 2, so the effects shape this player's output. Focus for the music stream is requested once
	 * here; a refusal is only logged, and playback still goes ahead.
	 */
	private void init() {
		mState = sStateIdle;

	    mMediaPlayer = new MediaPlayer();
	    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);	    
	    mEqualizer = new Equalizer(2, mMediaPlayer.getAudioSessionId());
        mBassBoost = new BassBoost(2, mMediaPlayer.getAudioSessionId());
        mBassBoost.setStrength((short)0);
	    mState = sStateInited;
	    

	    // A partial wake lock keeps the CPU running during playback while the screen is off.
	    mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
	    mMediaPlayer.setOnPreparedListener(this);
	    mMediaPlayer.setOnCompletionListener(this);
	    mMediaPlayer.setOnErrorListener(this);
	    
	    audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_GAIN) {
        	Log.d("Music Machine", "Audio Focus GARNNTED");
        } else {
        	Log.d("Music Machine", "Audio Focus NO GARNNTED");
        }        	

	    mMediaPlayer.setVolume(1, 1);
	}
	
	/**
	 * The progress loop is removed before the player is released, so no runnable touches a
	 * released player. The effects are released before the player whose session they use.
	 * Afterwards the player and effect fields are null.
	 */
	public void shutDown() {
		audioManager.unregisterRemoteControlClient(remoteControlClient);
		audioManager.abandonAudioFocus(this);
		mHandlerTimeline.removeCallbacks(mRunProgress);
		mEqualizer.release();
		mEqualizer = null;
		mBassBoost.release();
		mBassBoost = null;
		stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	/**
	 * Turns both effects on or off together.
	 */
	public void setAudioFxEnable(boolean enable) {
        mEqualizer.setEnabled(enable);
        mBassBoost.setEnabled(enable);
	}

	public Equalizer getEqualizer() {
		return mEqualizer;
	}

	public void setEqPreset(short preset) {
         mEqPreset = preset;
	}

	public short getEqPreset() {
		return mEqPreset;
	}

	public BassBoost getBassBoost() {
		return mBassBoost;
	}

    public void setMusicMachineCallback(Callback thecallback)
	{
		mCallback = thecallback;
	}

	public Timeline getTimeline() {
		return mTimeline;
	}

	public void setTimeline(Timeline timeline) {
		this.mTimeline = timeline;
	}

	/**
	 * Negative values are ignored and the previous limit stays.
	 */
	public void setPrevSongLimit(int miliseconds)
	{
		if (miliseconds >= 0) {
			mPrevSongLimit = miliseconds;
		}
	}

	/**
	 * Restarts a prepared, paused song and its progress loop. With no remote client yet, it
	 * registers one and fills it for the current song. In the inited state it loads the current
	 * index instead. With the index still at -1, playAtPosition fails validation and the callback
	 * hears onPause.
	 */
	public void resume() {

		if (mState == sStatePrepared && !mMediaPlayer.isPlaying()) {
		    mMediaPlayer.start();

		    if (mCallback != null) {
		    	mCallback.onResume();
		    }

		    mHandlerTimeline.postDelayed(mRunProgress, 600);

		}

		if (remoteControlClient == null) {
			registerMediaController();
			updateMediaControllerInfo(currentSongId());
		}

		remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

		if (mState == sStateInited) {
			this.playAtPosition(mPlaylistCurrentPosition);
		}

	}

	/**
	 * Acts only on a prepared song that is playing; stopping the loop ends progress reports while
	 * paused.
	 */
	public void pause() {

		if (mState == sStatePrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();

			if (mCallback != null) {
				mCallback.onPause();
			}

			mHandlerTimeline.removeCallbacks(mRunProgress);

            if (remoteControlClient != null) {
		        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
		}
	}

	/**
	 * The state becomes inited before reset, so later calls treat the player as needing a new data
	 * source. A paused song is left alone because the condition needs isPlaying.
	 */
	public void stop() {
		if (mState == sStatePrepared && mMediaPlayer.isPlaying()) {
			mState = sStateInited;
			mMediaPlayer.pause();
			mMediaPlayer.reset();
			
			if (mCallback != null) {
				mCallback.onPause();
			}
		}
	}

	/**
	 * Moves on only while a song is prepared. With shuffle on and at least two songs, it picks a
	 * random other index. Otherwise it steps forward, wraps to 0 at the end only when repeating,
	 * and does nothing at the end without repeat. Example: with 3 songs at index 2 and repeat off,
	 * nothing happens.
	 */
	public void next() {
		if (mState == sStatePrepared) {

			int listSize = mPlayList.size();
			if (listSize  > 0) {
				boolean endOfList = ((mPlayList.size() - 1) == mPlaylistCurrentPosition);
				boolean shuffle = (mIsShuffling && listSize > 1);

				if (shuffle) {
					this.doShuffle();
				} else if (endOfList && mIsRepeating) {
					playAtPosition(0);
				} else if (!endOfList) {
					playAtPosition(mPlaylistCurrentPosition + 1);
				}

			}

		}
	}

	/**
	 * Past mPrevSongLimit ms it rewinds the current song; otherwise it plays the prior index, and
	 * on the first song it rewinds. Example: at 12000 ms with the 10000 limit it seeks to 0; at
	 * 4000 ms on index 2 it plays index 1.
	 */
	public void previous() {

		if (mState >= sStateInited) {
			if (mState == sStatePrepared && mPrevSongLimit < mMediaPlayer.getCurrentPosition()) {
				doSeek(0);
			} else {
				boolean firstSong = (mPlaylistCurrentPosition == 0);

				if (!firstSong) {
					playAtPosition(mPlaylistCurrentPosition - 1);
				} else {
					doSeek(0);
				}
			}
		}

	}

	/**
	 * An invalid index sets the state to inited and reports a pause. For a valid index, a missing
	 * row or file sets the error state and returns without any callback. Otherwise the new index
	 * and onSongChangued take effect at once, while playback begins later in onPrepared.
	 */
	public void playAtPosition(int playlistIndex)
	{
        Log.d("musicmachine playatpos ", "playlistindex = " + String.valueOf(playlistIndex));
		if (!validateIndex(playlistIndex)) {
			mState = sStateInited;
			if (mCallback != null) {
				mCallback.onPause();
			}
			return;
		}	
			
		// Calls made in the error state return here without loading anything.
		if (mState >= sStateInited) {
			try {

				// MediaPlayer accepts a new data source only after reset, so a prepared player is
				// reset first.
				if (mState == sStatePrepared) {
					if (mMediaPlayer.isPlaying()) {
						this.pause();
					}
					mMediaPlayer.reset();
					mState = sStateInited;
				}

				Cursor c = MusicProvider.getSong(mContext, mPlayList.get(playlistIndex));
				// A song that left the library is taken as a missing file, below.
				if (!c.moveToFirst()) {
					c.close();
					mState = sStateError;
					return;
				}
				
				String data = c.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_DATA_PATH);
				long idSong = c.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ID);
				
				c.close();

				File file = new File(data);
				if (!file.exists()) {
					mState = sStateError;
					return;
				}

				// prepareAsync returns at once, and onPrepared completes the start on the player's
				// callback.
				mMediaPlayer.setDataSource(data);
				mMediaPlayer.prepareAsync();
				mPlaylistCurrentPosition = playlistIndex;
				
				if (mCallback != null) {
					mCallback.onSongChangued(idSong);
				}
				
			} catch (IllegalArgumentException e) {
				// All four exceptions are handled alike through onError, which resets the player
				// and returns the state to inited, as for an error the player reports.
				e.printStackTrace();
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (SecurityException e) {
				e.printStackTrace();
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			} catch (IOException e) {
				e.printStackTrace();
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}

		}
	}

    /**
     * Sends media button presses to MediaControllerReceiver and creates a RemoteControlClient
     * bound to a broadcast of them, offering previous, next and play/pause. onPrepared calls this
     * for each song, so each prepared song creates and registers a new client.
     */
    public void registerMediaController() {

        mediaControllerComponentName = new ComponentName(mContext.getPackageName(), MediaControllerReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaControllerComponentName);
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaControllerComponentName);
        PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0, mediaButtonIntent, 0);
        remoteControlClient = new RemoteControlClient(mediaPendingIntent);
        audioManager.registerRemoteControlClient(remoteControlClient);

        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE;

        remoteControlClient.setTransportControlFlags(flags);

    }

    /**
     * Any exception is logged; if one occurs before the last line, the client field keeps its
     * value.
     */
    public void unRegisterMediaController() {
        try {
            audioManager.unregisterMediaButtonEventReceiver(mediaControllerComponentName);
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            remoteControlClient = null;

        } catch (Exception e) {
            Log.e("MusicPlayer Error", e.getMessage());
        }
    }

    /**
     * Sends the song's title, artist and album art to the remote client, with the artist filling
     * both the artist and album artist fields. The app's default cover stands in when no art is
     * found. remoteControlClient must already be registered, as resume and onPrepared ensure.
     */
    public void updateMediaControllerInfo(long songId) {
        Cursor c = MusicProvider.getSong(mContext, songId);
        // No song (an empty queue) leaves the metadata as it is.
        if (!c.moveToFirst()) {
            c.close();
            return;
        }

        String song = c.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE);
        String artist = c.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST);
        long albumId = c.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ALBUM_ID);

        c.close();

        Bitmap bitmap = Utils.SongArtworkByAlbumID(mContext, albumId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_cover);
        }
        // Passing true starts from empty metadata, so fields from the previous song do not carry
        // over.
        RemoteControlClient.MetadataEditor ed = remoteControlClient.editMetadata(true);

        ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,song);
        ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, artist);
        ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ed.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap);
        ed.apply();
    }

	/**
	 * True for 0 through size minus 1, and always false on an empty list.
	 */
	private boolean validateIndex(int index)
	{
		return !(index < 0 || index > mPlayList.size() - 1);
	}
	
	/**
	 * Plays a random index other than the current one; with fewer than two songs it does nothing.
	 * The generator is reseeded from the clock on each draw. Example: with 4 songs and current
	 * index 1, size is 3, nextInt(4) yields 0 to 3, and a draw of 1 is retried.
	 */
	public void doShuffle()
	{
		if (mState >= sStateInited) {

			if (mState == sStatePrepared && mMediaPlayer.isPlaying()) {
				this.pause();
			}

			int size = mPlayList.size() - 1;
			if (size > 0) {
				Random rand;
				int currentIndex = mPlaylistCurrentPosition;
				do  {
					rand = new Random();
					rand.setSeed(Calendar.getInstance().getTimeInMillis());
					currentIndex = rand.nextInt(size + 1);
				} while (currentIndex == mPlaylistCurrentPosition);
			
				playAtPosition(currentIndex);
			}
		}
	}
	
	/**
	 * Ids of 0 or below are dropped, but onSongAdded still fires with the unchanged size.
	 */
	public void queue(long trackId)
	{
		if (trackId > 0) {
			mPlayList.add(trackId);
		}
		
		if (mCallback != null) {
			mCallback.onSongAdded(mPlayList.size());
		}
	}
	
	/**
	 * Refuses out-of-range positions and never removes the last remaining song. Removing the
	 * playing song first moves playback: to index 0 if it was last, otherwise through next().
	 */
	public void unqueue(int position)
	{
		if (position < 0 ||
				mPlayList.size() <= 1 ||
					position > (mPlayList.size() - 1)) return;
		
		if (position == mPlaylistCurrentPosition) {
			if (position == mPlayList.size() - 1) {
				playAtPosition(0);
			} else {
				next();
			}
	    }
		
		mPlayList.remove(position);
		// Songs after the removed one move up a place, the current one among them.
		if (position < mPlaylistCurrentPosition) {
			mPlaylistCurrentPosition--;
		}

	}
	
	/**
	 * Appends every id as given, with no check for ids of 0 or below. A null or empty array
	 * changes nothing and fires no callback.
	 */
	public void queue(long[] trackIds)
	{
		if (trackIds  == null || trackIds.length == 0) {
			return;
		}
				
		for (int i = 0; i < trackIds.length; i ++) {
			mPlayList.add(trackIds[i]);
		}
		
		if (mCallback != null) {
			mCallback.onSongAdded(mPlayList.size());
		}
	}
	
	/**
	 * Stops a playing song first, even when the new array is null or empty and the old list stays.
	 * The current index is not reset, so it keeps the same number in the new list.
	 */
	public void setPlayList(long[] trackIds)
	{
		stop();
		
		if (trackIds  == null || trackIds.length == 0) {
			return;
		}
				
		mPlayList.clear();
		
		for (int i = 0; i < trackIds.length; i ++) {
			mPlayList.add(trackIds[i]);
		}
		
		if (mCallback != null) {
			mCallback.onSongAdded(mPlayList.size());
		}
		
	}
	
	/**
	 * Copies the queue into a new array, so changing the array leaves the queue unchanged.
	 */
	public long[] getPlaylistIds() {
		long result[];
		int size = mPlayList.size();
		
		if (size == 0) {
			result = new long[0];
		} else {
			result = new long[size];
			
			for (int i = 0; i < size; i ++) {
				result[i] = mPlayList.get(i);
			}
		}
		
		return result;
		
	}
	
	public boolean isRepeating() {
		return mIsRepeating;
	}

	public void setRepeat(boolean repeat) {
		this.mIsRepeating = repeat;
	}

	public boolean isShuffling() {
		return mIsShuffling;
	}

	public void setShuffle(boolean shuffle) {
		this.mIsShuffling = shuffle;
	}

	/**
	 * Reports false without asking the player unless the state is at least prepared.
	 */
	public boolean isPlaying() {
		if (mState >= sStatePrepared) {
			return mMediaPlayer.isPlaying();
		}
		
		return false;
	}
	
	/**
	 * Returns 0 when the index is -1 or outside the queue.
	 */
	public long currentSongId() {
		long result = 0;
		
		if (mPlayList.size() > 0 &&
				mPlaylistCurrentPosition < mPlayList.size() && 
					mPlaylistCurrentPosition >= 0) {
			
			result = mPlayList.get(mPlaylistCurrentPosition); 
		}
		
		return result;
	}
	
	/**
	 * Out-of-range indexes are ignored. A prepared song that is playing is stopped, so the new
	 * index takes effect on the next resume.
	 */
	public void setPlaylistCurrentPosition(int index) {
		if (index <0 || index > mPlayList.size() - 1) return;
		
		if (mState == sStatePrepared) {
			stop();
		}
			
		mPlaylistCurrentPosition = index;
	}
	
	public int getPlaylistCurrentPosition() {
		return mPlaylistCurrentPosition;
	}
	
	/**
	 * Ignored unless a song is prepared and the time lies between 0 and its duration in ms.
	 */
	public void doSeek(int time)
	{
		if (mState == sStatePrepared && (time >= 0 && time <= getCurrentSongDuration())) {
			mMediaPlayer.seekTo(time);
		}
	}
	
	/**
	 * Returns 0 while no song is prepared; getCurrentSongProgress does the same.
	 */
	public int getCurrentSongDuration()
	{
		int result = 0;
		
		if (mState == sStatePrepared) {
			result = mMediaPlayer.getDuration();
		}
		
		return result;
	}
	
	public int getCurrentSongProgress()
	{
		int result = 0;
		
		if (mState == sStatePrepared) {
			result = mMediaPlayer.getCurrentPosition();
		}
		
		return result;
	}

	/**
	 * The session the effects are attached to; it reads 0 in the idle or error state.
	 */
	public int getSessionId()
	{
		int result = 0;

		if (mState >= sStateInited) {
			result = mMediaPlayer.getAudioSessionId();
		}

		return result;
	}

	/**
	 * Runs when prepareAsync finishes. It starts playback at once, registers a remote client,
	 * fills it for the index set by playAtPosition, and restarts the 600 ms progress loop.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {		
		mState = sStatePrepared;
		mp.start();
		
		if (mCallback != null) {
			mCallback.onResume();
		}

        registerMediaController();
        updateMediaControllerInfo(currentSongId());
        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

		mHandlerTimeline.postDelayed(mRunProgress, 600);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		boolean endOfList = ((mPlayList.size() - 1) == mPlaylistCurrentPosition);
		
		// At the end of a non-repeating list, rewind and report a pause.
		if (endOfList && !mIsRepeating) {
			this.doSeek(0);
			if (mCallback != null) {
				mCallback.onPause();
			}
		} else {
			// mState still reads prepared here, so next() acts, resets again and loads the
			// following song. Example: with 3 songs at index 2 and repeat on, it plays index 0.
			mp.reset();
			this.next();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only a reset player takes a new song again.
		mp.reset();
		mState = sStateInited;
		
		if (mCallback != null) {
			mCallback.onError();
		}
		
		mHandlerTimeline.removeCallbacks(mRunProgress);
		
		// Returning true tells MediaPlayer that the error was handled, so onCompletion is not
		// called afterwards.
		return true;
	}

	/**
	 * Regaining focus restores full volume. Any loss, transient or not, lowers the volume to 40%
	 * instead of pausing.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		boolean playerInited = (mState >= sStateInited);
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (playerInited) {
                mMediaPlayer.setVolume(1.0f, 1.0f);
			}
		} else {
            mMediaPlayer.setVolume(0.4f, 0.4f);
		}
		
	}

    /**
     * Does the same as unRegisterMediaController.
     */
    public void stopMediaController() {
        this.unRegisterMediaController();
    }
	
}
