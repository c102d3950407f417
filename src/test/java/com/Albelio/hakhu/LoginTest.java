/*
 * Drives LoginActivity against the test server. A correct sign-in stores the user, starts
 * ChatServices and opens HomeActivity with the login flag set. A wrong password shows the sign-in
 * alert and stores nothing. The forgot-password dialog checks the email format, changes the
 * password on the server, and reports when the server does not answer. The helpers fill in the
 * form or a dialog_input dialog, and read the latest dialog's description.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.LoginActivity;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.ChatServices;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import hakhu.server.HakhuServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestCase {

	/**
	 * Builds a fresh LoginActivity, fills in the email and password fields and clicks sign-in; the
	 * answer comes later, so callers wait for its effects.
	 */
	private LoginActivity signInWith(String email, String pass) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.loginEmail)).setText(email);
		((EditText) login.findViewById(R.id.loginPass)).setText(pass);
		login.findViewById(R.id.btnSignin).performClick();
		return login;
	}

	/** Types into a dialog_input dialog and presses its OK button. */
	private static void answer(Dialog dialog, String value) {
		((EditText) dialog.findViewById(R.id.dialogInput)).setText(value);
		dialog.findViewById(R.id.dialogBtnOk).performClick();
	}

	/**
	 * Reads dialogDescription from the newest dialog's decor view, and fails with a
	 * NullPointerException if no dialog has been shown.
	 */
	private static String latestDialogText() {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogDescription);
	}

	@Test
	public void signInStoresUserStartsChatServiceAndOpensHome() throws Exception {
		Map<String, Object> m = member(unique("Login"), "1", "1990-01-01", 1);
		// The sign-in uses "secret", the same current password ProfileEditTest types for its
		// members.
		LoginActivity login = signInWith((String) m.get("email"), "secret");
		// The activity finishing shows that the sign-in succeeded and it moved on.
		waitFor("the home screen", () -> login.isFinishing());

		User stored = Storage.getInstatnce(app).getUserInfo();
		assertEquals(id(m), stored.getId());
		assertEquals(m.get("email"), stored.getEmail());
		Intent service = shadowOf(app).getNextStartedService();
		// The started service intent is resolved through the package manager, so the check
		// compares the class the intent actually reaches.
		assertEquals(ChatServices.class.getName(), app.getPackageManager().resolveService(service, 0).serviceInfo.name);
		Intent home = next(login);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Utils.LOGIN_STATUS must be true in the intent that opens home.
		assertTrue(home.getBooleanExtra(Utils.LOGIN_STATUS, false));
	}

	@Test
	public void wrongPasswordShowsTheSignInAlert() throws Exception {
		Map<String, Object> m = member(unique("Wrong"), "2", "1990-01-01", 1);
		LoginActivity login = signInWith((String) m.get("email"), "not-the-password");
		String fail = login.getString(R.string.login_alert_signin_fail);
		waitFor("the alert", () -> fail.equals(crouton(login, R.id.loginAlert)));
		assertEquals(null, Storage.getInstatnce(app).getUserInfo());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordSendsANewPasswordAndRefusesAnInvalidEmail() throws Exception {
		Map<String, Object> m = member(unique("Forgot"), "1", "1990-01-01", 1);
		String email = (String) m.get("email");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		login.findViewById(R.id.btnForgotPass).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		// A text field for an email address, so a keyboard comes up for it.
		int type = ((EditText) input.findViewById(R.id.dialogInput)).getInputType();
		// The input type combines the text class with the email-address variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, type);
		answer(input, "not an email");
		// An invalid address keeps the input dialog open and shows the verify-email message in a
		// newer dialog.
		assertTrue(input.isShowing());
		assertEquals(login.getString(R.string.login_dialog_forget_password_verify_email), latestDialogText());

		// The stored password is read first, so the test can show that the reset changed it.
		String before = (String) server.member(email).get("password");
		answer(input, email);
		String success = login.getString(R.string.login_dialog_forget_password_success);
		// The description view is checked for null before its text is read, so a latest dialog
		// without that view only fails this round of the wait.
		waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogDescription) != null
				&& success.equals(latestDialogText()));
		assertFalse(input.isShowing());
		assertNotEquals(before, server.member(email).get("password"));
	}

	@Test
	public void forgotPasswordWithoutAnAnswerFromTheServerSaysSo() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btnForgotPass).performClick();
		// The port is kept so that finally can start a new server on the same port even if the
		// wait fails.
		int port = server.getPort();
		server.stop();
		try {
			answer(ShadowDialog.getLatestDialog(), "nobody@example.com");
			String noAnswer = login.getString(R.string.login_alert_signin_reponse);
			waitFor("the alert", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogDescription) != null
					&& noAnswer.equals(latestDialogText()));
		} finally {
			server = HakhuServer.start(port);
		}
	}
}
