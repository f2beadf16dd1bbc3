package com.selvivik.damusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import phone.Phone;

/**
 * Starts the app on the phone stand-in with the example library. Its songs get ids in file order:
 * 1 First Light, 2 Night Drive (Aurora Band, Dawn, Pop), 3 Slow River (Amber Lane, Waters, Folk),
 * 4 Open Road (Amber Lane, Miles, Folk), 5 Glass City, 6 Lost Tape (Mono Lake, Echoes, Rock; its
 * file is missing). By title: 1, 5, 6, 2, 4, 3.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	Phone phone;

	@Before
	public void startPhone() throws Exception {
		phone = Phone.start(library());
	}

	File library() throws Exception {
		return new File("stubs/example/library.tsv");
	}

	/** Runs the commands and returns what the last one printed. */
	String run(String... commands) throws Exception {
		String printed = "";
		for (String command : commands) {
			printed = phone.run(command);
		}
		return printed;
	}

	static void assertShows(String screen, String... parts) {
		for (String part : parts) {
			assertTrue("no \"" + part + "\" in:\n" + screen, screen.contains(part));
		}
	}

	static MusicMachine machine() {
		return PlaybackService.getMusicMachineInstance();
	}

	static void assertQueue(long... ids) {
		assertArrayEquals(ids, machine().getPlaylistIds());
	}
}
