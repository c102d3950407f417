/*
 * Drives registration, from the agreement screen through RegisterActivity, against the test
 * server. The helpers act as a user would: pick opens the picture chooser and returns the crop
 * request, picture makes a PNG, runs it through CropImage and waits for its upload, and type,
 * choose and birthday fill in fields through their dialogs. submit clicks submit and returns the
 * alert shown at once. The tests cover a full registration, the order in which the form checks its
 * fields, a picked file that is not a picture, and a camera capture that survives recreation of
 * the screen.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.Albelio.hakhu.Activity.AgreementActivity;
import com.Albelio.hakhu.Activity.RegisterActivity;
import com.Albelio.hakhuv2.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTestCase {

	@Test
	public void acceptingTheAgreementOpensRegistration() {
		// Accepting the agreement starts RegisterActivity and finishes the agreement screen.
		AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
		agreement.findViewById(R.id.btnAgreementOk).performClick();
		assertEquals(RegisterActivity.class.getName(), next(agreement).getComponent().getClassName());
		assertTrue(agreement.isFinishing());
	}

	private RegisterActivity open() {
		// The permission is granted before setup, so setup runs with READ_PHONE_STATE already
		// held.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	/** Picks the file from the gallery and returns the crop screen's request. */
	private static IntentForResult pick(RegisterActivity r, File file) {
		r.findViewById(R.id.userPicture).performClick();
		// Item 1 of the picture chooser is the gallery, whose request must be ACTION_PICK; item 0
		// is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answering the pick with a file Uri makes the screen start the crop at once, with the
		// file's absolute path as image-path.
		shadowOf(r).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

		IntentForResult crop = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(file.getAbsolutePath(), crop.intent.getStringExtra("image-path"));
		return crop;
	}

	/** Picks a picture the test made from the gallery, crops it and waits for its upload. */
	private void picture(RegisterActivity r) throws Exception {
		// The picked picture is a 90 by 60 blue PNG in app storage, named uniquely on each call.
		File png = new File(app.getFilesDir(), unique("pick") + ".png");
		Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		IntentForResult crop = pick(r, png);
		// CropImage is only created, not resumed. Its result must already be RESULT_OK, and that
		// result intent is handed back to the form as the crop's answer.
		CropImage cropped = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropped).getResultCode());
		shadowOf(r).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropped).getResultIntent());
		View progress = r.findViewById(R.id.userPictureProgressBar);
		// The picture's progress bar hides when the upload ends, and that is what waitFor polls.
		waitFor("the upload", () -> progress.getVisibility() == View.GONE);
	}

	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Clicks the field and picks the given item of the list dialog it opens.
	 */
	private static void choose(Activity a, int id, int item) {
		a.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * The month is zero-based as in DatePickerDialog, so (1990, 4, 12) is the 12th of May; idle
	 * lets the date reach the field.
	 */
	private static void birthday(Activity a, int year, int month, int day) {
		a.findViewById(R.id.userBirthDay).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Submits and returns the alert it shows at once (a check of the form). */
	private static String submit(Activity a) {
		// Croutons from earlier submits are cancelled first, so the one read back is the one this
		// click shows.
		Crouton.cancelAllCroutons();
		a.findViewById(R.id.btnRegisterSubmit).performClick();
		idle();
		return crouton(a, R.id.register_layout_parent_scroll);
	}

	@Test
	public void registersWithPictureContactAndAllFields() throws Exception {
		RegisterActivity r = open();
		picture(r);
		String name = unique("Newcomer");
		String email = name.toLowerCase() + "@example.com";
		type(r, R.id.userName, name);
		// Sex item 1 is stored as gender "2" and city item 3 as province 4, as the assertions
		// below check.
		choose(r, R.id.userSex, 1);
		type(r, R.id.userEmail, email);
		birthday(r, 1990, 4, 12);
		type(r, R.id.userPassword, "pass1234");
		type(r, R.id.userRePassword, "pass1234");
		choose(r, R.id.userCity, 3);
		type(r, R.id.userStatus, "Hello there");
		// The line contact row is found by its icon tag; its dialog takes the id, and OK stores
		// it.
		r.findViewById(R.id.userContactPanel).findViewWithTag(R.drawable.contact_line).performClick();
		Dialog contact = ShadowDialog.getLatestDialog();
		((EditText) contact.findViewById(R.id.dialogInput)).setText("line-" + name);
		contact.findViewById(R.id.dialogBtnOk).performClick();

		// This submit passes every check; the welcome dialog, with the name filled into the
		// success string, shows once the server has accepted it.
		r.findViewById(R.id.btnRegisterSubmit).performClick();
		String welcome = r.getString(R.string.register_user_alert_regist_success, name);
		waitFor("the success dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogDescription) != null
				&& welcome.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogDescription)));

		// The server record is found by the email that was entered.
		Map<String, Object> m = server.member(email);
		assertEquals(name, m.get("name"));
		assertEquals("2", m.get("gender"));
		assertEquals("1990-05-12", m.get("birthday"));
		assertEquals(4, m.get("province"));
		assertEquals("pass1234", m.get("password"));
		assertEquals("line-" + name, ((Map<?, ?>) m.get("contacts")).get("line"));
		// The 90x60 picture went through CropImage at the 3:3 ratio the form asks for.
		byte[] image = server.image(((Number) m.get("thumbnail")).intValue());
		Bitmap uploaded = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(60, uploaded.getWidth());
		assertEquals(60, uploaded.getHeight());
	}

	@Test
	public void checksTheFormInOrderAndShowsTheServersRefusal() throws Exception {
		RegisterActivity r = open();
		// The current year anchors the birthday limits: 17 and 81 years back are refused, while
		// the last day of the year 18 years back passes.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Each submit shows one alert, for the first failing field, in this order: picture, name,
		// sex, email, birthday, password, repeated password, city, status.
		assertEquals(r.getString(R.string.register_user_alert_upload_no_picture), submit(r));
		picture(r);
		assertEquals(r.getString(R.string.register_user_alert_user_name), submit(r));
		// A one-letter name is refused and a two-letter name passes.
		type(r, R.id.userName, "J");
		assertEquals(r.getString(R.string.register_user_alert_user_name), submit(r));
		type(r, R.id.userName, "Jo");
		assertEquals(r.getString(R.string.register_user_alert_user_sex), submit(r));
		choose(r, R.id.userSex, 0);
		// jo@example is refused as an email.
		type(r, R.id.userEmail, "jo@example");
		assertEquals(r.getString(R.string.register_user_alert_user_email), submit(r));
		// An email that is already taken passes the form's checks; only the server refuses it, at
		// the end.
		type(r, R.id.userEmail, (String) member(unique("Taken"), "1", "1990-01-01", 1).get("email"));
		assertEquals(r.getString(R.string.register_user_alert_user_birthday), submit(r));
		birthday(r, year - 17, 0, 1);
		assertEquals(r.getString(R.string.register_user_alert_user_birthday), submit(r));
		birthday(r, year - 81, 0, 1);
		assertEquals(r.getString(R.string.register_user_alert_user_birthday), submit(r));
		// Month 11 is December.
		birthday(r, year - 18, 11, 31);
		assertEquals(r.getString(R.string.register_user_alert_user_pass), submit(r));
		// A three-character password is refused and a four-character one passes; the repeated
		// password must then match it.
		type(r, R.id.userPassword, "abc");
		type(r, R.id.userRePassword, "abc");
		assertEquals(r.getString(R.string.register_user_alert_user_pass), submit(r));
		type(r, R.id.userPassword, "abcd");
		assertEquals(r.getString(R.string.register_user_alert_user_repass), submit(r));
		type(r, R.id.userRePassword, "abcd");
		assertEquals(r.getString(R.string.register_user_alert_user_city), submit(r));
		choose(r, R.id.userCity, 0);
		// A status of spaces only is refused.
		type(r, R.id.userStatus, "  ");
		assertEquals(r.getString(R.string.register_user_alert_user_status), submit(r));
		type(r, R.id.userStatus, "Hi");
		submit(r);
		// The form is now valid, so the request goes out and the server's refusal text shows as a
		// crouton.
		waitFor("the server's refusal", () -> "This email is already registered.".equals(crouton(r, R.id.register_layout_parent_scroll)));
	}

	@Test
	public void aPickedFileThatIsNoPictureStaysAndIsRefused() throws Exception {
		RegisterActivity r = open();
		File notAPicture = new File(app.getFilesDir(), unique("note") + ".png");
		try (FileOutputStream out = new FileOutputStream(notAPicture)) {
			out.write("no picture".getBytes("UTF-8"));
		}
		// As on a device, a file that is no picture decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// The crop screen gives back no cropped file, so the picked one is resized instead.
		shadowOf(r).receiveResult(pick(r, notAPicture).intent, Activity.RESULT_OK, new Intent());
		idle();
		// The picked file must not be deleted.
		assertTrue(notAPicture.exists());
		assertEquals(r.getString(R.string.register_user_alert_upload_picture), crouton(r, R.id.register_layout_parent_scroll));
	}

	@Test
	public void theCameraPictureReachesTheCropAfterTheScreenIsRecreated() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A controller is kept so that the screen can be recreated mid-capture.
		ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
		screen.get().findViewById(R.id.userPicture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
		// The camera is told to write to this Uri. After recreate and an empty camera result, the
		// new activity must still crop that same path.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		screen.recreate();
		shadowOf(screen.get()).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
		IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
		assertEquals(output.getPath(), crop.intent.getStringExtra("image-path"));
	}
}
