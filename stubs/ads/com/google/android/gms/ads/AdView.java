/*
 * Stand-in for the ad network's banner view (com.google.android.gms.ads.AdView). There is no ad
 * network on this machine, so every load ends without an ad: the listener set on the view hears
 * onAdFailedToLoad with the no-fill code.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/** The ad network's error code for a request that got no ad. */
	private static final int NO_FILL = 3;

	private AdListener mAdListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	/** Reports the result later on the view's thread, as the network answers after the call. */
	public void loadAd(AdRequest adRequest) {
		post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onAdFailedToLoad(NO_FILL);
				}
			}
		});
	}
}
