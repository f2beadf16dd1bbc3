package com.selvivik.damusicplayer;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

/**
 * Cursor adapter whose rows carry an overflow button. Subclasses report its clicks to
 * onOverflowClickListener.
 */
public abstract class OverflowListAdapter extends CursorAdapter {

	protected OnOverflowClickListener onOverflowClickListener;

	public OverflowListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	public void setOnOverflowClickListener(OnOverflowClickListener onOverflowClickListener) {
		this.onOverflowClickListener = onOverflowClickListener;
	}
}
