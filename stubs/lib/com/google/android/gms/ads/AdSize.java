// Stand-in for the Google Mobile Ads banner size (com.google.android.gms.ads.AdSize), which no
// registry here serves. Only the size the code names exists.
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}
