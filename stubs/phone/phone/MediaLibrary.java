/*
 * Stand-in for the phone's media library: the content provider behind MediaStore's "media"
 * authority, over SQLite. load() fills it from a library file, one song a line, tab-separated:
 * file, title, artist, album, genre, track, duration in ms and, optionally, a cover image for the
 * album. Relative paths are taken from the library file's folder; ids of songs, artists, albums
 * (an album is its name and artist) and genres follow their first appearance. Playlists and
 * their members can be inserted, renamed and deleted, and every write notifies its URI.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class MediaLibrary extends ContentProvider {

	private static final int MEDIA = 1, ARTISTS = 2, ARTIST_ALBUMS = 3, ALBUMS = 4, GENRES = 5,
			GENRE_MEMBERS = 6, PLAYLISTS = 7, PLAYLIST = 8, PLAYLIST_MEMBERS = 9, ALBUM_ART = 10;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sMatcher.addURI("media", "external/audio/media", MEDIA);
		sMatcher.addURI("media", "external/audio/artists", ARTISTS);
		sMatcher.addURI("media", "external/audio/artists/#/albums", ARTIST_ALBUMS);
		sMatcher.addURI("media", "external/audio/albums", ALBUMS);
		sMatcher.addURI("media", "external/audio/genres", GENRES);
		sMatcher.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
		sMatcher.addURI("media", "external/audio/playlists", PLAYLISTS);
		sMatcher.addURI("media", "external/audio/playlists/#", PLAYLIST);
		sMatcher.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
		sMatcher.addURI("media", "external/audio/albumart/#", ALBUM_ART);
	}

	/**
	 * Songs expose only these columns. MediaStore's audio table has many more, such as year or
	 * date_added, and a query naming one of them fails here.
	 */
	private static final String AUDIO = "(SELECT a._id, a._data, a.title, a.track, a.duration,"
			+ " a.is_music, a.artist_id, ar.artist, a.album_id, al.album, a.genre_id"
			+ " FROM audio a JOIN artists ar ON ar._id = a.artist_id JOIN albums al ON al._id = a.album_id)";
	private static final String ARTIST_VIEW = "(SELECT ar._id, ar.artist,"
			+ " COUNT(DISTINCT a.album_id) AS number_of_albums, COUNT(a._id) AS number_of_tracks"
			+ " FROM artists ar JOIN audio a ON a.artist_id = ar._id GROUP BY ar._id)";
	private static final String ALBUM_VIEW = "(SELECT al._id, al.album, al.artist_id, ar.artist,"
			+ " al.album_art, COUNT(a._id) AS numsongs FROM albums al JOIN artists ar ON ar._id = al.artist_id"
			+ " JOIN audio a ON a.album_id = al._id GROUP BY al._id)";
	private static final String MEMBERS_VIEW = "(SELECT m._id, m.playlist_id, m.audio_id, m.play_order,"
			+ " s.artist_id, s.artist, s.title, s.album, s.album_id, s._data, s.duration, s.track, s.is_music"
			+ " FROM playlist_members m JOIN " + AUDIO + " s ON s._id = m.audio_id)";

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		// The database lives only in memory, so the library and its playlists vanish with the
		// provider, unlike MediaStore, which keeps them on disk.
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
		mDb.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist_id INTEGER, album_art TEXT)");
		mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
		// is_music defaults to 1 and load() never sets it, so every song counts as music, whereas
		// MediaStore decides this for each file.
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist_id INTEGER,"
				+ " album_id INTEGER, genre_id INTEGER, track INTEGER, duration INTEGER, is_music INTEGER DEFAULT 1)");
		mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " date_added INTEGER, date_modified INTEGER)");
		mDb.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		return true;
	}

	/**
	 * Fills the library from the file and returns each song's path (absolute) with its duration.
	 */
	public Map<String, Integer> load(File library) throws Exception {
		Map<String, Integer> durations = new HashMap<String, Integer>();
		File folder = library.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(library.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty()) continue;
			String[] f = line.split("\t");
			String path = resolve(folder, f[0]);
			long artist = idOf("artists", "artist", f[2], null, null);
			long album = idOf("albums", "album", f[3], "artist_id", artist);
			long genre = idOf("genres", "name", f[4], null, null);
			if (f.length > 7 && !f[7].isEmpty()) {
				mDb.execSQL("UPDATE albums SET album_art = ? WHERE _id = ?", new Object[] { resolve(folder, f[7]), album });
			}
			mDb.execSQL("INSERT INTO audio (_data, title, artist_id, album_id, genre_id, track, duration)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] { path, f[1], artist, album, genre,
					Integer.parseInt(f[5]), Integer.parseInt(f[6]) });
			durations.put(path, Integer.parseInt(f[6]));
		}
		return durations;
	}

	private static String resolve(File folder, String path) {
		File file = new File(path);
		return (file.isAbsolute() ? file : new File(folder, path)).getAbsolutePath();
	}

	/** The id of the row with this name (and owner), added at the end when there is none. */
	private long idOf(String table, String column, String name, String owner, Long ownerId) {
		String where = column + " = ?" + (owner == null ? "" : " AND " + owner + " = " + ownerId);
		Cursor c = mDb.query(table, new String[] { "_id" }, where, new String[] { name }, null, null, null);
		try {
			if (c.moveToFirst()) return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(column, name);
		if (owner != null) values.put(owner, ownerId);
		return mDb.insert(table, null, values);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
		switch (sMatcher.match(uri)) {
		case MEDIA:
			qb.setTables(AUDIO);
			break;
		case ARTISTS:
			qb.setTables(ARTIST_VIEW);
			break;
		case ARTIST_ALBUMS:
			qb.setTables(ALBUM_VIEW);
			qb.appendWhere("artist_id = " + Long.parseLong(id));
			break;
		case ALBUMS:
			qb.setTables(ALBUM_VIEW);
			break;
		case GENRES:
			qb.setTables("genres");
			break;
		case GENRE_MEMBERS:
			qb.setTables(AUDIO);
			qb.appendWhere("genre_id = " + Long.parseLong(id));
			break;
		case PLAYLISTS:
			qb.setTables("playlists");
			break;
		case PLAYLIST:
			qb.setTables("playlists");
			qb.appendWhere("_id = " + Long.parseLong(id));
			break;
		case PLAYLIST_MEMBERS:
			qb.setTables(MEMBERS_VIEW);
			qb.appendWhere("playlist_id = " + Long.parseLong(id));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor c = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;
		switch (sMatcher.match(uri)) {
		case PLAYLISTS:
			result = ContentUris.withAppendedId(uri, mDb.insert("playlists", null, values));
			break;
		case PLAYLIST_MEMBERS:
			values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
			result = ContentUris.withAppendedId(uri, mDb.insert("playlist_members", null, values));
			break;
		default:
			throw new UnsupportedOperationException("Insert into " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only the playlists directory can be updated; any other URI, such as a song's, throws
		// here, whereas the platform's media provider also updates song rows.
		if (sMatcher.match(uri) != PLAYLISTS) throw new UnsupportedOperationException("Update of " + uri);
		int count = mDb.update("playlists", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (sMatcher.match(uri)) {
		case PLAYLIST:
			count = mDb.delete("playlists", "_id = ?", new String[] { uri.getPathSegments().get(3) });
			break;
		case PLAYLIST_MEMBERS:
			String where = "playlist_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
			count = mDb.delete("playlist_members", where, withFirst(uri.getPathSegments().get(3), selectionArgs));
			break;
		default:
			throw new UnsupportedOperationException("Delete from " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	private static String[] withFirst(String first, String[] rest) {
		String[] all = new String[rest == null ? 1 : rest.length + 1];
		all[0] = first;
		if (rest != null) System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	/** Album art: the album's cover image file, as the library names it. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (sMatcher.match(uri) != ALBUM_ART) throw new FileNotFoundException(uri.toString());
		Cursor c = mDb.rawQuery("SELECT album_art FROM albums WHERE _id = ?", new String[] { uri.getLastPathSegment() });
		try {
			// Only the cover file named in the library is served. The platform's provider can also
			// return art embedded in the songs.
			if (!c.moveToFirst() || c.isNull(0)) throw new FileNotFoundException("No cover for " + uri);
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			c.close();
		}
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, whereas the platform's media provider returns a MIME type for its
		// audio URIs.
		return null;
	}
}
