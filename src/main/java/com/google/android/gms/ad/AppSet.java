/*
 * Randomly decides whether to show a banner ad in the given activity; when it does, it empties a
 * container layout in that activity, adds a new full-width ad view and requests an ad for it.
 */
package com.google.android.gms.ad;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.Albelio.hakhuv2.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class AppSet {

    public static void view(Activity myActivity) {

        Random random = new Random();
        // nextInt(9) yields 0 to 8, and the even values 0, 2, 4, 6 and 8 show the ad, so about 5
        // calls in 9 do.
        int result = random.nextInt(9);

        if ((result % 2) == 0)
        {  //displays the banner ad

            LinearLayout ll = (LinearLayout) myActivity.findViewById(R.dimen.com_facebook_usersettingsfragment_profile_picture_height);
            // Emptying the container first keeps repeated calls from stacking several ad views in
            // it.
            ll.removeAllViews();
            AdView adView = new AdView(myActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            adView.setLayoutParams(params);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            ll.addView(adView);
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            // The request carries no extra options and is sent only after the view has been added
            // to the container.
            adView.loadAd(adRequest);
            Log.d("random", "result " + result);


        }
    }
}
