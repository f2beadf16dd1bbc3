package com.selvivik.damusicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback service that owns the single MusicMachine through static fields, so activities, the
 * widget and the notification all act on the same player. Registered activities receive every
 * player event, and the playlist, play mode and sound settings are saved to SharedPreferences on
 * create, on destroy and whenever the queue or song changes.
 */
public class PlaybackService extends Service implements MusicMachine.Callback, MusicMachine.Timeline, Handler.Callback {
	//Lista de Activities asociada (LSP)
	private static List<PlaybackActivity> sActivities = new ArrayList<PlaybackActivity>();
	//Instancia única del propio servicio (Singleton)
	private static PlaybackService sInstance;
	//Instancia única de la máquina de música
	private static MusicMachine sMusicMachine;
	//SharedPreferences de donde recuperar/almacenar los datos del estado
	private static SharedPreferences sSharedPreferences;
	//Si se está mostrando la notificación
	public boolean mIsShowingNotification = false;	
	//Constantes
	//si el parámetro corresponde al comando utilizado para reproducir/pausar de la notificación
	public static final String ACTION_COMMAND_PLAY_PAUSE = "action_commando_play_pause";
	//si el parámetro corresponde al comando utilizado para 
	//pasar a la siguiente canción de la lista de reproducción de la notificación
	public static final String ACTION_COMMAND_NEXT = "action_commando_next";
	//si el parámetro corresponde al comando utilizado para 
	//pasar a la canción anterior de la lista de reproducción de la notificación
	public static final String ACTION_COMMAND_PREV = "action_commando_prev";
	//si el parámetro corresponde al comando utilizado para 
	//cerrar la aplicación desde la notificación
	public static final String ACTION_COMMAND_CLOSE_APP = "action_commando_close_app";
	//fichero donde se guarda el estado del servicio
	public static final String SHARED_PREFERENCES_NAME = "damusicplayer_shared_preferences";
	//Constantes de acceso a las "sharedpreferences" 
	public static final String SP_KEY_REPEATING = "sp_key_repeating";
	public static final String SP_KEY_SHUFFLING = "sp_key_shuffling";
	public static final String SP_KEY_PLAYLIST = "sp_key_playlist";
	public static final String SP_KEY_SONG_INDEX_PLAYLIST = "sp_key_song_index_playlist";
	public static final String SP_KEY_EQ_PRESET = "sp_bass_eq_preset";
	public static final String SP_KEY_BASS_BOOST_LEVEL = "sp_bass_boost_level";
	public static final String SP_KEY_EQ_LEVELS = "sp_eq_levels";
	//código de la notificación
	public static final int NOTIFICATION_ID = 1;
	//pending intent codes
	public static final int PENDING_INTENT_CODE_PLAY_PAUSE = 1;
	public static final int PENDING_INTENT_CODE_NEXT = 2;
	public static final int PENDING_INTENT_CODE_PREV = 3;
	public static final int PENDING_INTENT_CODE_OPEN_PLAYER = 4;
	public static final int PENDING_INTENT_CODE_CLOSE_APP = 5;	
	//looper del servicio para lanzar los threads del servicio en él
	Looper mLooper;
	//handler asociado para enviar los mensajes al servicio
	Handler mHandler;	

