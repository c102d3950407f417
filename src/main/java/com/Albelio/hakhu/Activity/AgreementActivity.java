/*
 * Shows the agreement text with agree and disagree buttons under a titled action bar and a banner
 * ad. Agreeing opens registration and closes this screen, while disagreeing closes it and ends the
 * process. initUI uses the AQuery made in onCreate, so it must run after that line.
 */
package com.Albelio.hakhu.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.Albelio.hakhu.ui.ActionBarCompat;
import com.Albelio.hakhuv2.R;
import com.androidquery.AQuery;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class AgreementActivity extends Activity{
	private ActionBarCompat ac;
	private AQuery aq;
	
	private View.OnClickListener clickDisAgree = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AgreementActivity.this.finish();
            // System.exit(0) ends the whole app process, not just this screen.
            System.exit(0);
		}
	};
	private View.OnClickListener clichAgree = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// goto Register Here
			Intent i = new Intent(AgreementActivity.this,RegisterActivity.class);
			startActivity(i);
			// Finishing here keeps the agreement off the back stack, so Back from registration
			// does not return to it.
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		initActionBar();
		initAdmobBanner();
		aq = new AQuery(this);
		initUI();
	}
	  private void initActionBar() {
	    ac = (ActionBarCompat) findViewById(R.id.actionbar);
	    ac.setHomeTitleResId(R.string.agreement_header);
	    // getDimension gives the size in pixels as a float, which is cut to an int for the title.
	    ac.setHomeTitleSize((int)getResources().getDimension(R.dimen.font_xlarge));
	   
	  }

	  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initUI(){
		  aq.id(R.id.btnAgreementOk).clicked(clichAgree);
		  aq.id(R.id.btnAgreementCancel).clicked(clickDisAgree);
		  // setTextLocale exists only from API 17, so older devices skip setting the Thai locale
		  // on the agreement text.
		  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		  {
			  aq.id(R.id.agreementContent).getTextView().setTextLocale(new Locale("th","TH"));
		  }
	  }
	  private void initAdmobBanner(){
	        // Build the ad request and load it into the banner
	        AdRequest.Builder adBuilder = new AdRequest.Builder();
	        AdRequest adRequest = adBuilder.build();
	       
			AdView adView =  (AdView) findViewById(R.id.admobBanner);
		    adView.loadAd(adRequest);
		  
		}
}
