/*
 * Shows an about screen with a banner ad, a version line built from the app name and the installed
 * version name, and an action bar whose home action closes the screen. onCreate sets the layout
 * first because the ad view, the version text and the action bar are all looked up in it.
 */
package com.Albelio.hakhu.Activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutActivity extends Activity{
	
	private AQuery aq;
	private ActionBarCompat ac;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initAdmobBanner();
		aq = new AQuery(this);
		// The about_version string takes two arguments, the app name first and then the version
		// name, so the version part is empty when the lookup fails.
		aq.id(R.id.about_txt_version).text(getResources().getString(R.string.about_version,getResources().getString(R.string.app_name),getVersionName()));
		initActionBar();
	}
	private void initActionBar() {
		ac = (ActionBarCompat) findViewById(R.id.actionbar);
		ac.setHomeAction(R.string.action_bar_other_left_menu, null, 
            new ActionBarCompat.Action() {
                @Override
                public void onActionClick(View v) {
                	finish();
                }
            });
	}

	private String getVersionName() {
	    String version = "";
	    try {
	       PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	       version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e1) {
	       // If the package manager cannot find this app's own package, the error is logged and
	       // the version stays empty instead of the screen failing.
	       Log.e(this.getClass().getSimpleName(), "Name not found", e1);
	    }
	    return version;
	 }
	private void initAdmobBanner(){
        // Build the ad request and load it into the banner
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
       
		AdView adView =  (AdView) findViewById(R.id.admobBanner);
	    adView.loadAd(adRequest);
	  
	}
}
