// Stand-in for the Google Mobile Ads listener (com.google.android.gms.ads.AdListener), which no
// registry here serves. The stand-in ads never show, so it is never called.
package com.google.android.gms.ads;

public class AdListener {

	public void onAdClosed() {
	}
}
