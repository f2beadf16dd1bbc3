/*
 * Lists all genres from a cursor; tapping a row opens SongsByGenreAcivity for that genre, and each
 * row's overflow menu offers play, shuffle, enqueue or add to playlist, handed to a
 * GenresFragmentCallback. An overflow click stores the genre id in selectedGenreId before the menu
 * shows, and the menu handler reads that field. Instances are retained across configuration
 * changes, so onCreateView can run again on the same object while the old adapter is still held;
 * the old cursor is closed there, and the last one in onDestroy.
 */
package com.selvivik.damusicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

public class GenresFragment extends Fragment implements OnOverflowClickListener, PopupMenu.OnMenuItemClickListener, AdapterView.OnItemClickListener {
	private View mView;

	// Components
	private ListView mList;
	private GenresListAdapter mAdapter;
	private GenresFragmentCallback callback;

	/**
	 * Genre of the row whose overflow menu is open; -1 before the first overflow click.
	 */
	long selectedGenreId = -1;

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		Log.d("ItemClick", "Clicked : " + String.valueOf(position));

		Intent i = new Intent(getActivity(), SongsByGenreAcivity.class);
		// The row id from the adapter is passed as the genre id.
		i.putExtra(SongsByGenreAcivity.STATE_GENRE_ID, id);
		getActivity().startActivity(i);
	}

	public GenresFragmentCallback getCallback() {
		return callback;
	}

	public void setCallback(GenresFragmentCallback callback) {
		this.callback = callback;
	}

	public static GenresFragment newInstance() {
		GenresFragment f = new GenresFragment();
		// A retained fragment keeps its fields when the activity is recreated, which is why
		// mAdapter can be non-null in onCreateView.
		f.setRetainInstance(true);
		return f;
	}

	@Override
	public void onDestroy() {
		// Close the adapter's cursor to avoid leaking it
		if (mAdapter != null) {
			if (mAdapter.getCursor() != null) {
				mAdapter.getCursor().close();
			}
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_list, container, false);

		mList = (ListView) mView.findViewById(R.id.listview);
		mList.setOnItemClickListener(this);
		// The adapter is built on a new genres cursor with autorequery enabled. The cursor of the
		// view made before is closed.
		if (mAdapter != null && mAdapter.getCursor() != null) {
			mAdapter.getCursor().close();
		}
		mAdapter = new GenresListAdapter(getActivity(), MusicProvider.getAllGenres(getActivity()), true);
		// The fragment itself receives overflow clicks and turns them into popup menus.
		mAdapter.setOnOverflowClickListener(this);
		mList.setAdapter(mAdapter);

		return mView;
	}

	@Override
	public void OnOverflowClick(View anchor, int position, long genreId) {
		showPopMenu(genreId, anchor);
	}

	public void showPopMenu(long genreId, View anchor) {
		selectedGenreId = genreId;

		PopupMenu menu = new PopupMenu(getActivity(), anchor);

		menu.inflate(R.menu.song_group_context_menu);

		menu.setOnMenuItemClickListener(this);

		menu.show();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		// With no callback set, each item does nothing but is still reported as handled.
		if (item.getItemId() == R.id.menu_item_play) {
			if (callback != null) {
				callback.playSongsByGenre(selectedGenreId);
			}
		} else if (item.getItemId() == R.id.menu_item_suffle) {
			if (callback != null) {
				callback.shuffleSongsByGenre(selectedGenreId);
			}

		} else if (item.getItemId() == R.id.menu_item_enqueue) {
			if (callback != null) {
				callback.enqueueSongsByGenre(selectedGenreId);
			}

		} else if (item.getItemId() == R.id.menu_item_add_playlist) {
			if (callback != null) {
				callback.addToPlaylistSongsByGenre(selectedGenreId);
			}
		}

		return true;
	}

	/**
	 * Actions on the songs of one genre, each given the genre id taken from the adapter row id.
	 */
	public interface GenresFragmentCallback {
		public void playSongsByGenre(long genreId);

		public void enqueueSongsByGenre(long genreId);

		public void shuffleSongsByGenre(long genreId);

		public void addToPlaylistSongsByGenre(long genreId);
	}

}
