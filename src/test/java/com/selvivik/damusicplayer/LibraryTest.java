/*
 * Drives the main screen's tabs, the miniplayer, the main menu and the artist, album, genre and
 * playlist screens through text commands, then checks the printed screen and the machine's queue.
 * Each test starts a fresh app on the example library, so row numbers follow title order. "row n"
 * taps a row and "tap img_overflow n" opens that row's popup. Playlists made in a test get ids 1,
 * 2 and so on, in the order they are created.
 */
package com.selvivik.damusicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import phone.Phone;

/** The main screen, its five lists, the main menu and the library screens. */
public class LibraryTest extends PhoneTest {

	/**
	 * Checks the tab order with artists selected, the hidden ad view, and that the pager and the
	 * action bar follow each other both ways. Playing songs-tab row 0 replaces the miniplayer's
	 * dash.
	 */
	@Test
	public void startShowsTheTabsInStepWithThePagerAndTheMiniplayer() throws Exception {
		assertShows(run("screen"), "MainActivity | Music | tabs: [artists] albums songs genres playlists",
				"menu: get_pro, rate_me, about", "txt_miniplayer_info: -");
		MainActivity main = (MainActivity) phone.top();
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		main.mViewPager.setCurrentItem(3);
		assertEquals(3, main.getActionBar().getSelectedNavigationIndex());
		run("tab 1");
		assertEquals(1, main.mViewPager.getCurrentItem());
		assertShows(run("tab 2", "row 0", "screen"), "txt_miniplayer_info: First Light by Aurora Band");
	}

	@Test
	public void aTabMadeAgainClosesTheCursorOfItsFormerList() throws Exception {
		MainActivity.SectionsPagerAdapter pages = (MainActivity.SectionsPagerAdapter) ((MainActivity) phone.top()).mSectionsPagerAdapter;
		Fragment[] tabs = { pages.artistsFragment, pages.albumsFragment, pages.songsFragment, pages.genresFragment, pages.playlistsFragment };
		Cursor[] former = new Cursor[5];
		// The pager keeps the pages beside the shown one alive, so tab 0 checks pages 0 and 1, and
		// tab 3 checks pages 2 to 4. A cursor swapped since the last visit must be closed, and the
		// shown cursor must stay open. Page 1 is the albums grid.
		for (int tab : new int[] { 0, 3, 0, 3 }) {
			run("tab " + tab);
			for (int page = Math.max(tab - 1, 0); page <= tab + 1; page++) {
				AdapterView<?> list = (AdapterView<?>) tabs[page].getView().findViewById(page == 1 ? R.id.gridview : R.id.listview);
				Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
				if (former[page] != null && former[page] != shown) assertTrue("tab " + page, former[page].isClosed());
				assertFalse(shown.isClosed());
				former[page] = shown;
			}
		}
	}

	/**
	 * Artists are in name order, with a letter header where the first letter changes. Overflow
	 * play on Mono Lake queues 5 and 6, and enqueue on Aurora Band appends 1 and 2.
	 */
	@Test
	public void artistsTabShowsLetterHeadersAndActsOnTheArtistsSongs() throws Exception {
		assertShows(run("screen"), "0: A | Amber Lane | 2 albums |", "1: Aurora Band | 1 albums |",
				"2: M | Mono Lake | 1 albums |");
		run("tap img_overflow 2", "popup menu_item_play");
		assertQueue(5, 6);
		assertEquals(5, machine().currentSongId());
		assertTrue(machine().isPlaying());
		run("tap img_overflow 1", "popup menu_item_enqueue");
		assertQueue(5, 6, 1, 2);
		assertShows(run("row 0", "screen"), "AlbumsByArtistActivity | Amber Lane");
	}

	/**
	 * Only Dawn has a cover, shown as a 96x96 thumbnail. Overflow 3 is Waters, the fourth album by
	 * title, whose one song is 3.
	 */
	@Test
	public void albumsTabShowsAGridOfCoversAndActsOnTheAlbumsSongs() throws Exception {
		assertShows(run("tab 1", "screen"), "0: bitmap 96x96 | Dawn | By Aurora Band |",
				"1: default_cover_album_thumb | Echoes | By Mono Lake |");
		assertEquals(2, ((GridView) phone.top().findViewById(R.id.gridview)).getNumColumns());
		run("tap img_overflow 0", "popup menu_item_suffle");
		assertQueue(1, 2);
		assertTrue(machine().isShuffling());
		assertTrue(machine().isPlaying());
		run("tap img_overflow 1", "popup menu_item_play");
		assertQueue(5, 6);
		run("tap img_overflow 3", "popup menu_item_enqueue");
		assertQueue(5, 6, 3);
		assertShows(run("row 0", "screen"), "SongsByAlbumActivity | Dawn");
	}

