// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView), which no
// registry here serves. It is an empty view: loading requests nothing and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Does nothing: no network, no ad.
	 */
	public void loadAd(AdRequest adRequest) {
	}
}
