package com.Albelio.hakhu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.Storage;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import hakhu.server.HakhuServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub server once, points the app at it, and plays the parts of Android that
 * Robolectric leaves to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static HakhuServer server;
	private static int seq;
	protected Application app;
	/** What the app's request callbacks threw: AQuery catches it and only logs it. */
	protected final List<Throwable> thrown = new ArrayList<Throwable>();

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = HakhuServer.start(0);
			System.setProperty("hakhu.remote_url", server.baseUrl());
		}
		app = RuntimeEnvironment.getApplication();
		AQUtility.setExceptionHandler((thread, e) -> thrown.add(e));
	}

	@After
	public void clearCroutons() {
		Crouton.cancelAllCroutons();
	}

	/** Hands the ChatServices binder over to bindService, as Android does. */
	protected ChatServices handOverChatService() {
		ChatServices service = Robolectric.buildService(ChatServices.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatServices.class), service.onBind(null));
		return service;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (an AQuery callback has come). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 1500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Runs the main looper until no request is on its way (twice in a row) and every answer has been handled. */
	protected static void answered() {
		int[] quiet = { 0 };
		waitFor("the answers on the way", () -> (quiet[0] = AjaxCallback.getActiveCount() == 0 ? quiet[0] + 1 : 0) > 1);
	}

	protected static String unique(String name) {
		return name + (++seq) + "_" + System.nanoTime() % 100000;
	}

	/** A form post straight to the stub server, for data that a test needs beforehand. */
	protected static String post(String path, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2)
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers a member on the server and returns what the server holds of it. */
	protected static Map<String, Object> member(String name, String gender, String birthday, int province) throws Exception {
		String email = unique(name).toLowerCase() + "@example.com";
		post("user/signup", "email", email, "name", name, "password", "secret", "gender", gender,
				"birthday", birthday, "province", "" + province, "status", name + " status", "detail", name + " detail");
		return server.member(email);
	}

	/** Stores the member as the signed-in user, as LoginActivity does. */
	protected User signIn(Map<String, Object> member) {
		User user = new User();
		user.setId(((Number) member.get("id")).intValue());
		user.setEmail((String) member.get("email"));
		user.setName((String) member.get("name"));
		Storage.getInstatnce(app).setUserInfo(user);
		return user;
	}

	protected static int id(Map<String, Object> member) {
		return ((Number) member.get("id")).intValue();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the Crouton shown in the given view group (Crouton's text view has id 257), or null. */
	protected static String crouton(Activity a, int groupId) {
		TextView t = (TextView) a.findViewById(groupId).findViewById(257);
		return t == null ? null : t.getText().toString();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