	@Override
	public void onCreate() {
		//creamos el thread del servicio con su correspondiente looper para enviar mensajes
		HandlerThread handlerThread = new HandlerThread("playbackservice", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();	
		mLooper = handlerThread.getLooper();		
		// Every message sent through this handler runs handleMessage on the background looper.
		mHandler = new Handler(mLooper, this);
		//Se le asigna al servicio la instancia que estará 'vigilando' del estado de la lista de reproducción
		sInstance = this;	
		
		
		loadState();
		
		// The state is saved right after loading it, so a first run stores the all-songs playlist
		// it just built. The next start then takes the saved-playlist branch of loadState.
		saveState();
				
		Log.d("PlaybackService","se ha creado");		
	}
	
	@Override
	public void onDestroy() {
		saveState();
		mLooper.quit();
		Log.d("PlaybackService", "se ha destruido");
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//si se ha elegido una dicha opción para la aplicación
		if(intent != null) {
			String action = intent.getAction();
			if(action != null) {
				//1.- pause/play
				if(action.endsWith(ACTION_COMMAND_PLAY_PAUSE)) {
					if(sMusicMachine != null) {
						if(sMusicMachine.isPlaying()) 
							sMusicMachine.pause();						
						else 
							sMusicMachine.resume();
					}
				}
				//2.- siguiente canción
				if(action.endsWith(ACTION_COMMAND_NEXT)) {
					if(sMusicMachine != null) {
						sMusicMachine.next();
					}
				}
				//3.- canción anterior
				if(action.endsWith(ACTION_COMMAND_PREV)) {
					if(sMusicMachine != null) {
						sMusicMachine.previous();
					}
				}
				//4.- cerrar la aplicación
				if(action.endsWith(ACTION_COMMAND_CLOSE_APP)) {
					// The closing order is pause, unregister, save, then finish the activities.
					// This lets the state be written while the machine still holds the current
					// queue, and the list is cleared so the finished activities receive no more
					// events.
					sMusicMachine.pause();
					sMusicMachine.unRegisterMediaController();
					saveState();
					for(PlaybackActivity activity : sActivities) {
						activity.finish();
					}
					sActivities.clear();
					//se oculta la notificación
					hideNotification();
				}
			}
		}
		
		// After the system kills and restarts a sticky service, onStartCommand can get a null
		// intent, which is why the intent and action are checked first.
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; clients reach the service through the static getters.
		return null;
	}	
	
	/*
	 * PlaybackActivities methods 
	 */
	public static void addActivity(PlaybackActivity activity) {
		// Duplicates are ignored so that each activity gets each event only once.
		if(activity != null && !sActivities.contains(activity))
			sActivities.add(activity);
	}
	
	public static void removeActivity(PlaybackActivity activity) {
		if(activity != null) {
			sActivities.remove(activity);
		}
	}
	
	/**
	 * Rebuilds the player from saved state. An empty saved playlist queues every song from
	 * MusicProvider, and nothing is queued if the provider returns no rows. A saved playlist that
	 * decodes to zero ids also queues nothing and does not fall back to all songs.
	 */
	private void loadState() {
		//se crea la máquina de música
		sMusicMachine = new MusicMachine(this, null);
		
		//obtener los valores del estado del servicio(by SharedPreferences) (última lsita de reproducción y canción)
		//si no se ha iniciado el servicio nunca y no hay "sharedpreferences"
		// se crea una nueva lista de reproducción con todas las canciones del reproductor
		sSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		String strPlaylist = sSharedPreferences.getString(SP_KEY_PLAYLIST, "");
		if(!strPlaylist.isEmpty()) {
			long[] songs = Utils.descomponerCadenaListaReproduccion(strPlaylist);
			if(songs.length > 0) {
				sMusicMachine.queue(songs);				
				int posicionActualPlaylist = sSharedPreferences.getInt(SP_KEY_SONG_INDEX_PLAYLIST, 0);
				//si la posición guardada no es válida se empieza por la primera
				if(posicionActualPlaylist < 0) {
					posicionActualPlaylist = 0;
				}
				sMusicMachine.setPlaylistCurrentPosition(posicionActualPlaylist);
			}			
		} else {
			Cursor cursorSong = MusicProvider.getAllSongs(this);
			if(cursorSong.moveToFirst()) {
				// The array is sized from the row count, one song id a row.
				long songs[] = new long[cursorSong.getCount()];
				int i = 0;
				do {
					songs[i] = cursorSong.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ID);
					i++;					
				}while(cursorSong.moveToNext());
				sMusicMachine.queue(songs);
				sMusicMachine.setPlaylistCurrentPosition(0);
			}
			cursorSong.close();
		}		
		//recuperar el estado de repetición
		boolean repeating = sSharedPreferences.getBoolean(SP_KEY_REPEATING, false);
		boolean shuffling = sSharedPreferences.getBoolean(SP_KEY_SHUFFLING, false);
		
		//se actualiza el estado del reproductor
		sMusicMachine.setRepeat(repeating);
		sMusicMachine.setShuffle(shuffling);		
		
		//actualizar los datos de configuración del equalizador y bassboost
		//equalizer
		byte eqPreset = (byte)sSharedPreferences.getInt(SP_KEY_EQ_PRESET, -1);
		sMusicMachine.setEqPreset(eqPreset);
		//restaurar los niveles de banda guardados
		String strEqLevels = sSharedPreferences.getString(SP_KEY_EQ_LEVELS, "");
		// Saved levels are applied by position, so a string that decodes to 5 values sets bands 0
		// to 4. The equalizer is enabled only when levels were saved, while bass boost below is
		// always enabled.
		if(strEqLevels.length() > 0) {
			short[] savedLevels = Utils.descomponerCadenaEqSettings(strEqLevels);
			for(int i = 0; i < savedLevels.length; i++) {
				sMusicMachine.getEqualizer().setBandLevel((short)i, savedLevels[i]);					
			}
			sMusicMachine.getEqualizer().setEnabled(true);
		}
		//bassboost
		short valBB = (short)sSharedPreferences.getInt(SP_KEY_BASS_BOOST_LEVEL, 0);
		sMusicMachine.getBassBoost().setStrength(valBB);
		sMusicMachine.getBassBoost().setEnabled(true);
		
		
		//desreferenciamos el objeto shared preferences
		sSharedPreferences = null;
		//se registra el servicio para recibir los eventos del reproductor
		sMusicMachine.setMusicMachineCallback(this);
		sMusicMachine.setTimeline(this);
	}
	
