/*
 * Checks what the playback service does outside the screens. Each test drives the app with the
 * phone's command strings through run() and then reads the service's state from machine(). The
 * tests cover the queue, repeat, shuffle and audio effects surviving a service restart, the
 * buttons of the notification and the home-screen widget, media-button broadcasts with the
 * lock-screen metadata, phone-state broadcasts and audio-focus changes. Where a value has no
 * getter, private fields such as mMediaMetadata, mMediaPlayer and sInstance are read or set by
 * reflection.
 */
package com.selvivik.damusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What PlaybackService does beside the screens. */
public class ServiceTest extends PhoneTest {

	@Test
	public void aFirstRunQueuesEverySongAndARestartBringsBackTheSavedState() throws Exception {
		// The starting queue holds these six song ids, with the first one current.
		assertQueue(1, 5, 6, 2, 4, 3);
		assertEquals(0, machine().getPlaylistCurrentPosition());
		// Enqueues row 3 of the third tab through its overflow menu and skips to the next song in
		// the player. It then deletes the third queue entry, turns on repeat and shuffle, picks
		// equalizer entry 2 and sets bass boost to 500. Last, the system destroys and recreates
		// the service.
		run("tab 2", "row 3", "tap img_overflow 0", "popup menu_item_enqueue", "tap img_miniplayer_cover", "tap img_next",
				"menu action_main_player_playlist", "tap img_overflow 2", "popup menu_item_delete_from_playlist", "back",
				"menu action_main_player_repeat", "menu action_main_player_shuffle", "menu action_main_player_equalizer",
				"spin spinnerEq 2", "seek seekbarBassBoost 500", "restart");
		// Everything below is read from the recreated service, so the test passes only if the
		// queue, position and effect settings were stored before the old service was destroyed.
		assertQueue(2, 4, 1);
		assertEquals(1, machine().getPlaylistCurrentPosition());
		assertTrue(machine().isRepeating());
		assertTrue(machine().isShuffling());
		assertEquals(1, machine().getEqPreset());
		assertArrayEquals(new short[] { 500, 300, -100, 300, 500 }, machine().getEqualizer().getProperties().bandLevels);
		// A tolerance of 2 allows for rounding of the strength set through the seek bar.
		assertEquals(500, machine().getBassBoost().getRoundedStrength(), 2);
	}

	@Test
	public void theNotificationShowsTheSongAndItsControlsAct() throws Exception {
		assertShows(run("tab 2", "row 0", "screen"),
				"notification: bitmap 128x128 | First Light | By Aurora Band | ic_previous | ic_notification_pause | ic_next | ic_close |");
		run("notify btn_notificacionplaybackbig_next");
		// Next after id 1 gives id 5, the same step as in the starting queue 1, 5, 6, 2, 4, 3.
		assertEquals(5, machine().currentSongId());
		run("notify btn_notificacionplaybackbig_prev");
		assertEquals(1, machine().currentSongId());
		// Pausing from the notification must also take the notification away.
		assertFalse(run("notify btn_notificacionplaybackbig_pause", "screen").contains("notification:"));
		assertFalse(machine().isPlaying());
		// A bare notify sends the notification's content intent, which must open the player
		// screen.
		assertShows(run("tap img_miniplayer_playpause", "notify", "screen"), "PlayerControllerActivity", "notification:");
		assertShows(run("notify btn_notificacionplaybackbig_closeapp", "screen"), "home screen");
		assertFalse(run("screen").contains("notification:"));
		assertFalse(machine().isPlaying());
	}

	@Test
	public void theWidgetShowsTheSongAndItsButtonsAct() throws Exception {
		assertShows(run("screen"), "widget: bitmap 128x128 | First Light - Aurora Band | ic_previous | ic_notification_play | ic_next |");
		assertShows(run("widget appwiget_playpause", "screen"), "widget: bitmap 128x128 | First Light - Aurora Band | ic_previous | ic_notification_pause |");
		assertShows(run("widget appwiget_next", "screen"), "widget: default_cover_album_thumb | Glass City - Mono Lake |");
		run("widget appwiget_prev");
		assertEquals(1, machine().currentSongId());
		assertShows(run("widget appwiget_cover", "screen"), "PlayerControllerActivity");
		// With the static instance cleared, the widget's update must start PlaybackService on its
		// own.
		ReflectionHelpers.setStaticField(PlaybackService.class, "sInstance", null);
		Application app = RuntimeEnvironment.getApplication();
		new AppWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { 1 });
		assertEquals(PlaybackService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void mediaButtonsReachTheServiceAndTheLockScreenGetsTheSong() throws Exception {
		run("key play");
		assertTrue(machine().isPlaying());
		// The lock-screen data is read from the remote control client's private field.
		MediaMetadata metadata = ReflectionHelpers.getField(machine().remoteControlClient, "mMediaMetadata");
		assertEquals("First Light", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		assertEquals("Aurora Band", metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
		assertNotNull(metadata.getBitmap(MediaMetadata.METADATA_KEY_ART));
		run("key next");
		assertEquals(5, machine().currentSongId());
		metadata = ReflectionHelpers.getField(machine().remoteControlClient, "mMediaMetadata");
		assertEquals("Glass City", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
		run("key previous");
		assertEquals(1, machine().currentSongId());
		run("key play");
		assertFalse(machine().isPlaying());
	}

	@Test
	public void aRingingOrOutgoingCallPausesButOtherPhoneStatesDoNot() throws Exception {
		run("key play", "call ringing");
		assertFalse(machine().isPlaying());
		run("key play");
		// The idle state is broadcast by hand because the call command only sends ringing or
		// outgoing. The play key above resumed playback, and idle must not pause it again.
		Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		idle.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
		RuntimeEnvironment.getApplication().sendBroadcast(idle);
		phone.settle();
		assertTrue(machine().isPlaying());
		run("call outgoing");
		assertFalse(machine().isPlaying());
	}

	@Test
	public void losingAudioFocusLowersTheVolumeAndGainingItRestoresIt() throws Exception {
		MediaPlayer player = ReflectionHelpers.getField(machine(), "mMediaPlayer");
		run("key play", "focus loss");
		// Focus loss is expected to duck the volume to 0.4 of full, and a focus gain to bring it
		// back to 1.
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);
		run("focus gain");
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0.001f);
	}
}
