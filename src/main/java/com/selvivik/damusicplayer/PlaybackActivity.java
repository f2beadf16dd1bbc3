/*
 * Base activity for playback screens: subclasses implement song-change, player-state, progress,
 * init and defaults callbacks, and onDestroy calls PlaybackService.removeActivity before the
 * superclass teardown.
 */
package com.selvivik.damusicplayer;

import android.support.v4.app.FragmentActivity;

public abstract class PlaybackActivity extends FragmentActivity {

    @Override
    protected void onDestroy() {
        PlaybackService.removeActivity(this);
        super.onDestroy();
    }

    public abstract void onSongChangued(long id);

    public abstract void onPlayerStateChangued(boolean isPlaying);

    public abstract void onProgress(int position,int duration);

    public abstract void init();

    public abstract void setDefaults();
}
