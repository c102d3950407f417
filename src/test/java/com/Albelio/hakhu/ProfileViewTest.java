/*
 * Drives another member's profile screen end to end against the test server. A member is created
 * with a line contact and three uploaded pictures, then a second member signs in and HomeActivity
 * is told to show the first one's profile. The tests read the shown fields, open the contact and
 * the photo viewer, send a report through its two-step dialog, switch to the private chat, and
 * leave the screen before the server answers. The field target holds the viewed member's server
 * record, so any test that reads it must call profileOfAMember first.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.PhotoActivity;
import com.Albelio.hakhu.Fragment.PrivateChatFragment;
import com.Albelio.hakhu.Fragment.ProfileViewFragment;
import com.Albelio.hakhu.items.Thumbnails;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Storage;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileViewTest extends AppTestCase {

	/**
	 * Returns the PNG bytes, at full quality, of a width by height bitmap filled with one opaque
	 * colour.
	 */
	static byte[] png(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A multipart post to user/upload (action=upload) that puts the picture in the member's next free slot; returns its id. */
	static int upload(int memberId, byte[] picture) throws Exception {
		// The boundary b takes the current nanosecond time so it is unlikely to occur in the
		// picture bytes; part opens each form field, and the field's name and body are appended to
		// it.
		String b = "t2" + System.nanoTime(), part = "--" + b + "\r\nContent-Disposition: form-data; name=";
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/upload").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			// Three fields go out in order: action=upload, id=memberId, and the file field, whose
			// headers end with the blank line after which the raw picture bytes follow.
			out.write((part + "\"action\"\r\n\r\nupload\r\n" + part + "\"id\"\r\n\r\n" + memberId + "\r\n" + part
					+ "\"upload_file\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(picture);
			// The closing boundary carries the trailing two dashes that end the multipart body.
			out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		}
		// Reading the response sends the request; the reply is parsed as JSON and its id field is
		// returned. An error status makes getInputStream throw, which fails the calling test.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("id");
	}

	/**
	 * The viewed member as member() created it; tests read its id, name, status and detail.
	 */
	private Map<String, Object> target;

	/** A member with a contact, three photos and no profile picture, viewed by a signed-in member. */
	private HomeActivity profileOfAMember() throws Exception {
		// Sex "2" and city 3 are read back later as Female and as the city at index 2 of the
		// county array.
		target = member(unique("Viewed"), "2", "1990-04-01", 3);
		post("user/profile", "user_id", "" + id(target), "line", "t2-line-id");
		// The three uploads fill slots in turn; the photo check clicks slot 2 and compares it with
		// slots.get(2).
		upload(id(target), png(40, 40));
		upload(id(target), png(30, 30));
		upload(id(target), png(20, 20));
		signIn(member(unique("Viewer"), "1", "1988-01-01", 1));
		// The activity is built after sign-in and the chat service handover, so HomeActivity
		// starts with a signed-in member.
		handOverChatService();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Only the id is set on the User passed in, so the rest of the profile must come from the
		// server; waitFor checks this through the shown name.
		User shown = new User();
		shown.setId(id(target));
		Bundle b = new Bundle();
		b.putSerializable(HomeActivity.ANOTHER_PROFILE, shown);
		home.setFragment(Utils.FRAGMENT_PROFILE_VIEW, b);
		waitFor("the profile", () -> target.get("name").equals(text(home, R.id.profileName)));
		return home;
	}

	/**
	 * Depth-first search of v and its descendants for a view whose tag equals tag, checking v
	 * first and then its children from last to first; tag must not be null. For a plain View the
	 * loop starts at -1 and never runs, and null means no match anywhere.
	 */
	private static View withTag(View v, Object tag) {
		if (tag.equals(v.getTag()))
			return v;
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View found = withTag(((ViewGroup) v).getChildAt(i), tag);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The most recent dialog Robolectric recorded, so after a click that opens a dialog this
	 * returns the new one.
	 */
	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheMembersDetailsContactsAndPhotos() throws Exception {
		HomeActivity home = profileOfAMember();
		assertEquals(target.get("status"), text(home, R.id.profileStatus));
		assertEquals("Female", text(home, R.id.profileSex));
		assertEquals(home.getResources().getStringArray(R.array.register_county_array)[2], text(home, R.id.profileCity));
		assertEquals(target.get("detail"), text(home, R.id.profileDescription));
		// One viewer: the member signed in for this test.
		assertEquals("1 viewers", text(home, R.id.profileView));

		View panel = home.findViewById(R.id.userContactPanel);
		// Contact rows are tagged with their icon resource; no facebook contact was set, so no row
		// carries that tag, while the line row set in profileOfAMember does.
		assertNull(withTag(panel, R.drawable.contact_facebook));
		View line = withTag(panel, R.drawable.contact_line);
		// The first child of the row's button panel must have been drawn from the active radio
		// drawable.
		View radio = ((ViewGroup) line.findViewById(R.id.contactBtnParnel)).getChildAt(0);
		assertEquals(R.drawable.ic_register_radio_bt_active, shadowOf(radio.getBackground()).getCreatedFromResId());
		line.performClick();
		assertEquals("t2-line-id", text(dialog().getWindow().getDecorView(), R.id.dialogDescription));

		// Photo slot 2 opens PhotoActivity with CURRENT_PHOTO 2 and the photos mapped by slot; a
		// slot's URL is the server's image path for the stored image id plus ?v=1.
		home.findViewById(R.id.profilePhoto2).performClick();
		Intent photo = next(home);
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(2, photo.getIntExtra(ProfileViewFragment.CURRENT_PHOTO, -1));
		@SuppressWarnings("unchecked")
		HashMap<Integer, Thumbnails> photos = (HashMap<Integer, Thumbnails>) photo.getSerializableExtra(ProfileViewFragment.PHOTOS);
		String second = photos.get(2).getFileImage();
		Map<?, ?> slots = (Map<?, ?>) server.member(id(target)).get("photos");
		assertEquals(server.baseUrl() + "image/" + slots.get(2) + "?v=1", second);
		ActivityController<PhotoActivity> viewer = Robolectric.buildActivity(PhotoActivity.class, photo).setup();
		ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.photoPager);
		// Slots count from 1 and pages from 0, so slot 2 is page 1.
		assertEquals(1, pager.getCurrentItem());
		// getItem builds the page fragment, whose LINK_PHOTO argument must equal the URL of slot
		// 2.
		Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		assertEquals(second, page.getArguments().getString(PhotoActivity.LINK_PHOTO));

		// Recreated (turned), the viewer fits the page swiped to, which the pager shows.
		viewer.recreate();
		// The pager is looked up again because recreate builds a new activity and view tree.
		pager = (ViewPager) viewer.get().findViewById(R.id.photoPager);
		pager.setCurrentItem(0);
		// A page the pager shows after recreation must have its view built.
		assertNotNull(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView());
	}

	/** Opens the report dialog: Report, then yes on the confirmation. */
	private static Dialog report(HomeActivity home) {
		// On another member's profile the button with id btnProfileDeleteAc carries the Report
		// label.
		assertEquals("Report", text(home, R.id.btnProfileDeleteAc));
		home.findViewById(R.id.btnProfileDeleteAc).performClick();
		// The first dialog is the confirmation; clicking OK on it makes the report form the latest
		// dialog, which is returned.
		dialog().findViewById(R.id.dialogBtnOk).performClick();
		return dialog();
	}

	/** Types the description and the answer to the shown sum plus the error, and sends. */
	private static void answer(Dialog d, String description, int error) {
		// The verification title must start with a digit and hold the two addends as its first two
		// digit runs; a leading non-digit run would leave sum[0] empty and parseInt would throw.
		// For a title 3 + 4 = ?, error 0 types 7 and error 1 types 8.
		String[] sum = text(d.getWindow().getDecorView(), R.id.dialogRUTitleVerify).split("[^0-9]+");
		((EditText) d.findViewById(R.id.dialogRUDescription)).setText(description);
		((EditText) d.findViewById(R.id.dialogRUVerify)).setText("" + (Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]) + error));
		d.findViewById(R.id.dialogRUBtnOk).performClick();
	}

	/**
	 * Counts the server reports whose report_user_id equals targetId, giving zero when there are
	 * none.
	 */
	private int reportsOf(int targetId) {
		int n = 0;
		for (Map<String, Object> r : server.reports())
			n += r.get("report_user_id").equals(targetId) ? 1 : 0;
		return n;
	}

	@Test
	public void reportReachesTheServerAndChatOpensThePrivateChat() throws Exception {
		HomeActivity home = profileOfAMember();
		Dialog d = report(home);
		answer(d, "t2 spam", 0);
		// The report goes out asynchronously, so the server is polled until exactly one report on
		// the target exists.
		waitFor("the report", () -> reportsOf(id(target)) == 1);
		// The newest report must name the signed-in member as sender and carry the typed
		// description.
		Map<String, Object> sent = server.reports().get(server.reports().size() - 1);
		assertEquals(Storage.getInstatnce(app).getUserInfo().getId(), sent.get("user_id"));
		assertEquals("t2 spam", sent.get("detail"));
		// The thanks dialog counts as shown once the latest dialog is no longer the report form.
		waitFor("the thanks", () -> dialog() != d);
		assertEquals(home.getString(R.string.profile_dialog_report_alert_send_success), text(dialog().getWindow().getDecorView(), R.id.dialogDescription));

		// On another member's profile the logout button reads Chat and opens PrivateChatFragment
		// with the viewed member as TARGET_USER.
		assertEquals("Chat", text(home, R.id.btnProfileLogout));
		home.findViewById(R.id.btnProfileLogout).performClick();
		Fragment chat = home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
		assertTrue(chat instanceof PrivateChatFragment);
		assertEquals(id(target), ((User) chat.getArguments().getSerializable(PrivateChatFragment.TARGET_USER)).getId());
	}

	@Test
	public void reportNeedsADescriptionAndTheRightSumAndAWrongSumDrawsANewOne() throws Exception {
		HomeActivity home = profileOfAMember();
		Dialog d = report(home);
		View root = d.getWindow().getDecorView();
		String needed = home.getString(R.string.profile_dialog_report_alert_description);
		// An empty description is refused with the description warning even with the right sum;
		// after that, a description with an empty sum gets the same warning.
		answer(d, "", 0);
		assertEquals(needed, text(root, R.id.dialogRUTextWarn));
		((EditText) d.findViewById(R.id.dialogRUDescription)).setText("t2 spam");
		((EditText) d.findViewById(R.id.dialogRUVerify)).setText("");
		d.findViewById(R.id.dialogRUBtnOk).performClick();
		assertEquals(needed, text(root, R.id.dialogRUTextWarn));

		// Each wrong answer must show the verify warning. The loop stops once the title changes,
		// and after at most five wrong answers the title must differ from the first one.
		String sum = text(root, R.id.dialogRUTitleVerify);
		for (int i = 0; i < 5 && sum.equals(text(root, R.id.dialogRUTitleVerify)); i++) {
			answer(d, "t2 spam", 1);
			assertEquals(home.getString(R.string.profile_dialog_report_alert_verify), text(root, R.id.dialogRUTextWarn));
		}
		assertNotEquals(sum, text(root, R.id.dialogRUTitleVerify));
		// After the queued work has run, no report has reached the server and the form is still
		// open.
		idle();
		assertEquals(0, reportsOf(id(target)));
		assertTrue(d.isShowing());
	}

	@Test
	public void leavingBeforeTheProfileAnswersIsHarmless() throws Exception {
		// The back press removes the profile before the server answers; once answered() returns,
		// thrown must be empty.
		signIn(member(unique("Leaver"), "1", "1988-01-01", 1));
		handOverChatService();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		User shown = new User();
		// The viewed member is created but never signs in; only its id reaches the profile screen.
		shown.setId(id(member(unique("Left"), "2", "1990-04-01", 3)));
		Bundle b = new Bundle();
		b.putSerializable(HomeActivity.ANOTHER_PROFILE, shown);
		home.setFragment(Utils.FRAGMENT_PROFILE_VIEW, b);
		home.onBackPressed();
		answered();
		assertEquals(Collections.emptyList(), thrown);
	}
}
