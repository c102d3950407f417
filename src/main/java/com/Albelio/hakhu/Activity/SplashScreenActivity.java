package com.Albelio.hakhu.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.Albelio.hakhu.utility.Ads;
import com.Albelio.hakhuv2.R;
import com.google.android.gms.ads.AdListener;

public class SplashScreenActivity extends Activity{
	Ads ads;
	/**
	 * Delay in milliseconds before the interstitial is shown or skipped.
	 */
	int delay = 2500; 
	Handler myHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		// start ads interstitial 
		ads = new Ads(this);
		ads.interstitialrAds();
		// When the interstitial is shown, closing it is the only way into the app.
		ads.intAd.setAdListener(new AdListener(){
	        	
	        	@Override
	        	public void onAdClosed() {
	        		// go into app
	        		intoApp();
	        	}
	    });
	
		// wait before displaying ads
		 // After the delay the ad is shown if loaded, otherwise the app opens directly. Either way
		 // the splash lasts at least 2.5 seconds.
		 myHandler.postDelayed(new Runnable() {
		 
		 @Override
		 public void run() {
			 // if ads not loaded, go into app
             if(ads.intAd.isLoaded()){
             	ads.intAd.show();
             } else {
             	intoApp();
             }
		 
		 }
		 }, delay);
	}
	
	@Override
	protected void onDestroy() {
		// Left with Back during the delay, the splash neither shows the ad nor opens the app.
		myHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Finishes the splash so Back from home does not return to it.
	 */
	public void intoApp(){
		startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
	}

}
