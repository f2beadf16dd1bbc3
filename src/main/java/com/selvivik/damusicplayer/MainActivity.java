/*
 * Main screen: a five-tab browser of artists, albums, songs, genres and playlists, with a mini
 * player below it and an optional ad banner. onCreate links the miniplayer fragment back to this
 * activity, starts PlaybackService when no instance exists and passes this activity to
 * PlaybackService.addActivity. It then builds the action-bar tabs and a ViewPager, and two
 * listeners keep them in step. The list fragments report user choices through the callback methods
 * here; each one queries a song Cursor from MusicProvider and hands it to a Utils helper, usually
 * with the service's MusicMachine. Miniplayer clicks also act on that MusicMachine, and song or
 * state changes are forwarded to the miniplayer.
 */
package com.selvivik.damusicplayer;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends PlaybackActivity
        implements
        MiniplayerFragment.ICallback,
        ArtistsFragment.ArtistFragmentCallback,
        AlbumsFragment.AlbumsFragmentCallback,
        SongsFragment.SongFragmentCallback,
        GenresFragment.GenresFragmentCallback,
        PlaylistsFragment.PlaylistsFragmentCallback {

	/**
	 * Found by id in the inflated layout rather than created here, so it exists only after
	 * setContentView; every song-info and play-state update goes through it.
	 */
	MiniplayerFragment mMiniplayerFragment;

    ViewPager mViewPager;

    /**
     * Holds a SectionsPagerAdapter whose page positions must match the order the tabs are added in
     * onCreate.
     */
    PagerAdapter mSectionsPagerAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// This must run before mostrarAd and findFragmentById, because both look up views or
		// fragments declared in activity_playback.
		setContentView(R.layout.activity_playback);
        mostrarAd();

		// El mini player es un fragmento, cuando se cree recuperar
		//la referencia al fragmento
		mMiniplayerFragment = (MiniplayerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_miniplayer);

		// La clase que maneja las devoluciones es esta misma
		mMiniplayerFragment.setCallback(this);

		// Definir titulo para action bar y mostrar
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.main_activity_title);

        if(!PlaybackService.hasInstance()){
            startService(new Intent(this, PlaybackService.class));
        }
        PlaybackService.addActivity(this);


        // startService returns before the service is created, so hasInstance can still be false
        // here right after starting it; in that case the miniplayer gets the empty state from
        // setDefaults instead of reading the MusicMachine.
        if(PlaybackService.hasInstance()){
            Log.d("main activity", "se ha agregado esta instancia");
            this.init();
        }else{
            Log.d("main activity", "nose ha agregado esta instancia debe de estar null el servicio :(");
            this.setDefaults();
        }

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // One listener serves all five tabs: tab.getPosition() can be used directly as the pager
        // page because the tabs are added in the same order as the getItem cases (0 artists, 1
        // albums, 2 songs, 3 genres, 4 playlists).
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabUnselected(ActionBar.Tab tab,
                                        FragmentTransaction ft) {
            }

            @Override
            public void onTabSelected(ActionBar.Tab tab,
                                      FragmentTransaction ft) {
                // When the tab is selected, switch to the
                // corresponding page in the ViewPager.
                mViewPager.setCurrentItem(tab.getPosition(), true);
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab,
                                        FragmentTransaction ft) {
            }
        };

        // create the tabs and add a listener for them
        ActionBar.Tab tabArtists = actionBar.newTab();
        tabArtists.setText(R.string.artists);
        tabArtists.setTabListener(tabListener);

        ActionBar.Tab tabAlbums = actionBar.newTab();
        tabAlbums.setText(R.string.albums);
        tabAlbums.setTabListener(tabListener);

        ActionBar.Tab tabSongs = actionBar.newTab();
        tabSongs.setText(R.string.songs);
        tabSongs.setTabListener(tabListener);

        ActionBar.Tab tabGenres = actionBar.newTab();
        tabGenres.setText(R.string.genres);
        tabGenres.setTabListener(tabListener);

        ActionBar.Tab tabPlaylist= actionBar.newTab();
        tabPlaylist.setText(R.string.playlists);
        tabPlaylist.setTabListener(tabListener);

        // add the tab to the ActionBar
        actionBar.addTab(tabArtists, false);
        actionBar.addTab(tabAlbums, false);
        actionBar.addTab(tabSongs, false);
        actionBar.addTab(tabGenres, false);
        actionBar.addTab(tabPlaylist, false);

        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getSupportFragmentManager());


        mViewPager = new ViewPager(this);
        // FragmentPagerAdapter attaches and tags its page fragments using the container's view id,
        // so a pager built in code needs an id before the adapter is set.
        mViewPager.setId(256);
        // container View
        ViewGroup v = (ViewGroup) findViewById(R.id.container);
        v.addView(mViewPager);

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Set up the ViewPager, attaching the adapter and setting up a listener
        // for when the
        // user swipes between sections.
        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // When swiping between pages, select the
                        // corresponding tab.
                        getActionBar().setSelectedNavigationItem(position);
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
        // The pager starts on page 0 without calling onPageSelected, so its tab is selected here.
        actionBar.setSelectedNavigationItem(mViewPager.getCurrentItem());
	}

    /**
     * The banner starts hidden, and an ad is requested only when the isDemoVersion resource is
     * true. After that, the listener shows the banner while an ad is loaded or opened and hides it
     * again when the ad closes or fails to load, so a failed request leaves no empty space.
     */
    public void mostrarAd() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        boolean isDemoVersion = getResources().getBoolean(R.bool.isDemoVersion);

        if (isDemoVersion) {
            adView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                    adView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // Only the first item of the inflated menu is toggled, and it is visible only in the demo
        // build, matching the ad banner's rule.
        MenuItem item = menu.getItem(0);
        boolean visible = this.getResources().getBoolean(R.bool.isDemoVersion);
        item.setVisible(visible);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.get_pro) {
            Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.damusicplayer.full"));
            this.startActivity(playStore);
        } else if(id == R.id.rate_me){
            // The store app's market URI is tried first; when no app can handle it, startActivity
            // throws ActivityNotFoundException and the web store page for the same package name is
            // opened instead.
            String appPackageName = this.getPackageName();
            try {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else if(id == R.id.about){
            AboutAlertDialog aboutAlertDialog = new AboutAlertDialog(this);
            aboutAlertDialog.Show();
        }

        // Returns true for every item, including ids that match none of the branches above.
        return true;
    }

	/**
	 * Reads the current song id and play state from the service's MusicMachine; onCreate calls
	 * this only after hasInstance() has returned true.
	 */
	@Override
	public void init() {
		// Llamado cuando la instancia de la conexion con el
		// servicio esta lista

		MusicMachine mm = PlaybackService.getMusicMachineInstance();

		// Recuperar cancion actual
		long songId = mm.currentSongId();

		// Pasar la informacion al fragmento
		mMiniplayerFragment.setSongInfo(songId);

		mMiniplayerFragment.setPlayerState(mm.isPlaying());
	}

	/**
	 * Song id 0 stands for "nothing loaded": onPlayPause and onOpenPlayer both ignore ids of 0 or
	 * less.
	 */
	@Override
	public void setDefaults() {
		// Pasar la informacion al fragmento
		mMiniplayerFragment.setSongInfo(0);
		mMiniplayerFragment.setPlayerState(false);
	}

	/**
	 * Both change callbacks only forward to the miniplayer; a new song id makes the fragment
	 * reload its cover and title text.
	 */
	@Override
	public void onSongChangued(long songId) {
		// Cambio la cancion
		// Actualizar informacion en el fragmento
		mMiniplayerFragment.setSongInfo(songId);
	}

	@Override
	public void onPlayerStateChangued(boolean isPlaying) {
		// Cambio el estado de la maquina o usuario presiono boton
		mMiniplayerFragment.setPlayerState(isPlaying);
	}

	/**
	 * Toggles playback, pausing when playing and resuming otherwise, but only when a current song
	 * id above 0 exists, so the button does nothing before any song has been set.
	 */
	@Override
	public void onPlayPause() {
		// Recuperar instancia al machine
		MusicMachine mm = PlaybackService.getMusicMachineInstance();

		// Verificar que existe una cancion de donde partir !?
		if (mm.currentSongId() > 0) {
			if (mm.isPlaying()) {
				mm.pause();
			} else {
				mm.resume();
			}
		}
	}

	/**
	 * Uses the same current-song guard as onPlayPause, so the full player screen opens only when
	 * there is a song to show.
	 */
	@Override
	public void onOpenPlayer() {
		MusicMachine mm = PlaybackService.getMusicMachineInstance();

		// Verificar que existe una cancion de donde partir !?
		if (mm.currentSongId() > 0) {
			Intent startActivityIntent = new Intent(MainActivity.this,
					PlayerControllerActivity.class);
			startActivity(startActivityIntent);
		}
	}

	@Override
	public void onProgress(int currentPosition, int currentDuration) { }

    /**
     * Replaces the machine's play list with the ids sent by the list fragment and starts at index
     * 0; setPlayList has to run first so that index 0 refers to the new list.
     */
    @Override
    public void onSongSelected(long songId, long[] listaCancionesIds) {
        MusicMachine mm = PlaybackService.getMusicMachineInstance();

        // Establecer lista de canciones
        mm.setPlayList(listaCancionesIds);

        // Reproducir primera cancion
        mm.playAtPosition(0);
    }

	@Override
	public void onDeleteFromPlaylist(long playlistItemId) { }

    /**
     * Every play, shuffle and enqueue callback follows this pattern: query the matching songs as a
     * Cursor from MusicProvider, then pass it with the service's MusicMachine to Utils.playSongs,
     * Utils.shuffle or Utils.enqueue. The album, song, genre and playlist variants below differ
     * only in the query.
     */
    @Override
    public void playSongsByArtist(long artistId) {
        Cursor canciones = MusicProvider.getSongsByArtist(this, artistId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.playSongs(canciones, musicMachine);
    }

    @Override
    public void shuffleSongsByArtist(long artistId) {
        Cursor canciones = MusicProvider.getSongsByArtist(this, artistId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.shuffle(canciones, musicMachine);
    }

    @Override
    public void enqueueSongsByArtist(long artistId) {
        Cursor canciones = MusicProvider.getSongsByArtist(this, artistId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.enqueue(canciones, musicMachine);
    }

    /**
     * Adding to a playlist needs no MusicMachine; Utils.addToPlaylist receives this activity as
     * the Context together with the Cursor.
     */
    @Override
    public void addToPlaylistSongsByArtist(long artistId) {
        Cursor canciones = MusicProvider.getSongsByArtist(this, artistId);
        Utils.addToPlaylist(this, canciones);
    }

    @Override
    public void playSongsByAlbum(long albumId) {
        Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.playSongs(canciones, musicMachine);
    }

    @Override
    public void shuffleSongsByAlbum(long albumId) {
        Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.shuffle(canciones, musicMachine);
    }

    @Override
    public void enqueueSongsByAlbum(long albumId) {
        Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.enqueue(canciones, musicMachine);
    }

    @Override
    public void addToPlaylistSongsByAlbum(long albumId) {
        Cursor canciones = MusicProvider.getSongsByAlbum(this, albumId);
        Utils.addToPlaylist(this, canciones);
    }

    /**
     * MusicProvider.getSong yields a cursor for just one song id, so a single song is played or
     * queued through the same Utils helpers as a whole group.
     */
    @Override
    public void playSong(long songId) {
        Cursor canciones = MusicProvider.getSong(this, songId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.playSongs(canciones, musicMachine);
    }

    @Override
    public void enqueueSong(long songId) {
        Cursor canciones = MusicProvider.getSong(this, songId);
        MusicMachine musicMachine = PlaybackService.getMusicMachineInstance();
        Utils.enqueue(canciones, musicMachine);
    }

    @Override
    public void addToPlaylist(long songId) {
        Cursor canciones = MusicProvider.getSong(this, songId);
        Utils.addToPlaylist(this, canciones);
    }

    @Override
    public void playSongsByGenre(long idGenre) {
        Cursor canciones = MusicProvider.getSongsByGenre(this, idGenre);
        MusicMachine mm = PlaybackService.getMusicMachineInstance();
        Utils.playSongs(canciones, mm);
    }

    @Override
    public void shuffleSongsByGenre(long idGenre) {
        Cursor canciones = MusicProvider.getSongsByGenre(this, idGenre);
        MusicMachine mm = PlaybackService.getMusicMachineInstance();
        Utils.shuffle(canciones, mm);
    }

    @Override
    public void enqueueSongsByGenre(long idGenre) {
        Cursor canciones = MusicProvider.getSongsByGenre(this, idGenre);
        MusicMachine mm = PlaybackService.getMusicMachineInstance();
        Utils.enqueue(canciones, mm);
    }

    @Override
    public void addToPlaylistSongsByGenre(long idGenre) {
        Cursor canciones = MusicProvider.getSongsByGenre(this, idGenre);
        Utils.addToPlaylist(this, canciones);
    }

    /**
     * Playlist callbacks fetch their songs with getAllSongsByPlaylistID and otherwise follow the
     * same play, shuffle, enqueue and add pattern as the other groups.
     */
    @Override
    public void playSongsByPlaylist(long playlistId) {
        Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, playlistId);
        MusicMachine mm = PlaybackService.getMusicMachineInstance();
        Utils.playSongs(canciones, mm);
    }

    @Override
    public void shuffleSongsByPlaylist(long playlistId) {
        Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, playlistId);
        MusicMachine mm = PlaybackService.getMusicMachineInstance();
        Utils.shuffle(canciones, mm);
    }

    @Override
    public void enqueueSongsByPlaylist(long playlistId) {
        Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, playlistId);
        MusicMachine mm = PlaybackService.getMusicMachineInstance();
        Utils.enqueue(canciones, mm);
    }

    @Override
    public void addToPlaylistSongsByPlaylist(long playlistId) {
        Cursor canciones = MusicProvider.getAllSongsByPlaylistID(this, playlistId);
        Utils.addToPlaylist(this, canciones);
    }

    /*
    Creo una instancia de SectionsPagerAdapter que me devolverá un fragmento para cada sección.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        ArtistsFragment artistsFragment;
        AlbumsFragment albumsFragment;
        SongsFragment songsFragment;
        GenresFragment genresFragment;
        PlaylistsFragment playlistsFragment;

        /**
         * All five page fragments are created up front, and each one gets this activity as its
         * callback, so user actions on any page reach the methods above.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            artistsFragment = ArtistsFragment.newInstance();
            artistsFragment.setCallback(MainActivity.this);
            albumsFragment = AlbumsFragment.newInstance(true);
            albumsFragment.setCallback(MainActivity.this);
            songsFragment = SongsFragment.newInstance();
            songsFragment.setCallback(MainActivity.this);
            genresFragment = GenresFragment.newInstance();
            genresFragment.setCallback(MainActivity.this);
            playlistsFragment = PlaylistsFragment.newInstance();
            playlistsFragment.setCallback(MainActivity.this);
        }

        /**
         * FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
         * that position yet, and it then keeps the returned instance; positions outside 0 to 4
         * return null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = artistsFragment;
                    break;
                case 1:
                    fragment = albumsFragment;
                    break;
                case 2:
                    fragment = songsFragment;
                    break;
                case 3:
                    fragment = genresFragment;
                    break;
                case 4:
                    fragment = playlistsFragment;
                    break;
            }
            return fragment;
        }

        /**
         * The count of 5 must equal both the number of tabs added in onCreate and the number of
         * getItem cases.
         */
        @Override
        public int getCount() {
            // Muestra 5 fragmentos totales.
            return 5;
        }
    }
}
