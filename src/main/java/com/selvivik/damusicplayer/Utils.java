package com.selvivik.damusicplayer;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Random;

/**
 * Static helpers shared by the screens and the service: acting on a cursor of songs, loading
 * album covers, and turning the saved state into strings and back.
 */
public class Utils {

	private static final Uri sAlbumArtUri = Uri.parse("content://media/external/audio/albumart");
	private static final String sSeparador = ",";

	/**
	 * Song ids in cursor order. The cursor is closed.
	 */
	private static long[] idsCanciones(Cursor canciones) {
		long[] ids = new long[canciones.getCount()];
		for (int i = 0; canciones.moveToPosition(i); i++) {
			ids[i] = canciones.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ID);
		}
		canciones.close();
		return ids;
	}

	/**
	 * The songs become the play list and the first one plays. A null or empty cursor does nothing.
	 */
	public static void playSongs(Cursor canciones, MusicMachine musicMachine) {
		if (canciones == null) return;
		long[] ids = idsCanciones(canciones);
		if (ids.length == 0) return;
		musicMachine.setPlayList(ids);
		musicMachine.playAtPosition(0);
	}

	/**
	 * The songs become the play list with shuffle on, and one of them, chosen at random, plays.
	 */
	public static void shuffle(Cursor canciones, MusicMachine musicMachine) {
		if (canciones == null) return;
		long[] ids = idsCanciones(canciones);
		if (ids.length == 0) return;
		musicMachine.setPlayList(ids);
		musicMachine.setShuffle(true);
		musicMachine.playAtPosition(new Random().nextInt(ids.length));
	}

	public static void enqueue(Cursor canciones, MusicMachine musicMachine) {
		if (canciones == null) return;
		musicMachine.queue(idsCanciones(canciones));
	}

	/**
	 * Asks for a playlist and appends the songs to it in cursor order.
	 */
	public static void addToPlaylist(final Activity activity, Cursor canciones) {
		if (canciones == null) return;
		final long[] ids = idsCanciones(canciones);
		PlaylistPickAlertDialog dialog = new PlaylistPickAlertDialog(activity);
		dialog.setCallback(new PlaylistPickAlertDialog.Callback() {
			@Override
			public void onDissmis() {
			}

			@Override
			public void onSelectedPlaylist(long playlistId) {
				for (long id : ids) {
					MusicProvider.addSongToPlaylist(activity, playlistId, id);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Decodes the album's cover as the media library serves it; null when there is none.
	 */
	private static Bitmap decodificarCaratula(Context context, long albumId, BitmapFactory.Options options) {
		Uri uri = ContentUris.withAppendedId(sAlbumArtUri, albumId);
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return in == null ? null : BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap SongArtworkByAlbumID(Context context, long albumId) {
		return decodificarCaratula(context, albumId, null);
	}

	/**
	 * The cover scaled to size x size. It is decoded with the largest power-of-two sample size
	 * that still leaves both sides at least size, so a large file is not loaded whole.
	 */
	public static Bitmap SongArtworkThumbnailByAlbumID(Context context, long albumId, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodificarCaratula(context, albumId, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size
				&& options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = decodificarCaratula(context, albumId, options);
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
	}

	/**
	 * A blurred copy: each pixel becomes the mean of the square of side 2 * radius + 1 around it,
	 * done as a horizontal then a vertical box pass. Null in gives null out.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		if (sentBitmap == null) return null;
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (radius < 1 || w == 0 || h == 0) return bitmap;
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		pix = pasadaCaja(pasadaCaja(pix, w, h, radius, 1, w), w, h, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One box pass: step is the distance between neighbours along the line (1 across a row, w down
	 * a column) and lineStep the distance between lines.
	 */
	private static int[] pasadaCaja(int[] pix, int w, int h, int radius, int step, int lineStep) {
		int[] out = new int[pix.length];
		int len = step == 1 ? w : h;
		int lines = step == 1 ? h : w;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int p = pix[base + k * step];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}

	/**
	 * Milliseconds as m:ss, for example 83000 gives "1:23".
	 */
	public static String formatearMilisegundos(int milisegundos) {
		int segundos = milisegundos / 1000;
		return (segundos / 60) + ":" + String.format("%02d", segundos % 60);
	}

	public static String componerCadenaListaReproduccion(long[] ids) {
		return componer(ids);
	}

	public static long[] descomponerCadenaListaReproduccion(String cadena) {
		String[] partes = partesNoVacias(cadena);
		long[] ids = new long[partes.length];
		for (int i = 0; i < partes.length; i++) {
			ids[i] = Long.parseLong(partes[i]);
		}
		return ids;
	}

	public static String componerCadenaEqSettings(short[] niveles) {
		return componer(niveles);
	}

	public static short[] descomponerCadenaEqSettings(String cadena) {
		String[] partes = partesNoVacias(cadena);
		short[] niveles = new short[partes.length];
		for (int i = 0; i < partes.length; i++) {
			niveles[i] = Short.parseShort(partes[i]);
		}
		return niveles;
	}

	/** Each value of the array followed by the separator, in order. */
	private static String componer(Object valores) {
		StringBuilder cadena = new StringBuilder();
		for (int i = 0; i < Array.getLength(valores); i++) {
			cadena.append(Array.get(valores, i)).append(sSeparador);
		}
		return cadena.toString();
	}

	private static String[] partesNoVacias(String cadena) {
		String limpia = cadena.trim();
		return limpia.isEmpty() ? new String[0] : limpia.split(sSeparador);
	}
}
