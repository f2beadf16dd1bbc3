/*
 * Static helpers that read the device's external MediaStore audio tables through the
 * ContentResolver and edit its playlists. Each query pairs one of the public projection arrays
 * with a selection and sort string built from those same arrays, and the POSITION constants give
 * callers the column indexes in the returned cursor. Playlist writes go through the Playlists and
 * Playlists.Members URIs, and crearNuevaPlaylist returns -1 on failure, which the member and
 * delete helpers test for. No cursor returned here is closed, so the caller owns it and must close
 * it.
 */
package com.selvivik.damusicplayer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class MusicProvider {

    /**
     * Column order is a contract: the ARTIST_QUERY_PROJECTION_POSITION_* constants and
     * sOrderArtist index into this array, so reordering it breaks both.
     */
    public static final String[] ARTIST_QUERY_PROJECTION = {
            MediaStore.Audio.Artists._ID,
            MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
            MediaStore.Audio.Artists.ARTIST
    };
    /**
     * The album constants below are declared out of order (ALBUM is 1, ARTIST is 2), but they
     * match this array's order, which is what the cursor follows.
     */
    public static final String[] ALBUM_QUERY_PROJECTION = {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM,
            MediaStore.Audio.Albums.ARTIST,
            MediaStore.Audio.Albums.NUMBER_OF_SONGS
    };
    /**
     * getAllSongsByPlaylistID builds a member projection whose first nine columns follow this same
     * order, so the SONG_QUERY_PROJECTION_POSITION_* constants also work on playlist cursors.
     */
    public static final String[] SONG_QUERY_PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.TRACK

    };
    public static final String[] GENRE_QUERY_PROJECTION = {
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME
    };
    public static final String[] PLAYLIST_QUERY_PROJECTION = {
            MediaStore.Audio.Playlists._ID,
            MediaStore.Audio.Playlists.NAME
    };
    /**
     * Keeps only rows flagged as music. The per-artist and per-album queries append their id test
     * to it with " and ".
     */
    private static final String sSelectionSong = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    /**
     * Sort strings are derived by index from the projections, for example index 2 of the artist
     * projection is the artist name, giving ascending order by name. Changing a projection's order
     * silently changes the sort column.
     */
    private static final String sOrderArtist = ARTIST_QUERY_PROJECTION[2] + " asc";
    private static final String sOrderAlbum = ALBUM_QUERY_PROJECTION[1] + " asc";
    private static final String sOrderSong = SONG_QUERY_PROJECTION[3] + " asc";
    private static final String sOrderGenres = GENRE_QUERY_PROJECTION[1] + " asc";
    private static final String sOrderPlaylist= PLAYLIST_QUERY_PROJECTION[1] +" asc";

    /*Posiciones SONG_QUERY_PROJECTION*/
    public static final int SONG_QUERY_PROJECTION_POSITION_ID=0;
    public static final int SONG_QUERY_PROJECTION_POSITION_ARTIST_ID=1;
    public static final int SONG_QUERY_PROJECTION_POSITION_ARTIST=2;
    public static final int SONG_QUERY_PROJECTION_POSITION_TITLE=3;
    public static final int SONG_QUERY_PROJECTION_POSITION_ALBUM=4;
    public static final int SONG_QUERY_PROJECTION_POSITION_ALBUM_ID=5;
    public static final int SONG_QUERY_PROJECTION_POSITION_DATA_PATH=6;
    public static final int SONG_QUERY_PROJECTION_POSITION_DURATION=7;
    public static final int SONG_QUERY_PROJECTION_POSITION_TRACK_POSITION=8;

    /*Posiciones ALBUM_QUERY_PROJECTION*/
    public static final int ALBUM_QUERY_PROJECTION_POSITION_ID=0;
    public static final int ALBUM_QUERY_PROJECTION_POSITION_ARTIST=2;
    public static final int ALBUM_QUERY_PROJECTION_POSITION_ALBUM=1;
    public static final int ALBUM_QUERY_PROJECTION_POSITION_NUMBER_OF_SONGS=3;


    /*Posiciones ARTIST_QUERY_PROJECTION*/
    public static final int ARTIST_QUERY_PROJECTION_POSITION_ID=0;
    public static final int ARTIST_QUERY_PROJECTION_POSITION_NUMBER_OF_ALBUMS=1;
    public static final int ARTIST_QUERY_PROJECTION_POSITION_ARTIST=2;

    /*Posiciones GENRE_QUERY_PROJECTION*/
    public static final int GENRE_QUERY_PROJECTION_POSITION_ID=0;
    public static final int GENRE_QUERY_PROJECTION_POSITION_NOMBRE=1;

    /*Posiciones PLAYLIST_QUERY_PROJECTION*/
    public static final int PLAYLIST_QUERY_PROJECTION_POSITION_ID=0;
    public static final int PLAYLIST_QUERY_PROJECTION_POSITION_NOMBRE=1;
    /*Canciones*/
    //Únicamente las canciones.

    /**Permite obtener la cancion por id.**/
    public static Cursor getSong(Context context, long idSong) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The id is concatenated into the selection, so idSong 42 yields the music filter plus
        // "_id = 42". A row with that id that is not flagged as music gives an empty cursor, not
        // null.
        Cursor cursor = resolver.query(uri, SONG_QUERY_PROJECTION, sSelectionSong + " and " + SONG_QUERY_PROJECTION[0] + " = " + String.valueOf(idSong), null, sOrderSong);
        return cursor;
    }

    public static Cursor getAllSongs(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, SONG_QUERY_PROJECTION, sSelectionSong, null, sOrderSong);
        return cursor;
    }
    public static Cursor getSongsByArtist(Context context,long idArtist){
        Cursor cursor=null;
        // A null context or an id of 0 or below skips the query and returns null, so callers must
        // handle null as well as an empty cursor.
        if(context!=null&& idArtist>0){
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            String selection=sSelectionSong + " and " + SONG_QUERY_PROJECTION[1] + " = " + String.valueOf(idArtist);
            cursor = resolver.query(uri, SONG_QUERY_PROJECTION, selection, null, sOrderSong);

        }
        return cursor;

    }
    public static Cursor getSongsByAlbum(Context context,long idAlbum){
        Cursor cursor=null;
        if(context!=null&&idAlbum>0){
            ContentResolver resolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Index 5 of the song projection is ALBUM_ID, so this filters songs by album id.
            String selection=sSelectionSong + " and " + SONG_QUERY_PROJECTION[5] + " = " + String.valueOf(idAlbum);
            cursor = resolver.query(uri, SONG_QUERY_PROJECTION, selection, null, sOrderSong);
        }
        return cursor;
    }
    public static Cursor getSongsByGenre(Context context,long idGenre){
        Cursor cursor=null;
        if(context!=null&&idGenre>0){
            ContentResolver resolver = context.getContentResolver();
            // The genre-members URI already limits rows to the genre, so the selection only needs
            // the music filter.
            Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",idGenre);
            cursor = resolver.query(uri, SONG_QUERY_PROJECTION, sSelectionSong, null, sOrderSong);
        }
        return cursor;
    }

    /*Albumes*/
    public static Cursor getAllAlbumsByArtist(Context context, long idArtist) {
        ContentResolver resolver = context.getContentResolver();
        // There is no id or null guard here, unlike the song-by-artist query, and the list comes
        // from the artist's album sub-URI rather than a selection.
        Uri uri = MediaStore.Audio.Artists.Albums.getContentUri("external", idArtist);
        Cursor cursor = resolver.query(uri, ALBUM_QUERY_PROJECTION, null, null, sOrderAlbum);
        return cursor;
    }
    public static Cursor getAllAlbums(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, ALBUM_QUERY_PROJECTION, null, null, sOrderAlbum);
        return cursor;
    }
    public static Cursor getAlbum(Context context,long idAlbum){
        ContentResolver resolver=context.getContentResolver();
        Uri uri= MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        // Filters the album table by its _ID, so the cursor has at most one row.
        String where= ALBUM_QUERY_PROJECTION[0] + " = " + String.valueOf(idAlbum);

        Cursor cursor=resolver.query(uri,ALBUM_QUERY_PROJECTION,where, null, sOrderAlbum);
        return cursor;
    }

    /*Artistas*/
    public static Cursor getAllArtists(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, ARTIST_QUERY_PROJECTION, null, null, sOrderArtist);
        return cursor;
    }
    public static Cursor getArtist(Context context,long idArtist){
        ContentResolver resolver=context.getContentResolver();
        Uri uri= MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        // Same single-row lookup as getAlbum, applied to the artist table.
        String where=ARTIST_QUERY_PROJECTION[0]+" = "+String.valueOf(idArtist);
        Cursor cursor=resolver.query(uri,ARTIST_QUERY_PROJECTION,where,null,sOrderArtist);
        return cursor;
    }

    /*Géneros*/
    public static Cursor getAllGenres(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(uri, GENRE_QUERY_PROJECTION, null, null, sOrderGenres);
        return cursor;
    }
    public static Cursor getGenre(Context context,long idGenre){
        ContentResolver resolver=context.getContentResolver();
        Uri uri=MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        // Same single-row lookup, applied to the genre table.
        String where=GENRE_QUERY_PROJECTION[0] +" = "+String.valueOf(idGenre);
        Cursor cursor=resolver.query(uri,GENRE_QUERY_PROJECTION,where,null,sOrderGenres);
        return cursor;
    }

    //Playlist
    public static long crearNuevaPlaylist(Context context,String nombre) {
        ContentResolver cr = context.getContentResolver();
        ContentValues mInserts = new ContentValues();
        mInserts.put(MediaStore.Audio.Playlists.NAME, nombre);
        // MediaStore dates are in seconds, so milliseconds are divided by 1000, for example
        // 1700000000123 becomes 1700000000.
        mInserts.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        mInserts.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri mUri = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, mInserts);
        // A null insert URI, a null read-back cursor or an empty one all end in -1, the value that
        // deleteSongFromPlaylist, addSongToPlaylist and deletePlaylist check for.
        if (mUri != null) {
            // The insert only returns a URI, so the id is read back.
            Cursor mNewPlaylistCursor = cr.query(mUri, PLAYLIST_QUERY_PROJECTION,
                    null, null, null);
            if (mNewPlaylistCursor != null) {
                // The cursor is closed before the early return, so no path that obtained a cursor
                // leaks it.
                if (!mNewPlaylistCursor.moveToFirst()) {
                    mNewPlaylistCursor.close();
                    return -1;
                }
                long mPlaylistId = mNewPlaylistCursor.getLong(PLAYLIST_QUERY_PROJECTION_POSITION_ID);
                mNewPlaylistCursor.close();
              Log.d("Creando una nueva playlist DAMUSICPLAYER", "PLAYLIST_ADD - mPlaylistId: "
                            + mPlaylistId + "  nombre: " + nombre + "  mUri: " + mUri.toString());

                return mPlaylistId;
            }
        }
        return -1;


    }
    public static Cursor traerPlaylist(Context context,long idPlaylist){

        // Unlike the other lookups, the id is passed as a bound selection argument instead of
        // being concatenated into the where clause.
        Cursor cursor= context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                PLAYLIST_QUERY_PROJECTION, MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(idPlaylist)}, null);
        return cursor;

    }

    public static void deleteSongFromPlaylist(Context context,long playlistID,long idSong){
        // Only -1 is rejected, and no other id is checked. The selection matches both playlist and
        // song, so every entry of that song in the playlist is removed.
        if (playlistID != -1) {
            Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
            String selectionAudioId = MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = " + String.valueOf(playlistID) +" and "+ MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + String.valueOf(idSong);
            context.getContentResolver().delete(mUri, selectionAudioId, null);
        }
    }

    public static void addSongToPlaylist(Context context,long playlistID,long songID) {
        if (playlistID != -1) {
            final Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
            final String[] columns = new String[]{"play_order"};
            final Cursor cursor = context.getContentResolver().query(mUri, columns, null, null, null);
            int base = 0;
            // The new entry goes one past the play_order of the last row returned, or at 0 for an
            // empty playlist; for example a last play_order of 4 gives 5.
            if (cursor.moveToLast()) {
                base = cursor.getInt(0) + 1;
            }
            cursor.close();
            // The play_order query still runs when songID is 0 or below, but nothing is inserted.
            if (songID > 0) {
                final ContentValues value = new ContentValues(2);
                value.put("play_order", base);
                value.put("audio_id", songID);
                context.getContentResolver().insert(mUri, value);
            }
        }
    }
    public static void renamePlaylist(Context context,long playlistID,String nuevoNombre){
        final ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, nuevoNombre);
        // There is no -1 guard here, and the update matches the playlist by its _ID.
        context.getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                values, MediaStore.Audio.Playlists._ID + "=" + playlistID, null);
    }
    public static void deletePlaylist(Context context,long playListId) {
        if (playListId != -1) {
            // The member rows are deleted first, then the playlist row itself through its id URI.
            Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playListId);
            String selectionAudioId = MediaStore.Audio.Playlists.Members.PLAYLIST_ID + " = " + String.valueOf(playListId);
            context.getContentResolver().delete(mUri, selectionAudioId, null);
            Uri mUriDeletePlaylist = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playListId);
            context.getContentResolver().delete(mUriDeletePlaylist, null, null);
        }
    }
    public static Cursor getAllPlaylist(Context context){
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Returns every playlist sorted by name, using the same projection as traerPlaylist.
        Cursor cursor = resolver.query(uri, PLAYLIST_QUERY_PROJECTION, null, null, sOrderPlaylist);
        return cursor;
    }
    public static Cursor getAllSongsByPlaylistID(Context context,long idPlaylist){

        // Position 0 is AUDIO_ID, the song's id, so SONG_QUERY_PROJECTION_POSITION_ID reads the
        // song here. Column 9 is the member row's own _ID, which is a different value.
        final String[] sSongColumns = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID, // 0
                MediaStore.Audio.Playlists.Members.ARTIST_ID, // 1
                MediaStore.Audio.Playlists.Members.ARTIST, // 2
                MediaStore.Audio.Playlists.Members.TITLE, // 3
                MediaStore.Audio.Playlists.Members.ALBUM, // 4
                MediaStore.Audio.Playlists.Members.ALBUM_ID, // 5
                MediaStore.Audio.Playlists.Members.DATA, // 6
                MediaStore.Audio.Playlists.Members.DURATION,//7
                MediaStore.Audio.Playlists.Members.TRACK,//8
                MediaStore.Audio.Playlists.Members._ID // 9
        };

        ContentResolver resolver=context.getContentResolver();
        Uri uri=MediaStore.Audio.Playlists.Members.getContentUri("external",idPlaylist);
        // Ordering by play_order lists the songs in the order addSongToPlaylist numbered them.
        final String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " asc";
        Cursor cursor = resolver.query(uri, sSongColumns, null, null, sortOrder);
        return cursor;
    }

}
