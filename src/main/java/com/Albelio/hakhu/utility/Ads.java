/*
 * Builds one ad request when constructed and uses it to load an interstitial ad whose unit id
 * comes from a string resource. The constructor casts the context to Activity, so it needs an
 * Activity.
 */
package com.Albelio.hakhu.utility;

import android.app.Activity;
import android.content.Context;

import com.Albelio.hakhuv2.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {
	Context context;
	Activity activity;
	public InterstitialAd intAd;
	AdRequest.Builder adBuilder;
	AdRequest adRequest;
	AdView adView;
	
	public Ads(Context ctx){
		this.context = ctx;
		this.activity = (Activity)this.context;
		adBuilder = new AdRequest.Builder();
		adRequest = adBuilder.build();
	}
	
	public void interstitialrAds(){
		String admob_intersitial_ad_id = context.getResources().getString(R.string.admob_intersitial_ad_id);
		// intAd stays null until this method runs.
		intAd = new InterstitialAd(context.getApplicationContext());
		intAd.setAdUnitId(admob_intersitial_ad_id);
		intAd.loadAd(adRequest);
	}
	
}
