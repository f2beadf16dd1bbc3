/*
 * Callback receiving the clicked view, its list position and id.
 */
package com.selvivik.damusicplayer;

import android.view.View;

public interface OnOverflowClickListener {
    public void OnOverflowClick(View v,int position,long id);
}