	/**
	 * Every key is rewritten on each call. apply() writes to disk asynchronously, so the call
	 * returns before the file is written.
	 */
	private void saveState() {
		
		//obtener el estado del servicio para guardarlo (lista de reproducción actual y su repetición)
		sSharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
		//obtiene el object editor
		SharedPreferences.Editor editor = sSharedPreferences.edit();			
		//guardar los datos del estado del servicio (playmode y lista de reproducción)
		//playmode
		editor.putBoolean(SP_KEY_REPEATING, sMusicMachine.isRepeating());
		editor.putBoolean(SP_KEY_SHUFFLING, sMusicMachine.isShuffling());
		//playlist
		String playList = Utils.componerCadenaListaReproduccion(sMusicMachine.getPlaylistIds());
		editor.putString(SP_KEY_PLAYLIST, playList);
		//songposition
		editor.putInt(SP_KEY_SONG_INDEX_PLAYLIST, sMusicMachine.getPlaylistCurrentPosition());		
		//guardar los últimos valores de la configuración del ecualizador y bassboost
		//equalizer		
		short valBB = sMusicMachine.getBassBoost().getRoundedStrength();
		// Band levels are stored in band order, matching the band-index loop used when restoring
		// them in loadState.
		short[] valEQ = sMusicMachine.getEqualizer().getProperties().bandLevels;
		String strEqLevels = Utils.componerCadenaEqSettings(valEQ);
		editor.putInt(SP_KEY_EQ_PRESET, sMusicMachine.getEqPreset());
		editor.putInt(SP_KEY_BASS_BOOST_LEVEL, valBB);
		editor.putString(SP_KEY_EQ_LEVELS, strEqLevels);
		//se guarda los datos del estado de servicio
		editor.apply();
		//se desreferencia el objeto shared preferences
		sSharedPreferences = null;					
	}
	
