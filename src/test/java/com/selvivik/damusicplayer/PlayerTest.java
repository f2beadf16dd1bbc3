/*
 * Checks the player screen's labels, seek bar and controls, the queue screen, and the equalizer
 * screen against the machine's state. Songs-tab order is 1, 5, 6, 2, 4, 3.
 */
package com.selvivik.damusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.Equalizer;
import android.widget.SeekBar;

import org.junit.Test;

/** The player, the queue and the equalizer screens. */
public class PlayerTest extends PhoneTest {

	/**
	 * At 1.2 s, First Light shows 0:01 of 3:00. Next goes to song 5, which has no cover. Previous
	 * 11 s in restarts song 5, and previous again returns to song 1.
	 */
	@Test
	public void playerShowsTheSongAndItsProgressAndControlsPlayback() throws Exception {
		run("tab 2", "row 0", "tap img_miniplayer_cover");
		assertShows(run("wait 1200", "screen"), "PlayerControllerActivity", "txt_songname: First Light",
				"txt_artist: by Aurora Band", "img_cover: bitmap 96x96", "img_cover_background: bitmap 192x192",
				"txt_currentposition: 0:01", "txt_currentduration: 3:00", "img_playpause: ic_pause_light");
		SeekBar bar = (SeekBar) phone.top().findViewById(R.id.seekbar_progress);
		int before = bar.getProgress();
		run("wait 1200");
		assertTrue(bar.getProgress() > before);
		assertShows(run("screen"), "txt_currentposition: " + Utils.formatearMilisegundos(bar.getProgress()));
		assertShows(run("tap img_playpause", "screen"), "img_playpause: ic_play_light");
		assertFalse(machine().isPlaying());
		run("tap img_playpause", "tap img_next");
		assertEquals(5, machine().currentSongId());
		assertShows(run("screen"), "txt_songname: Glass City", "img_cover: default_cover_album_thumb");
		run("wait 11000", "tap img_previous");
		assertEquals(5, machine().currentSongId());
		assertTrue(machine().getCurrentSongProgress() < 1000);
		run("tap img_previous");
		assertEquals(1, machine().currentSongId());
		// The seek lands within 1 s of 90000 ms.
		run("seek seekbar_progress 90000");
		assertEquals(90000, machine().getCurrentSongProgress(), 1000);
		// Each toggle flips the menu check and shows a toast.
		assertShows(run("menu action_main_player_shuffle", "screen"), "action_main_player_shuffle [x]", "last toast: Shuffle on");
		assertTrue(machine().isShuffling());
		assertShows(run("menu action_main_player_shuffle", "screen"), "action_main_player_shuffle [ ]", "last toast: Shuffle off");
		assertShows(run("menu action_main_player_repeat", "screen"), "action_main_player_repeat [x]", "last toast: Repeat on");
		assertTrue(machine().isRepeating());
		assertShows(run("menu action_main_player_playlist", "screen"), "CurrentPlaylistActivity");
		assertShows(run("back", "menu action_main_player_equalizer", "screen"), "EqualizerActivity");
		assertShows(run("back", "menu home", "screen"), "MainActivity | Music");
	}

	/**
	 * Deleting row 1, song 5, keeps song 2 playing. The saved playlist, id 1, gets the queue and
	 * then song 3. Home returns to the player.
	 */
	@Test
	public void queueScreenPlaysRemovesAndSavesTheQueue() throws Exception {
		run("tab 2", "row 0", "tap img_miniplayer_cover", "menu action_main_player_playlist");
		assertShows(run("screen"), "listview_currentplaylist: 6 rows", "0: First Light |", "3: Night Drive |", "5: Slow River |");
		run("row 3");
		assertEquals(2, machine().currentSongId());
		assertShows(run("tap img_overflow 1", "popup menu_item_delete_from_playlist", "screen"), "listview_currentplaylist: 5 rows",
				"1: Lost Tape |");
		assertQueue(1, 6, 2, 4, 3);
		assertEquals(2, machine().currentSongId());
		run("menu save_as_playlist", "type edt_playlist_name Saved", "tap btn_accept");
		run("tap img_overflow 4", "popup menu_item_add_playlist", "row 0");
		assertArrayEquals(new long[] { 1, 6, 2, 4, 3, 3 }, LibraryTest.songs(phone.top(), 1));
		assertShows(run("menu home", "screen"), "PlayerControllerActivity");
	}

	/**
	 * A bar's value is the band level in millibels plus 1500, so 1500 is 0 dB, 2000 is +500 and
	 * 1000 is -500. Spinner item 2, Rock, is preset 1. Moving a band switches to Manual, preset
	 * -1.
	 */
	@Test
	public void equalizerShowsTheBandsAndAppliesPresetsSlidersAndBassBoost() throws Exception {
		assertShows(run("tap img_miniplayer_cover", "menu action_main_player_equalizer", "screen"), "spinnerEq: Manual",
				"txt_eq_frecuency: 60 Hz", "txt_eq_frecuency: 14000 Hz", "txt_eq_max: 15 dB", "seekbar_eq: 1500/3000",
				"txt_eq_min: -15 dB", "seekbarBassBoost: 0/1000");
		Equalizer equalizer = machine().getEqualizer();
		assertShows(run("spin spinnerEq 2", "screen"), "spinnerEq: Rock", "seekbar_eq: 2000/3000", "seekbar_eq: 1400/3000");
		assertEquals(1, machine().getEqPreset());
		assertEquals(500, equalizer.getBandLevel((short) 0));
		assertShows(run("seek seekbar_eq 1000", "screen"), "spinnerEq: Manual", "seekbar_eq: 1000/3000");
		assertEquals(-500, equalizer.getBandLevel((short) 0));
		assertEquals(-1, machine().getEqPreset());
		run("seek seekbarBassBoost 500");
		assertEquals(500, machine().getBassBoost().getRoundedStrength(), 2);
		assertShows(run("spin spinnerEq 1", "back", "menu action_main_player_equalizer", "screen"), "spinnerEq: Normal");
	}
}
