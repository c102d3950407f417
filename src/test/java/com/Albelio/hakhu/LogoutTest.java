/*
 * Checks signing out from the own profile, and what a signed-out user meets on the home screen.
 * Signing out clears the stored user, stops ChatServices and opens LoginActivity. While signed
 * out, each destination tried shows the sign-in dialog and leaves the shown fragment unchanged.
 * The action-bar and fragment helpers come from NavigationTest.
 */
package com.Albelio.hakhu;

import static com.Albelio.hakhu.NavigationTest.action;
import static com.Albelio.hakhu.NavigationTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.LoginActivity;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LogoutTest extends AppTestCase {

	/** The latest Utils.dialogMessage dialog, checked to say the given string. */
	static Dialog dialog(HomeActivity home, int body) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Reads the description under the window's content view and fails the test if it differs
		// from the expected string.
		assertEquals(home.getString(body), text(d.findViewById(android.R.id.content), R.id.dialogDescription));
		return d;
	}

	@Test
	public void logoutClearsUserStopsServiceAndOpensLogin() throws Exception {
		signIn(member(unique("Out"), "2", "1992-02-02", 5));
		handOverChatService();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		action(home, NavigationTest.PROFILE).performClick();
		// The profile stores the user again when it has loaded: sign out after that.
		waitFor("own profile", () -> !text(home, R.id.profileName).isEmpty());
		shown(home).getView().findViewById(R.id.btnProfileLogout).performClick();
		dialog(home, R.string.home_dialog_logout).findViewById(R.id.dialogBtnOk).performClick();
		// Idling lets the logout steps run before the stored user, the stopped service and the
		// next activity are checked.
		idle();
		assertFalse(Storage.getInstatnce(app).isSigned());
		assertEquals(ChatServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void signedOutUserIsAskedToSignInAndStaysHome() {
		// Clearing the stored user makes the activity start signed out.
		Storage.getInstatnce(app).clearUser();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		Fragment start = shown(home);
		// Three action-bar buttons and a direct setFragment call for the chat screen are tried in
		// turn.
		Runnable[] tries = {() -> action(home, NavigationTest.GROUP_CHAT).performClick(),
				() -> action(home, NavigationTest.CHAT_USER).performClick(),
				() -> home.setFragment(Utils.FRAGMENT_CHAT, null),
				() -> action(home, NavigationTest.PROFILE).performClick()};
		Dialog d = null;
		for (Runnable t : tries) {
			// Each try must raise a new dialog; comparing it with the dialog seen before catches a
			// try that shows nothing and leaves the old dialog as the latest.
			Dialog before = ShadowDialog.getLatestDialog();
			t.run();
			idle();
			d = dialog(home, R.string.home_dialog_login);
			assertTrue(d != before && d.isShowing());
			assertSame(start, shown(home));
		}
		// OK is pressed only on the last dialog, and it must lead to LoginActivity.
		d.findViewById(R.id.dialogBtnOk).performClick();
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
	}
}
