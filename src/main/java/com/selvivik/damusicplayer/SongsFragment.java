/*
 * Displays a list of songs that can be narrowed to one artist, album, genre or playlist, and
 * forwards the user's song actions to a host callback. The filter lives in filterBy and filterId.
 * It is set by newInstance or setFilter and reloaded from saved state in onCreateView. Either path
 * runs cargarSongList, which builds a SongListAdapter from a MusicProvider query and then posts
 * asignarAdapter to attach it to the list. Tapping a row sends the tapped song and the ids that
 * follow it. The overflow button opens a popup whose choice is applied to the remembered song id.
 * Every action is dropped while no callback is set.
 */
package com.selvivik.damusicplayer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

public class SongsFragment extends Fragment
        implements OnOverflowClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, PopupMenu.OnMenuItemClickListener {
    public static final String TAG = "SongsFragment";

    public static final String EXTRA_FILTER_BY = "extra_filter_by";
    public static final String EXTRA_FILTER_ID = "extra_filter_id";
    /**
     * These four values pick a branch in cargarSongList. Any other value, such as the -1 used by
     * the no-argument factory, falls to the default branch and lists all songs.
     */
    public static final int FILTER_BY_ARTIST = 0;
    public static final int FILTER_BY_ALBUM = 1;
    public static final int FILTER_BY_GENRE = 2;
    public static final int FILTER_BY_PLAYLIST = 3;

    private ListView mListView;
    private View mView;
    private SongListAdapter mAdapter;
    private SongFragmentCallback callback = null;
    /**
     * Written by showPopMenu and read by onMenuItemClick, so a menu choice always acts on the song
     * whose overflow was last clicked. It stays -1 until a menu has been shown.
     */
    private long idSelectedSong = -1;
    /**
     * Chooses which popup menu is inflated. Only the playlist menu can lead to
     * onDeleteFromPlaylist.
     */
    private boolean isPlaylist = false;
    private long filterId = -1;
    private int filterBy = 0;

    public interface SongFragmentCallback {
        void playSong(long songID);
        void enqueueSong(long songID);
        void onSongSelected(long songID, long[] songList);

        void addToPlaylist(long songID);

        void onDeleteFromPlaylist(long songID);
    }

    public void setCallback(SongFragmentCallback callback) {
        this.callback = callback;
    }

    public SongFragmentCallback getCallback() {
        return this.callback;
    }

    @Override
    public void OnOverflowClick(View v, int position, long itemId) {
        // The itemId reported by the adapter becomes the selected song id for the menu.
        showPopMenu(itemId, v);
    }

    public void showPopMenu(long songId, View v) {
        idSelectedSong = songId;
        PopupMenu menu = new PopupMenu(getActivity(), v);

        if (isPlaylist)
            menu.inflate(R.menu.song_playlist_context_menu);
        else
            menu.inflate(R.menu.song_context_menu);
        menu.setOnMenuItemClickListener(this);
        menu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.menu_item_play) {
            if (callback != null)
                callback.playSong(idSelectedSong);
        } else if(menuItem.getItemId() == R.id.menu_item_enqueue) {
            if (callback != null)
                callback.enqueueSong(idSelectedSong);
        } else if(menuItem.getItemId() == R.id.menu_item_add_playlist) {
            if (callback != null)
                callback.addToPlaylist(idSelectedSong);
        } else if(menuItem.getItemId() == R.id.menu_item_delete_from_playlist) {
            if (callback != null)
                callback.onDeleteFromPlaylist(idSelectedSong);
        }

        // Returns true for every item, including unmatched ids, so the click always counts as
        // handled.
        return true;
    }

    public static SongsFragment newInstance(int filterBy, long filterId, boolean isPlaylist) {
        SongsFragment songsFragment = new SongsFragment();
        songsFragment.isPlaylist = isPlaylist;
        songsFragment.filterBy = filterBy;
        songsFragment.filterId = filterId;
        // A retained instance keeps its fields, including isPlaylist and the adapter, across
        // configuration changes. Only the views are rebuilt in onCreateView.
        songsFragment.setRetainInstance(true);
        return songsFragment;
    }

    public static SongsFragment newInstance() {
        SongsFragment songsFragment = new SongsFragment();
        songsFragment.isPlaylist = false;
        songsFragment.filterBy = -1;
        songsFragment.filterId = -1;
        songsFragment.setRetainInstance(true);
        return songsFragment;
    }

    @Override
    public void onDestroy() {
        // The fragment closes the cursor held by its adapter.
        if (mAdapter != null) {
            if (mAdapter.getCursor() != null) {
                mAdapter.getCursor().close();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_FILTER_BY, filterBy);
        outState.putLong(EXTRA_FILTER_ID, filterId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing key yields -1, which loads all songs. The isPlaylist flag is not saved here,
        // so it survives only through the retained instance.
        if (savedInstanceState != null) {
            filterBy = savedInstanceState.getInt(EXTRA_FILTER_BY, -1);
            filterId = savedInstanceState.getLong(EXTRA_FILTER_ID, -1);
        }

        mView = inflater.inflate(R.layout.fragment_list, container, false);
        mListView = (ListView) mView.findViewById(R.id.listview);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        // Closes the previous adapter's cursor before a new one replaces it.
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
        new Thread(cargarSongList).run();

        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (callback != null) {
            SongListAdapter songListAdapter = (SongListAdapter) parent.getAdapter();
            Cursor songListCursor = songListAdapter.getCursor();

            // With zero rows no array is built and onSongSelected is not called.
            if (songListCursor.getCount() > 0) {
                int lengthArray = songListCursor.getCount() - position;
                long[] songList = new long[lengthArray];
                int songListIndex = 0;

                // Guardamos en un array la lista de songId desde la song seleccionada hasta
                // completar la lista para reproducir en orden
                songListCursor.moveToPosition(position);

                // The array runs from the tapped row to the last row, so with 10 songs and position
                // 3 it holds 7 ids in list order.
                do {
                    // Reads the id column of each row through the provider's projection index.
                    songList[songListIndex] = songListCursor.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ID);
                    songListIndex++;
                } while (songListCursor.moveToNext());

                // Passes the adapter's row id for the tapped song together with the ordered ids
                // from that row onward.
                callback.onSongSelected(id, songList);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void setFilter(int filterBy, long filterId) {
        this.filterBy = filterBy;
        this.filterId = filterId;
        // Closes the current cursor and clears the adapter before loading the new filter, so the
        // cursor is not left open once its adapter is replaced.
        if (mAdapter != null && mAdapter.getCursor() != null) {
            mAdapter.getCursor().close();
        }
        mAdapter = null;
        new Thread(cargarSongList).run();
    }

    Runnable cargarSongList = new Runnable() {
        @Override
        public void run() {
            // For example, setFilter(FILTER_BY_ALBUM, 42) takes the album branch and queries songs
            // with album id 42.
            switch (filterBy) {
                case FILTER_BY_ARTIST:
                    mAdapter = new SongListAdapter(getActivity(),
                            MusicProvider.getSongsByArtist(getActivity(), filterId),
                            true);
                    break;
                case FILTER_BY_ALBUM:
                    mAdapter = new SongListAdapter(getActivity(),
                            MusicProvider.getSongsByAlbum(getActivity(), filterId),
                            true);
                    break;
                case FILTER_BY_GENRE:
                    mAdapter = new SongListAdapter(getActivity(),
                            MusicProvider.getSongsByGenre(getActivity(), filterId),
                            true);
                    break;
                case FILTER_BY_PLAYLIST:
                    mAdapter = new SongListAdapter(getActivity(),
                            MusicProvider.getAllSongsByPlaylistID(getActivity(), filterId),
                            true);
                    break;
                default:
                    mAdapter = new SongListAdapter(getActivity(),
                            MusicProvider.getAllSongs(getActivity()),
                            true);
                    break;
            }
            // Overflow clicks from each row reach OnOverflowClick on this fragment.
            mAdapter.setOnOverflowClickListener(SongsFragment.this);
            // Queues the adapter assignment on the list view's message queue, so setAdapter runs
            // later on the UI thread and not inside this runnable.
            mListView.post(asignarAdapter);
        }
    };

    Runnable asignarAdapter = new Runnable() {
        @Override
        public void run() {
            // Uses whatever mAdapter holds when the posted runnable runs.
            mListView.setAdapter(mAdapter);
        }
    };
}