	/**
	 * Songs by title are 1, 5, 6, 2, 4, 3. The section at index 14 of the string, the letter N,
	 * starts at row 3, Night Drive. Row 3 queues it and every song below it. Overflow play queues
	 * one song only.
	 */
	@Test
	public void songsTabPlaysFromTheTappedSongToTheEnd() throws Exception {
		assertShows(run("tab 2", "screen"), "0: First Light |", "2: Lost Tape |", "5: Slow River |");
		View songs = ((MainActivity.SectionsPagerAdapter) ((MainActivity) phone.top()).mSectionsPagerAdapter).songsFragment.getView();
		SectionIndexer sections = (SectionIndexer) ((ListView) songs.findViewById(R.id.listview)).getAdapter();
		assertEquals(3, sections.getPositionForSection(" ABCDEFGHIJKLMN".length() - 1));
		run("row 3");
		assertQueue(2, 4, 3);
		assertEquals(2, machine().currentSongId());
		assertTrue(machine().isPlaying());
		run("tap img_overflow 4", "popup menu_item_play");
		assertQueue(4);
		run("tap img_overflow 0", "popup menu_item_enqueue");
		assertQueue(4, 1);
	}

	/**
	 * Folk holds songs 4 and 3, Pop holds 1 and 2, and Rock holds 5 and 6, each in title order.
	 */
	@Test
	public void genresTabOpensAGenreAndActsOnItsSongs() throws Exception {
		assertShows(run("tab 3", "screen"), "0: Folk |", "1: Pop |", "2: Rock |");
		run("tap img_overflow 0", "popup menu_item_play");
		assertQueue(4, 3);
		run("tap img_overflow 1", "popup menu_item_suffle");
		assertQueue(1, 2);
		assertTrue(machine().isShuffling());
		run("tap img_overflow 2", "popup menu_item_enqueue");
		assertQueue(1, 2, 5, 6);
		assertShows(run("row 2", "screen"), "SongsByGenreAcivity | Rock");
	}

	/**
	 * A blank name is refused. The new playlist is id 1, so songs are added to it straight through
	 * the provider. Shuffle resets the queue to 3, 4, so enqueue makes 3, 4, 3, 4.
	 */
	@Test
	public void playlistsTabCreatesPlaysRenamesAndDeletesPlaylists() throws Exception {
		run("tab 4", "tap btn_agregar_playlist", "type edt_playlist_name", "tap btn_accept");
		assertNotNull("a blank name keeps the dialog open", phone.dialog());
		assertShows(run("screen"), "listview: 0 rows");
		run("type edt_playlist_name Road Trip", "tap btn_accept");
		assertNull(phone.dialog());
		assertShows(run("screen"), "0: Road Trip |");
		MusicProvider.addSongToPlaylist(phone.top(), 1, 3);
		MusicProvider.addSongToPlaylist(phone.top(), 1, 4);
		run("tap img_overflow 0", "popup menu_item_play");
		assertQueue(3, 4);
		run("tap img_overflow 0", "popup menu_item_suffle");
		assertTrue(machine().isShuffling());
		run("tap img_overflow 0", "popup menu_item_enqueue");
		assertQueue(3, 4, 3, 4);
		run("tap img_overflow 0", "popup menu_item_rename", "type edt_playlist_name Long Trip", "tap btn_accept");
		assertShows(run("screen"), "0: Long Trip |");
		assertShows(run("row 0", "screen"), "SongsByPlaylistActivity | Long Trip");
		run("back", "tap img_overflow 0", "popup menu_item_delete");
		assertShows(run("screen"), "listview: 0 rows");
	}

