package com.selvivik.damusicplayer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Home-screen widget. PlaybackService fills it whenever its song or player state changes; an
 * update asked for while there is no service starts one.
 */
public class AppWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (PlaybackService.hasInstance()) {
			PlaybackService.getInstance().updateAppWidget();
		} else {
			context.startService(new Intent(context, PlaybackService.class));
		}
	}
}
