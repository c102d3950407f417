/*
 * Shows the manual layout with a banner ad and an action bar whose home action finishes the
 * screen. Both are looked up in the layout, so they are set up after setContentView.
 */
package com.Albelio.hakhu.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ManualActivity extends Activity{
	
	private AQuery aq;
	private ActionBarCompat ac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual);
		initAdmobBanner();
		aq = new AQuery(this);
	
		initActionBar();
	}
	private void initActionBar() {
		ac = (ActionBarCompat) findViewById(R.id.actionbar);
		// The home action takes a string resource and a null second argument. Its click only
		// finishes this activity, which returns to whatever screen opened it.
		ac.setHomeAction(R.string.action_bar_other_left_menu, null, 
            new ActionBarCompat.Action() {
                @Override
                public void onActionClick(View v) {
                	finish();
                }
            });
	}

	
	private void initAdmobBanner(){
        // Build the ad request and load it into the banner
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
       
		AdView adView =  (AdView) findViewById(R.id.admobBanner);
	    adView.loadAd(adRequest);
	  
	}
}
