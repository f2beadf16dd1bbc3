/*
 * Checks MusicMachine's handling of song ends, shuffle, missing files, player errors, previous,
 * queue edits and seeks, plus the Utils string, time and blur helpers. Waits advance playback time
 * in milliseconds. Songs-tab order is 1, 5, 6, 2, 4, 3.
 */
package com.selvivik.damusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** MusicMachine's playback rules, with queues made by the songs tab. */
public class MachineTest extends PhoneTest {

	/**
	 * Row 4 queues 4 and 3. Without repeat, the end of the list stops on song 3 at position 0.
	 * With repeat on, playback wraps to song 4.
	 */
	@Test
	public void theEndOfASongPlaysTheNextAndTheEndOfTheListRewindsOrRepeats() throws Exception {
		run("tab 2", "row 4", "wait 170500");
		assertEquals(3, machine().currentSongId());
		assertTrue(machine().isPlaying());
		run("wait 150500");
		assertEquals(3, machine().currentSongId());
		assertFalse(machine().isPlaying());
		assertEquals(0, machine().getCurrentSongProgress());
		machine().setRepeat(true);
		run("tap img_miniplayer_playpause", "wait 150500");
		assertEquals(4, machine().currentSongId());
		assertTrue(machine().isPlaying());
	}

	@Test
	public void withShuffleNextPlaysAnotherSongEvenAtTheEndOfTheList() throws Exception {
		run("tab 2", "row 3");
		machine().setShuffle(true);
		for (int i = 0; i < 6; i++) {
			long before = machine().currentSongId();
			machine().next();
			phone.settle();
			assertNotEquals(before, machine().currentSongId());
			assertTrue(machine().isPlaying());
		}
	}

	/**
	 * Row 1 queues 5 and 6, and song 6's file is missing. Playback stops with song 5 current, and
	 * next and resume do not restart it.
	 */
	@Test
	public void aMissingFileStopsPlaybackAndTheControls() throws Exception {
		run("tab 2", "row 1", "wait 210500");
		assertFalse(machine().isPlaying());
		assertEquals(5, machine().currentSongId());
		machine().next();
		machine().resume();
		phone.settle();
		assertFalse(machine().isPlaying());
	}

	@Test
	public void afterAPlayerErrorPlayLoadsTheSongAgain() throws Exception {
		// A 180000 ms entry that errors at 1000 ms, registered for song 1's file path from column
		// 6.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(180000, 0);
		failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		Cursor song = MusicProvider.getSong(phone.top(), 1);
		song.moveToFirst();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getString(6)), failing);
		song.close();
		run("tab 2", "row 0", "wait 1500");
		assertFalse(machine().isPlaying());
		run("tap img_miniplayer_playpause");
		assertEquals(1, machine().currentSongId());
		assertTrue(machine().isPlaying());
	}

	/**
	 * Previous 3 s into the first song restarts it. With limit -1, previous 5 s into song 4 goes
	 * back to 2. With limit 2000, previous 3 s in restarts song 4.
	 */
	@Test
	public void previousRestartsOnTheFirstSongAndPastTheLimitElseGoesBack() throws Exception {
		run("tab 2", "row 3", "wait 3000");
		machine().previous();
		phone.settle();
		assertEquals(2, machine().currentSongId());
		assertTrue(machine().getCurrentSongProgress() < 1000);
		machine().setPrevSongLimit(-1);
		machine().next();
		run("wait 5000");
		machine().previous();
		phone.settle();
		assertEquals(2, machine().currentSongId());
		machine().setPrevSongLimit(2000);
		machine().next();
		run("wait 3000");
		machine().previous();
		assertEquals(4, machine().currentSongId());
	}

	@Test
	public void theQueueKeepsItsCurrentSongAndItsLastEntry() throws Exception {
		run("tab 2", "row 3");
		// Neither call changes the queue, though playback stops. Removing the current song plays
		// the next one, and removing the only entry is refused. Removing song 1 at the end makes 4
		// current.
		machine().queue(0);
		machine().setPlayList(new long[0]);
		assertQueue(2, 4, 3);
		assertFalse(machine().isPlaying());
		machine().resume();
		phone.settle();
		machine().unqueue(0);
		phone.settle();
		assertQueue(4, 3);
		assertEquals(4, machine().currentSongId());
		assertTrue(machine().isPlaying());
		machine().unqueue(1);
		machine().unqueue(0);
		assertQueue(4);
		machine().queue(new long[] { 3, 1 });
		machine().playAtPosition(2);
		phone.settle();
		machine().unqueue(2);
		phone.settle();
		assertQueue(4, 3);
		assertEquals(4, machine().currentSongId());
		machine().doSeek(500000);
		phone.settle();
		assertTrue(machine().getCurrentSongProgress() < 1000);
	}

	@Test
	public void savedStringsTimesAndBlurFollowTheirRules() {
		long[] queue = { 5, 12, 3 };
		assertArrayEquals(queue, Utils.descomponerCadenaListaReproduccion(Utils.componerCadenaListaReproduccion(queue)));
		assertEquals(0, Utils.descomponerCadenaListaReproduccion(Utils.componerCadenaListaReproduccion(new long[0])).length);
		short[] levels = { -1500, 0, 300 };
		assertArrayEquals(levels, Utils.descomponerCadenaEqSettings(Utils.componerCadenaEqSettings(levels)));
		assertEquals("0:00", Utils.formatearMilisegundos(0));
		assertEquals("1:23", Utils.formatearMilisegundos(83000));
		// 605999 ms truncates to 605 s, which is 10:05.
		assertEquals("10:05", Utils.formatearMilisegundos(605999));
		assertNull(Utils.fastblur(null, 6));
		// With radius 1, pixel 1 is the mean of black, black and white, 255 / 3 = 85, and pixel 2
		// is 510 / 3 = 170. The column pass sees one pixel, and the source bitmap stays unchanged.
		Bitmap edge = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
		edge.setPixels(new int[] { Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE }, 0, 4, 0, 0, 4, 1);
		Bitmap blurred = Utils.fastblur(edge, 1);
		assertEquals(Color.BLACK, edge.getPixel(1, 0));
		assertEquals(Color.rgb(85, 85, 85), blurred.getPixel(1, 0));
		assertEquals(Color.rgb(170, 170, 170), blurred.getPixel(2, 0));
	}
}