	private void showNotification() {
		if(sMusicMachine != null) {
			//recupera del reproductor la información de la canción en reproducción.
			int currentPlayListIndex = sMusicMachine.getPlaylistCurrentPosition();
			long[] playList = sMusicMachine.getPlaylistIds();
			// The song id is taken on the calling thread, before the worker thread starts, so the
			// notification shows the song that was current at call time. The position must be a
			// valid index into the playlist.
			final long currentSongID = playList[currentPlayListIndex];              

			// The provider query and artwork decoding run on a new thread started for each call,
			// not on the service handler thread.
			Runnable runShowNotification = new Runnable() {
                           public void run() {
                               Cursor cursorSongInformation = MusicProvider.getSong(sInstance, currentSongID);
	           	       //si encuentra el song id...
	           	       if(cursorSongInformation.moveToFirst()) {
	           			//Pending intents
	           			PendingIntent pendingIntentPlayPause = getPendingIntentPlayPause();
	           			PendingIntent pendingIntentOpenPlayer = getPendingIntentOpenPlayer();
	           			PendingIntent pendingIntentCloseApp = getPendingIntentCloseApp();
	           			PendingIntent pendingIntentNext = getPendingIntentNext();
	           			PendingIntent pendingIntentPrev = getPendingIntentPrev();
	           			//Remote view
	           			RemoteViews remoteViewSmall = new RemoteViews(getPackageName(), R.layout.notification_playback_small);
	           			int idImageResourcePlayPause = R.drawable.ic_notification_play;
	           			String songName = cursorSongInformation.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE);
	           			String artistName = cursorSongInformation.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST);
	           			String smallNotificationDescripcion = songName +" "+ getString(R.string.by)
	           					+" "+artistName;
	           			//comprobar el estado del reproductor
	           			if(sMusicMachine != null) {
	           				if(sMusicMachine.isPlaying()) {
	           					idImageResourcePlayPause = R.drawable.ic_notification_pause;
	           				}		
	           				remoteViewSmall.setImageViewResource(R.id.btn_notificacionplaybacksmall_pause, idImageResourcePlayPause);
	           				//Carátula de la canción
	           				Bitmap smallSongCover = null;
	           				long albumId = cursorSongInformation.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ALBUM_ID);	
	           				// Title, artist and album id are all read before the cursor is closed.
	           				cursorSongInformation.close();
	           				smallSongCover = 
	           					Utils.SongArtworkThumbnailByAlbumID(sInstance, albumId, 128);
	           				//Se actualiza textviews, imagebuttons y listeners de la notificación small				
	           				remoteViewSmall.setTextViewText(R.id.txt_notificacionplaybacksmall_songname, smallNotificationDescripcion);
	           				if(smallSongCover != null) 
	           					remoteViewSmall.setImageViewBitmap(R.id.img_notificacionplaybacksmall_cover, smallSongCover);
	           				else
	           					remoteViewSmall.setImageViewResource(R.id.img_notificacionplaybacksmall_cover, R.drawable.default_cover_album_thumb);
	           				remoteViewSmall.setOnClickPendingIntent(R.id.btn_notificacionplaybacksmall_pause, pendingIntentPlayPause);
	           				remoteViewSmall.setOnClickPendingIntent(R.id.btn_notificacionplaybacksmall_next, pendingIntentNext);
	           				remoteViewSmall.setOnClickPendingIntent(R.id.btn_notificacionplaybacksmall_closeapp, pendingIntentCloseApp);								
	           				//indica qué tipo de notificación es y su respectivo contentview
	           				Notification notification = new Notification();
	           				notification.icon = R.drawable.ic_notification;              		
	           				notification.contentIntent = pendingIntentOpenPlayer;            		
	           				notification.contentView = remoteViewSmall;
	           				//ticker
	           				notification.tickerText = smallNotificationDescripcion;

	           				// bigContentView and priority only exist from Jelly Bean on; older
	           				// devices show just the small layout.
	           				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	           					//Large remote view (default)
	           					RemoteViews remoteViewBig = new RemoteViews(getPackageName(), R.layout.notification_playback_big);	  
	           					remoteViewBig.setImageViewResource(R.id.btn_notificacionplaybackbig_pause, idImageResourcePlayPause);	           					
	           					remoteViewBig.setTextViewText(R.id.txt_notificacionplaybackbig_songname, songName);
	           					remoteViewBig.setTextViewText(R.id.txt_notificacionplaybackbig_artistinfo, getString(R.string.by_cap) +" "+artistName);
	           					if(smallSongCover != null) 
	           						remoteViewBig.setImageViewBitmap(R.id.img_notificacionplaybackbig_cover, smallSongCover);
	           					else
	           						remoteViewBig.setImageViewResource(R.id.img_notificacionplaybackbig_cover, R.drawable.default_cover_album_thumb);
	           					remoteViewBig.setOnClickPendingIntent(R.id.btn_notificacionplaybackbig_pause, pendingIntentPlayPause);
	           					remoteViewBig.setOnClickPendingIntent(R.id.btn_notificacionplaybackbig_next, pendingIntentNext);
	           					remoteViewBig.setOnClickPendingIntent(R.id.btn_notificacionplaybackbig_prev, pendingIntentPrev);
	           					remoteViewBig.setOnClickPendingIntent(R.id.btn_notificacionplaybackbig_closeapp, pendingIntentCloseApp);
	           					notification.bigContentView = remoteViewBig;
	           					notification.priority = Notification.PRIORITY_MAX;
	           				}
	           				// FLAG_NO_CLEAR together with startForeground keeps the notification
	           				// until hideNotification removes it.
	           				notification.flags = Notification.FLAG_NO_CLEAR;
	           				//se muestra la notificación de forma persistente, no pudiéndose eliminar a menos que la app se cierre
	           				// Shown from the main thread, and only while this song still plays: a pause or
	           				// another song may have come while this thread worked.
	           				new Handler(Looper.getMainLooper()).post(new Runnable() {
	           					public void run() {
	           						if(sMusicMachine.isPlaying() && sMusicMachine.currentSongId() == currentSongID)
	           							startForeground(NOTIFICATION_ID, notification);
	           					}
	           				});
	           			}           			
	           		   } else {
	           			cursorSongInformation.close();
	           		   }
	           	    }
           	    };
       	        
       	        Thread notificationThread = new Thread(runShowNotification);
       	        notificationThread.start();
                        
		}
	}
	
	private void hideNotification() {
		// Passing true also removes the notification while leaving the foreground state.
		stopForeground(true);
	}	
	
	public static MusicMachine getMusicMachineInstance() {		
		// Returns null until onCreate has run, even if a machine was created earlier.
		return sInstance == null ? null : sMusicMachine;
	}
	
	public static PlaybackService getInstance() {
		return sInstance;
	}
	
	public static boolean hasInstance() {
		return sInstance != null;
	}
	
	private PendingIntent getPendingIntentOpenPlayer() {
		Intent intentPlayerController = new Intent(getApplicationContext(), PlayerControllerActivity.class);
		PendingIntent pendingIntentPlayerController = PendingIntent.getActivity
			(this, PENDING_INTENT_CODE_OPEN_PLAYER, intentPlayerController, PendingIntent.FLAG_UPDATE_CURRENT, null);
		return pendingIntentPlayerController;		
	}
	
	/**
	 * Each PendingIntent uses its own request code, and FLAG_UPDATE_CURRENT updates the existing
	 * one instead of piling up new ones.
	 */
	private PendingIntent getPendingIntentPlayPause() {
		Intent intentPlayPause = new Intent(getApplicationContext(), PlaybackService.class);
		intentPlayPause.setAction(ACTION_COMMAND_PLAY_PAUSE);
		PendingIntent pendingIntentPlayPause = PendingIntent.getService
				(getApplicationContext(), PENDING_INTENT_CODE_PLAY_PAUSE, intentPlayPause, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntentPlayPause;
	}
	
	private PendingIntent getPendingIntentNext() {
		Intent intentNext = new Intent(getApplicationContext(), PlaybackService.class);
		intentNext.setAction(ACTION_COMMAND_NEXT);
		PendingIntent pendingIntentNext = PendingIntent.getService
				(getApplicationContext(), PENDING_INTENT_CODE_NEXT, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);		
		return pendingIntentNext;
	}
	
	private PendingIntent getPendingIntentPrev() {
		Intent intentPrev = new Intent(getApplicationContext(), PlaybackService.class);
		intentPrev.setAction(ACTION_COMMAND_PREV);
		PendingIntent pendingIntentPrev = PendingIntent.getService
				(getApplicationContext(), PENDING_INTENT_CODE_PREV, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntentPrev;
	}
	
	private PendingIntent getPendingIntentCloseApp() {
		Intent intentCloseApp = new Intent(getApplicationContext(), PlaybackService.class);
		intentCloseApp.setAction(ACTION_COMMAND_CLOSE_APP);
		PendingIntent pendingIntentCloseApp = PendingIntent.getService
				(getApplicationContext(), PENDING_INTENT_CODE_CLOSE_APP, intentCloseApp, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntentCloseApp;
	}
	
	/*
	 *EVENTS 
	 */
	@Override
	public void onSongChangued(long songID) {		
		for(PlaybackActivity activity : sActivities) {
			activity.onSongChangued(songID);
		}
		//por si la notificación estuviera ya establecida
		if(songID > 0 && sMusicMachine != null && sMusicMachine.isPlaying()) {
			showNotification();
		}
		updateAppWidget();
		//guardar el estado cuando se produce un cambio en la lista de reproducción del reproductor
		saveState();
	}	

	@Override
	public void onPause() {
		for(PlaybackActivity activity : sActivities) {
			activity.onPlayerStateChangued(false);
		}
		//se oculta la notificación
		hideNotification();
		updateAppWidget();	
	}

	@Override
	public void onResume() {
		for(PlaybackActivity activity : sActivities) {
			activity.onPlayerStateChangued(true);
		}
		//se muestra la notificación cuando se reinicia una canción
		showNotification();
		updateAppWidget();
	}

	@Override
	public void onError() {
	}

	@Override
	public void onSongAdded(int newQueueSize) {
		//guardar el estado de la lista de reproducción al añadir canciones
		saveState();
		
	}
	
	@Override
	public void onSongsListAdded(int newQueueSize) {
		//guardar el estado de la lista de reproducción al añadir canciones
		saveState();
	}
	
	@Override
	public void onSongRemove(int newQueueSize) {	
		//guardar el estado de la lista de reproducción al borrar canciones
		saveState();
	}

	/*
	 * HandlerThread
	 */
	@Override
	public boolean handleMessage(Message msg) {
		//thread del servicio ejecutándose dentro del servicio
		return true;
	}

	/*
	 * Timeline 
	 */
	@Override
	public void OnProgress(int posicion, int duracion) {
		// Progress is forwarded to every registered activity.
		for(PlaybackActivity activity : sActivities) {
			activity.onProgress(posicion, duracion);
		}	
	}
    
	/*
	 * Widgets
	 */
	public void updateAppWidget() {
		if(sMusicMachine != null) {
			// If the song is not found, the widget shows empty title and artist (" - "), the
			// default cover and the play icon.
			long currentSongID = sMusicMachine.currentSongId();
			
			final String DEFAULT_STRING = "";
			
			int idImageResourcePlayPause = R.drawable.ic_notification_play;
			String songName = DEFAULT_STRING;
			String artistName = DEFAULT_STRING;
			Bitmap smallSongCover = null;
	
			PendingIntent pendingIntentPlayPause = getPendingIntentPlayPause();
			PendingIntent pendingIntentOpenPlayer = getPendingIntentOpenPlayer();
			PendingIntent pendingIntentNext = getPendingIntentNext();
			PendingIntent pendingIntentPrev = getPendingIntentPrev();
			
			Cursor cursorSongInformation = MusicProvider.getSong(sInstance, currentSongID);		
			//si el music provider encuentra la información sobre el song ID especificado
			if(cursorSongInformation.moveToFirst()) {
				songName = cursorSongInformation.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_TITLE);
				artistName = cursorSongInformation.getString(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ARTIST);				
				if(sMusicMachine.isPlaying()) {
					idImageResourcePlayPause = R.drawable.ic_notification_pause;
				}				
				long albumId = cursorSongInformation.getLong(MusicProvider.SONG_QUERY_PROJECTION_POSITION_ALBUM_ID);	
				cursorSongInformation.close();
				
				smallSongCover = 
					Utils.SongArtworkThumbnailByAlbumID(sInstance, albumId, 128);
			} else {
				cursorSongInformation.close();
			}
			
			
			
			// Create an AppWidgetManager instance
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(sInstance.getApplicationContext());
			ComponentName thisWidget = new ComponentName(sInstance.getApplicationContext(), AppWidget.class);	
			// Get all ids
			int[] allAppWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			// With no widgets placed, nothing is updated.
			if(allAppWidgetIds != null && allAppWidgetIds.length > 0) {
					for(int appWidgetId : allAppWidgetIds) {
						// A new RemoteViews is built with every field set, because updateAppWidget
						// replaces the whole layout of the widget.
						RemoteViews views = new RemoteViews(sInstance.getPackageName(), R.layout.app_widget); 
						views.setTextViewText(R.id.appwiget_info, songName+" - "+artistName);
						
						if(smallSongCover != null) 
	           				views.setImageViewBitmap(R.id.appwiget_cover, smallSongCover);
	           			else
	           				views.setImageViewResource(R.id.appwiget_cover, R.drawable.default_cover_album_thumb);
						
						views.setImageViewResource(R.id.appwiget_playpause, idImageResourcePlayPause);
						//Intenths
						views.setOnClickPendingIntent(R.id.appwiget_cover, pendingIntentOpenPlayer);
						views.setOnClickPendingIntent(R.id.appwiget_prev, pendingIntentPrev);
						views.setOnClickPendingIntent(R.id.appwiget_playpause,  pendingIntentPlayPause);
						views.setOnClickPendingIntent(R.id.appwiget_next, pendingIntentNext);
						
						// Tell the AppWidgetManager to perform an update on the current app widget
						appWidgetManager.updateAppWidget(appWidgetId, views);
					}
				}
		}
	}
	
	/*
	 * BROADCAST RECIEVER
	 */
	//pausa la reproducción cuando entra una llamada
	public static class IncomingCallReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Playbackservice", "Incoming");
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				String state = bundle.getString(TelephonyManager.EXTRA_STATE);            	
				// Only the ringing state pauses playback, and nothing happens when no machine
				// exists.
				if(state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
					if(sMusicMachine != null) {
						sMusicMachine.pause();
					}
					
				}
			}
		}
	}

	//escucha cuando se realiza una llamada saliente
	public static class OutcomingCallReciever extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("Playbackservice", "Outcoming");
			// Playback is paused for every broadcast this receiver gets, whatever the extras hold.
			if(sMusicMachine != null) {
				sMusicMachine.pause();
			}						
		}
	}

}
