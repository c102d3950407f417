/*
 * Starts the app as its launcher would and prints the screen it reached. The chat service is bound
 * first, then the splash screen runs. Its started intent opens HomeActivity, and the code waits
 * until both member lists show a count or an alert. The server address, screen name, texts and
 * member names are printed.
 */
package com.Albelio.hakhu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.SplashScreenActivity;
import com.Albelio.hakhuv2.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app as its launcher would under Robolectric and prints the
 * screen it reached. It uses the server that -Dhakhu.remote_url names, else a fresh stub server.
 */
public class AppStart extends AppTestCase {

	@Before
	@Override
	public void startServer() throws Exception {
		// With the property set, the base setup is skipped entirely, so no stub server starts and
		// no AQuery exception handler is set.
		if (System.getProperty("hakhu.remote_url") == null)
			super.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void start() {
		// Must come before the activities, so their bindService finds the service.
		handOverChatService();
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Advances the main looper 2.5 s so anything the splash screen posted within that time
		// runs before its started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent intent = next(splash);
		final Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		waitFor("the member lists", () -> shown(home, R.id.homeNumberNewUser, R.id.homeListNewUserAlert)
				&& shown(home, R.id.homeNumberAllUser, R.id.homeListUserAlert));
		System.out.println("App server: " + System.getProperty("hakhu.remote_url"));
		System.out.println("Screen: " + home.getClass().getSimpleName());
		System.out.println("Newest members: " + text(home, R.id.homeNumberNewUser) + " " + text(home, R.id.homeListNewUserAlert)
				+ names(home, R.id.homeListNewUser));
		System.out.println("All members: " + text(home, R.id.homeNumberAllUser) + " " + text(home, R.id.homeListUserAlert)
				+ names(home, R.id.homeListUser));
	}

	private static boolean shown(Activity a, int number, int alert) {
		// A list counts as shown once its number or its alert has text.
		return !text(a, number).isEmpty() || !text(a, alert).isEmpty();
	}

	private static String names(Activity a, int list) {
		android.widget.AdapterView<?> v = (android.widget.AdapterView<?>) a.findViewById(list);
		StringBuilder s = new StringBuilder();
		// Items are read as User; a null or empty adapter gives an empty string, with no brackets.
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++)
			s.append(i == 0 ? " [" : ", ").append(((com.Albelio.hakhu.items.User) v.getAdapter().getItem(i)).getName());
		return s.length() == 0 ? "" : s.append(']').toString();
	}
}
