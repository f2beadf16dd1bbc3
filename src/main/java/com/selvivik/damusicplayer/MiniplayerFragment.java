package com.selvivik.damusicplayer;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Bottom bar with the cover, a blurred background, a title line and a play/pause button. Clicks
 * are forwarded to ICallback.
 */
public class MiniplayerFragment extends Fragment {
	private ICallback mCallback;
	private View mView;
	
	private ImageView mImgCoverBgd;
	private ImageView mImgCover;
	private TextView mTxtSongInfo;
	private ImageView mImgPlayPause;
	// The song of the last setSongInfo call: a slower load for an earlier song shows nothing.
	private long mSongId;

	// Fragmento reconstruido por el sistema, establecer eventos nuevamente
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_miniplayer, container, false);
		
		mImgCoverBgd = (ImageView) mView.findViewById(R.id.img_miniplayer_coverbackground);
		mImgCover = (ImageView) mView.findViewById(R.id.img_miniplayer_cover);

		// Manejar evento al hacer clic en la imagen
		mImgCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicks that arrive before setCallback are ignored.
				if (mCallback != null) {
					mCallback.onOpenPlayer();
				}
			}
		});

		// El textview de informacion
		mTxtSongInfo = (TextView) mView.findViewById(R.id.txt_miniplayer_info);

		// El boton <PLAY> o <PAUSE>
        mImgPlayPause = (ImageView) mView.findViewById(R.id.img_miniplayer_playpause);

        // Manejar evento al hacer clic en el boton
        mImgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onPlayPause();
                }
            }
        });

		return mView;
	}

	public void setCallback(ICallback callback) {
		mCallback = callback;
	}

	public ICallback getCallback() {
		return mCallback;
	}

	public interface ICallback {
		public void onPlayPause();
		public void onOpenPlayer();
	}

	/**
	 * If the song is found, the cursor is read and the artwork loaded on a new thread, and the
	 * views are updated on the UI thread. If no row comes back, the defaults and "-" are set at
	 * once on the calling thread.
	 */
	public void setSongInfo(final long songId) {
		mSongId = songId;
		// The worker keeps this activity: the fragment may be detached before it ends.
		final Activity activity = getActivity();
		// Recuperar informacion de la cancion
        final Cursor cursor = MusicProvider.getSong(activity, songId);

		// Verificar que la cancion exista
		if (cursor.moveToFirst()) {
			Runnable run = new Runnable() {
				public void run() {
					final long albumID = cursor.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ALBUM_ID);

					// recuperar portada de canción actual
					final Bitmap cover = Utils.SongArtworkByAlbumID(activity,
							albumID);

					// Fondo difuminado a partir de la miniatura, si existe
					Bitmap thumbnail = Utils.SongArtworkThumbnailByAlbumID(activity, albumID, 192);
					if (thumbnail != null) {
						thumbnail = Utils.fastblur(thumbnail, 6);
					}
					final Bitmap coverBackground = thumbnail;

                    final String title = cursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE);
                    final String artist = cursor.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST);

                    // El cursor se cierra inmediata mente, resolver los primer
                    // datos que contiene
                    cursor.close();

                    final String plain = title + " " + activity.getString(R.string.by) + " " + artist;

                    // Only the title is bold. For the title "Yesterday" (9 chars), the span covers
                    // 0..9 and leaves "by" and the artist plain.
                    final int boldLen = title.length();

                    final SpannableStringBuilder strBuilder = new SpannableStringBuilder(plain);

                    final StyleSpan boldStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD);

                    strBuilder.setSpan(boldStyleSpan, 0, boldLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

					// Enviar la información al hilo principal de la GUI
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mSongId != songId) {
								return;
							}
							if (cover != null) {
								mImgCover.setImageBitmap(cover);
							} else {
								mImgCover.setImageResource(R.drawable.default_cover_album_thumb);
							}

                            if (coverBackground != null) {
                                mImgCoverBgd.setImageBitmap(coverBackground);
                            } else {
                                mImgCoverBgd.setImageResource(R.drawable.default_cover_blurred);
                            }

                            Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.cover_fade_in);
                            mImgCoverBgd.startAnimation(fadeIn);


                            mTxtSongInfo.setText(strBuilder, TextView.BufferType.SPANNABLE);
						}
					});
				}
			};

			// Iniciar hilo
			Thread thread = new Thread(run);
			thread.start();
		} else {
			// No se encontro informacion
			cursor.close();

			mImgCover.setImageResource(R.drawable.default_cover_album_thumb);
            mImgCoverBgd.setImageResource(R.drawable.default_cover_blurred);

            Animation fadeIn = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.fade_in);
            mImgCoverBgd.startAnimation(fadeIn);

			mTxtSongInfo.setText("-");
		}
	}

	/**
	 * Shows the icon of the next action: pause while playing, play while stopped.
	 */
	public void setPlayerState(boolean play) {
		if (play) {
			mImgPlayPause.setImageResource(R.drawable.ic_pause_light);
		} else {
			mImgPlayPause.setImageResource(R.drawable.ic_play_light);
		}
	}
}
