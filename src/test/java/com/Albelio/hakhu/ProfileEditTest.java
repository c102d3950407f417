/*
 * Drives the own-profile edit fragment against the test server. It covers editing the status,
 * adding a photo through the camera and crop flow, making that photo the profile picture and then
 * deleting it, changing the password and its checks, deleting the account, offering an upload when
 * there is no picture, and leaving before the profile answers. Each test starts from ownProfile,
 * which signs in a fresh member and waits until the profile shows that member's name. onServer
 * reads the member's server record to check what was saved.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.LoginActivity;
import com.Albelio.hakhu.Activity.SplashScreenActivity;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ProfileEditTest extends AppTestCase {

	/**
	 * Set by ownProfile; onServer looks the member up by this member's id.
	 */
	private Map<String, Object> me;

	private HomeActivity ownProfile() throws Exception {
		me = member(unique("Own"), "1", "1990-01-01", 2);
		signIn(me);
		handOverChatService();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.setFragment(Utils.FRAGMENT_PROFILE_EDIT, null);
		// Waiting for the name keeps later clicks from running before the profile has loaded.
		waitFor("the own profile", () -> me.get("name").equals(text(home, R.id.profileName)));
		return home;
	}

	private Map<String, Object> onServer() {
		// Returns the server's current map for the member, which is null after the account is
		// deleted, as the deletion test asserts.
		return server.member(id(me));
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return text(dialog().getWindow().getDecorView(), R.id.dialogDescription);
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	/** Taps the photo slot and the popup's row (a negative row counts from the end). */
	private void popup(HomeActivity home, int slot, int row) {
		home.findViewById(slot).performClick();
		ViewGroup rows = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		// A negative row counts from the end: -1 on a popup of 4 rows clicks index 3.
		rows.getChildAt(row < 0 ? rows.getChildCount() + row : row).performClick();
	}

	private static boolean gone(HomeActivity home, int id) {
		return home.findViewById(id).getVisibility() == View.GONE;
	}

	@Test
	public void anEditedStatusIsSaved() throws Exception {
		HomeActivity home = ownProfile();
		home.findViewById(R.id.profileBtnEditStatus).performClick();
		Dialog input = dialog();
		type(input, R.id.dialogInput, "t2 new status");
		input.findViewById(R.id.dialogBtnOk).performClick();
		// The status label changes at once, before anything is saved.
		assertEquals("t2 new status", text(home, R.id.profileStatus));
		home.findViewById(R.id.btnProfileSave).performClick();
		waitFor("the saved status", () -> "t2 new status".equals(onServer().get("status")));
		// After the save a dialog other than the input dialog appears, and its text names the
		// member.
		waitFor("the saved dialog", () -> dialog() != input);
		assertEquals(home.getString(R.string.profile_dialog_alert_update_success, me.get("name")), message());
		// Saving also updates the stored user's status.
		assertEquals("t2 new status", Storage.getInstatnce(app).getUserInfo().getStatus());
	}

	@Test
	public void aNewPhotoFillsASlotBecomesTheProfilePictureAndIsDeleted() throws Exception {
		HomeActivity home = ownProfile();
		ShadowActivity shadow = shadowOf(home);
		popup(home, R.id.profilePhoto1, 0);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 60 by 40 PNG is written to the file named by EXTRA_OUTPUT before the result is
		// delivered, so the app finds an image there.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(ProfileViewTest.png(60, 40));
		}
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		// The crop intent runs in a real CropImage activity, and its result code and intent are
		// handed back to the home activity.
		CropImage cropped = Robolectric.buildActivity(CropImage.class, crop).create().get();
		shadow.receiveResult(crop, shadowOf(cropped).getResultCode(), shadowOf(cropped).getResultIntent());
		// Slot 1 is finished when the server holds photo key 1 and both progress views are gone.
		waitFor("the photo in slot 1", () -> ((Map<?, ?>) onServer().get("photos")).containsKey(1)
				&& gone(home, R.id.userPictureProgressBar1) && gone(home, R.id.profileLoadingLayout));
		Object photo = ((Map<?, ?>) onServer().get("photos")).get(1);

		// Row 0 of an occupied slot's popup makes that photo the profile picture, so the server's
		// thumbnail must then equal it.
		popup(home, R.id.profilePhoto1, 0);
		Dialog changing = dialog();
		waitFor("the new profile picture", () -> !changing.isShowing() && gone(home, R.id.profileLoadingLayout));
		assertEquals(photo, onServer().get("thumbnail"));

		// The last row of the popup deletes the photo after a confirm dialog.
		popup(home, R.id.profilePhoto1, -1);
		Dialog confirm = dialog();
		confirm.findViewById(R.id.dialogBtnOk).performClick();
		// A ProgressDialog can be the latest dialog while the deletion runs, so the wait skips it.
		waitFor("the deleted dialog", () -> dialog() != confirm && !(dialog() instanceof ProgressDialog));
		assertEquals(home.getString(R.string.profile_dialog_photo_delete_alert_success), message());
		assertTrue(((Map<?, ?>) onServer().get("photos")).isEmpty());
	}

	@Test
	public void aChangedPasswordReachesTheServer() throws Exception {
		HomeActivity home = ownProfile();
		home.findViewById(R.id.btnProfileChangePassword).performClick();
		Dialog d = dialog();
		// "secret" is the member's current password.
		type(d, R.id.dialogCHPOldPass, "secret");
		type(d, R.id.dialogCHPNewPass, "t2pass");
		type(d, R.id.dialogCHPNewPassConfirm, "t2pass");
		d.findViewById(R.id.dialogCHPBtnOk).performClick();
		// A successful change signs the user out, and OK on the success dialog opens
		// LoginActivity.
		waitFor("the changed dialog", () -> dialog() != d);
		assertEquals("t2pass", onServer().get("password"));
		assertEquals(home.getString(R.string.profile_dialog_alert_change_password_success), message());
		dialog().findViewById(R.id.dialogBtnOk).performClick();
		assertFalse(Storage.getInstatnce(app).isSigned());
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void passwordChecksRefuseMissingShortOrUnconfirmedAndAWrongCurrentOne() throws Exception {
		HomeActivity home = ownProfile();
		home.findViewById(R.id.btnProfileChangePassword).performClick();
		Dialog d = dialog();
		// Each row holds the current, new and confirm passwords and the expected warning: an empty
		// current password, an empty new one, a three-letter new one, a mismatched confirm, and a
		// wrong current password, whose warning is checked against literal text instead of a
		// string resource.
		String[][] cases = { { "", "t2pass", "t2pass", home.getString(R.string.profile_dialog_alert_old_password) },
				{ "secret", "", "", home.getString(R.string.profile_dialog_alert_new_password) },
				{ "secret", "abc", "abc", home.getString(R.string.register_user_alert_user_pass) },
				{ "secret", "t2pass", "t2pasz", home.getString(R.string.profile_dialog_alert_new_password_confirm) },
				{ "wrong", "t2pass", "t2pass", "The current password is wrong." } };
		for (String[] c : cases) {
			type(d, R.id.dialogCHPOldPass, c[0]);
			type(d, R.id.dialogCHPNewPass, c[1]);
			type(d, R.id.dialogCHPNewPassConfirm, c[2]);
			d.findViewById(R.id.dialogCHPBtnOk).performClick();
			// The dialog stays open between cases, and each wait reads its warning view.
			waitFor(c[3], () -> c[3].equals(text(d.getWindow().getDecorView(), R.id.dialogCHPTextWarn)));
		}
		// After all five refusals the server still has the original password.
		assertEquals("secret", onServer().get("password"));
		assertTrue(d.isShowing());
	}

	@Test
	public void aDeletedAccountIsGoneAndTheAppStartsAgain() throws Exception {
		HomeActivity home = ownProfile();
		home.findViewById(R.id.btnProfileDeleteAc).performClick();
		Dialog confirm = dialog();
		confirm.findViewById(R.id.dialogBtnOk).performClick();
		waitFor("the deleted dialog", () -> dialog() != confirm && !(dialog() instanceof ProgressDialog));
		assertEquals(home.getString(R.string.profile_dialog_delete_my_account_success), message());
		// After deletion the server has no record of the member, and the stored user is cleared.
		assertNull(onServer());
		assertFalse(Storage.getInstatnce(app).isSigned());
		dialog().findViewById(R.id.dialogBtnOk).performClick();
		// OK on the final dialog restarts the app at SplashScreenActivity.
		assertEquals(SplashScreenActivity.class.getName(), next(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void theProfilePictureWithoutAPictureOffersAnUpload() throws Exception {
		HomeActivity home = ownProfile();
		popup(home, R.id.profileImage, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void leavingBeforeTheProfileAnswersIsHarmless() throws Exception {
		HomeActivity home = ownProfile();
		// Setting the same fragment again and then pressing back leaves the profile while its
		// requests are still outstanding.
		home.setFragment(Utils.FRAGMENT_PROFILE_EDIT, null);
		home.onBackPressed();
		answered();
		assertEquals(Collections.emptyList(), thrown);
	}
}
