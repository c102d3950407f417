/*
 * Checks app start: the splash screen hands over to HomeActivity after its delay, and a member
 * stored by an earlier sign-in gets ChatServices started when the application is created.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.SplashScreenActivity;
import com.Albelio.hakhu.utility.ChatServices;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

public class SplashScreenTest extends AppTestCase {

	@Test
	public void splashGoesOnIntoHomePastTheInterstitial() {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// Advancing the main looper 2.5 seconds runs the splash's delayed step; the next activity
		// must be HomeActivity, and the splash must finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent home = next(splash.get());
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void aStoredMemberHasTheChatServiceStartedWithTheApp() throws Exception {
		signIn(member(unique("Stored"), "1", "1990-01-01", 1));
		// The process starts again with the member stored.
		app.onCreate();
		Intent service = shadowOf(app).getNextStartedService();
		// The started intent is resolved through the package manager, so the check names the
		// service class whether or not the intent names it directly.
		assertEquals(ChatServices.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
	}
}