	/**
	 * Both menu links open market pages in the store app. Once the store's main activity is
	 * unregistered, rate me opens the web page in the browser instead.
	 */
	@Test
	public void mainMenuOpensTheStoreOrTheWebAndTheAboutDialog() throws Exception {
		assertShows(run("menu get_pro"), "(" + Phone.STORE + "): market://details?id=com.example.damusicplayer.full");
		assertShows(run("menu rate_me"), "(" + Phone.STORE + "): market://details?id=com.selvivik.damusicplayer");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.removeActivity(new ComponentName(Phone.STORE, Phone.STORE + ".Main"));
		assertShows(run("menu rate_me"),
				"(" + Phone.BROWSER + "): http://play.google.com/store/apps/details?id=com.selvivik.damusicplayer");
		assertShows(run("menu about", "screen"), "dialog:", "DaMusicPlayer", "Version 1.0");
	}

	/**
	 * With no song picked yet, the first play tap starts First Light without changing the
	 * miniplayer's height. A second tap pauses, and the cover opens the player.
	 */
	@Test
	public void miniplayerPlaysPausesAndOpensThePlayer() throws Exception {
		View miniplayer = phone.top().findViewById(R.id.fragment_miniplayer);
		int height = miniplayer.getHeight();
		assertShows(run("tap img_miniplayer_playpause", "screen"), "txt_miniplayer_info: First Light by Aurora Band",
				"img_miniplayer_playpause: ic_pause_light", "img_miniplayer_coverbackground: bitmap 192x192");
		assertEquals(height, miniplayer.getHeight());
		assertTrue(machine().isPlaying());
		assertShows(run("tap img_miniplayer_playpause", "screen"), "img_miniplayer_playpause: ic_play_light");
		assertTrue(!machine().isPlaying());
		assertShows(run("tap img_miniplayer_cover", "screen"), "PlayerControllerActivity");
	}

	/**
	 * Amber Lane's albums are Miles (song 4) and Waters (song 3), so the menu acts on 4 then 3,
	 * and overflow on row 1 plays only 3.
	 */
	@Test
	public void artistScreenListsItsAlbumsAndActsOnAllItsSongs() throws Exception {
		assertShows(run("row 0", "screen"), "AlbumsByArtistActivity | Amber Lane", "txt_genericlist_primary: Amber Lane",
				"txt_genericlist_secondary: 2 albums", "txt_subtitle: Albums", "listview: 2 rows",
				"0: default_cover_album_thumb | Miles | By Amber Lane |", "1: default_cover_album_thumb | Waters |");
		run("menu menu_item_play");
		assertQueue(4, 3);
		run("menu menu_item_suffle");
		assertTrue(machine().isShuffling());
		run("menu menu_item_enqueue");
		assertQueue(4, 3, 4, 3);
		run("tap img_overflow 1", "popup menu_item_play");
		assertQueue(3);
		assertShows(run("row 0", "screen"), "SongsByAlbumActivity | Miles");
		assertShows(run("back", "menu home", "screen"), "MainActivity | Music");
	}

	/**
	 * Row 1 queues only song 2, because it is the album's last song. Menu play queues the whole
	 * album.
	 */
	@Test
	public void albumScreenShowsItsHeaderAndOnlyItsSongs() throws Exception {
		assertShows(run("tab 1", "row 0", "screen"), "SongsByAlbumActivity | Dawn", "img_header_cover_bgd: bitmap 192x192",
				"img_header_cover: bitmap 192x192", "txt_header_album: Dawn", "txt_header_artist: By Aurora Band",
				"listview: 2 rows", "0: First Light |", "1: Night Drive |");
		run("row 1");
		assertQueue(2);
		assertTrue(machine().isPlaying());
		run("tap img_overflow 0", "popup menu_item_enqueue");
		assertQueue(2, 1);
		run("menu menu_item_play");
		assertQueue(1, 2);
		run("menu menu_item_enqueue");
		assertQueue(1, 2, 1, 2);
		run("menu menu_item_suffle");
		assertTrue(machine().isShuffling());
		assertShows(run("menu home", "screen"), "MainActivity | Music");
	}

	/**
	 * Row 0 queues both Rock songs, overflow play queues only 5, and menu enqueue appends the
	 * genre's two songs.
	 */
	@Test
	public void genreScreenShowsOnlyItsSongs() throws Exception {
		assertShows(run("tab 3", "row 2", "screen"), "SongsByGenreAcivity | Rock", "txt_genericlist_primary: Rock",
				"txt_subtitle: Songs", "listview: 2 rows", "0: Glass City |", "1: Lost Tape |");
		run("row 0");
		assertQueue(5, 6);
		run("tap img_overflow 0", "popup menu_item_play");
		assertQueue(5);
		run("menu menu_item_enqueue");
		assertQueue(5, 5, 6);
		run("menu menu_item_play");
		assertQueue(5, 6);
		assertShows(run("menu home", "screen"), "MainActivity | Music");
	}

