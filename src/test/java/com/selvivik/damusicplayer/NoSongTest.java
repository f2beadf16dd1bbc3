/*
 * Runs the app on an empty library and checks that the miniplayer, media key and widget controls
 * leave nothing queued or playing.
 */
package com.selvivik.damusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.io.File;

/** An empty media library: nothing is queued and the controls that need a song do nothing. */
public class NoSongTest extends PhoneTest {

	@Override
	File library() throws Exception {
		// An empty temporary file, deleted when the JVM exits.
		File library = File.createTempFile("empty", ".tsv");
		library.deleteOnExit();
		return library;
	}

	@Test
	public void theMiniplayerDoesNothingWithoutASong() throws Exception {
		assertEquals(0, machine().getPlaylistIds().length);
		assertShows(run("tap img_miniplayer_playpause", "tap img_miniplayer_cover", "key play", "widget appwiget_playpause", "screen"), "MainActivity | Music",
				"txt_miniplayer_info: -", "img_miniplayer_playpause: ic_play_light", "widget: default_cover_album_thumb |  -  |");
		assertFalse(machine().isPlaying());
	}
}