	/**
	 * The playlist keeps insertion order 4, 1, 3, not title order. Removing row 1 drops song 1, so
	 * play queues 4 and 3. Rename starts from the current name.
	 */
	@Test
	public void playlistScreenKeepsPlayOrderRemovesSongsAndFollowsRenameAndDelete() throws Exception {
		long mix = MusicProvider.crearNuevaPlaylist(phone.top(), "Mix");
		for (long song : new long[] { 4, 1, 3 }) {
			MusicProvider.addSongToPlaylist(phone.top(), mix, song);
		}
		assertShows(run("tab 4", "row 0", "screen"), "SongsByPlaylistActivity | Mix", "txt_genericlist_primary: Mix",
				"0: Open Road |", "1: First Light |", "2: Slow River |");
		assertShows(run("tap img_overflow 1", "screen"), "popup: menu_item_play, menu_item_enqueue, menu_item_add_playlist, menu_item_delete_from_playlist");
		assertShows(run("popup menu_item_delete_from_playlist", "screen"), "listview: 2 rows", "1: Slow River |");
		run("menu menu_item_play");
		assertQueue(4, 3);
		assertShows(run("menu menu_item_rename", "screen"), "edt_playlist_name: Mix");
		run("type edt_playlist_name Big Mix", "tap btn_accept");
		assertShows(run("screen"), "SongsByPlaylistActivity | Big Mix", "txt_genericlist_primary: Big Mix");
		assertShows(run("menu menu_item_delete", "screen"), "MainActivity | Music", "listview: 0 rows");
	}

	/**
	 * Mix is id 1 and Road is id 2. Road receives 4, 3, then 1, 2, then 5, then 5, 6. Road's songs
	 * are then added to Mix, and Mix's first song, 4, is added to Mix again.
	 */
	@Test
	public void addToPlaylistAppendsEachListsSongsInOrder() throws Exception {
		assertShows(run("tap img_overflow 0", "popup menu_item_add_playlist", "screen"), "last toast: There is no playlist to pick");
		MusicProvider.crearNuevaPlaylist(phone.top(), "Mix");
		MusicProvider.crearNuevaPlaylist(phone.top(), "Road");
		assertShows(run("tap img_overflow 0", "popup menu_item_add_playlist", "screen"), "lstplaylistpick: 2 rows", "0: Mix |", "1: Road |");
		run("row 1");
		run("tab 1", "tap img_overflow 0", "popup menu_item_add_playlist", "row 1");
		run("tab 2", "tap img_overflow 1", "popup menu_item_add_playlist", "row 1");
		run("tab 3", "tap img_overflow 2", "popup menu_item_add_playlist", "row 1");
		run("tab 4", "tap img_overflow 1", "popup menu_item_add_playlist", "row 0");
		run("row 0", "tap img_overflow 0", "popup menu_item_add_playlist", "row 0");
		assertArrayEquals(new long[] { 4, 3, 1, 2, 5, 5, 6 }, songs(phone.top(), 2));
		assertArrayEquals(new long[] { 4, 3, 1, 2, 5, 5, 6, 4 }, songs(phone.top(), 1));
		// Back and a picked row each call onDissmis once, which makes 2.
		final int[] dismissed = { 0 };
		PlaylistPickAlertDialog pick = new PlaylistPickAlertDialog(phone.top());
		pick.setCallback(new PlaylistPickAlertDialog.Callback() {
			public void onDissmis() {
				dismissed[0]++;
			}

			public void onSelectedPlaylist(long playlistId) {
			}
		});
		pick.show();
		run("back");
		pick.show();
		run("row 0");
		assertEquals(2, dismissed[0]);
	}

	/**
	 * Song ids of the playlist are read from column 0 in the provider's row order, and the cursor
	 * is closed before returning.
	 */
	static long[] songs(Context context, long playlist) {
		Cursor c = MusicProvider.getAllSongsByPlaylistID(context, playlist);
		long[] ids = new long[c.getCount()];
		for (int i = 0; c.moveToPosition(i); i++) {
			ids[i] = c.getLong(0);
		}
		c.close();
		return ids;
	}
}
