/*
 * Checks the home screen's two member lists against the test server: the newest-members list and
 * the paged all-members list, with their count labels. It also covers tapping a member while
 * signed out and while signed in, and answers that arrive after the home fragment was replaced.
 * The two helpers read each list through its adapter, so the checks do not depend on which rows
 * are laid out.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ListView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.LoginActivity;
import com.Albelio.hakhu.Fragment.ProfileViewFragment;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HomeListTest extends AppTestCase {

	/**
	 * Returns 0 while the list has no adapter, so waitFor conditions can call it before the first
	 * answer arrives.
	 */
	private static int count(HomeActivity home, int list) {
		AdapterView<?> v = (AdapterView<?>) home.findViewById(list);
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/**
	 * Reads the name of the User at a position from the list's adapter, which must already be set.
	 */
	private static String name(HomeActivity home, int list, int position) {
		return ((User) ((AdapterView<?>) home.findViewById(list)).getAdapter().getItem(position)).getName();
	}

	@Test
	public void listsNewestAndAllMembersAndLoadsTheNextPage() throws Exception {
		String newest = null;
		// Creating 22 members makes sure there is more than one page of 20, and newest keeps the
		// name of the last member created.
		for (int i = 0; i < 22; i++)
			newest = (String) member(unique("Page"), "1", "1990-01-01", 1).get("name");
		// all_user gives the total member count that the all-members label must show.
		int all = new JSONObject(post("user/get_user_new", "limit", "1")).getInt("all_user");

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("both lists", () -> count(home, R.id.homeListNewUser) > 0 && count(home, R.id.homeListUser) > 0);
		// The newest list must hold 10 members, with the last one created first; the all list must
		// hold a first page of 20, labelled "20/all".
		assertEquals(10, count(home, R.id.homeListNewUser));
		assertEquals(newest, name(home, R.id.homeListNewUser, 0));
		assertEquals("10 members", text(home, R.id.homeNumberNewUser));
		assertEquals(20, count(home, R.id.homeListUser));
		assertEquals("20/" + all + " members", text(home, R.id.homeNumberAllUser));

		ListView list = (ListView) home.findViewById(R.id.homeListUser);
		// Selecting index 19, the last row of the first page, makes the list ask for the next
		// page.
		list.setSelection(19);
		waitFor("the second page", () -> count(home, R.id.homeListUser) > 20);
		// The second page adds at most 20 rows: with all = 35 the list shows 35, and with all = 50
		// it shows 40.
		int shown = Math.min(40, all);
		assertEquals(shown, count(home, R.id.homeListUser));
		assertEquals(shown + "/" + all + " members", text(home, R.id.homeNumberAllUser));
	}

	@Test
	public void tapOnMemberOpensProfileWhenSignedInAndAsksToSignInWhenSignedOut() throws Exception {
		member(unique("Tap"), "2", "1992-05-05", 2);
		HomeActivity out = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the members", () -> count(out, R.id.homeListUser) > 0);
		ListView list = (ListView) out.findViewById(R.id.homeListUser);
		// While signed out, a tap shows the sign-in dialog instead of a profile, and its OK button
		// starts LoginActivity.
		list.performItemClick(null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(out.getString(R.string.home_dialog_login), text(dialog.getWindow().getDecorView(), R.id.dialogDescription));
		dialog.findViewById(R.id.dialogBtnOk).performClick();
		assertEquals(LoginActivity.class.getName(), next(out).getComponent().getClassName());

		Map<String, Object> me = member(unique("Me"), "1", "1990-01-01", 1);
		// The member is signed in before the second HomeActivity is built, so that activity starts
		// signed in.
		signIn(me);
		handOverChatService();
		HomeActivity in = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the members", () -> count(in, R.id.homeListUser) > 0);
		ListView members = (ListView) in.findViewById(R.id.homeListUser);
		// The tapped User is read before the click so that its id can be compared with the
		// profile's argument.
		User tapped = (User) members.getAdapter().getItem(0);
		members.performItemClick(null, 0, 0);
		Fragment shown = in.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
		assertTrue(shown instanceof ProfileViewFragment);
		assertEquals(tapped.getId(), ((User) shown.getArguments().getSerializable(HomeActivity.ANOTHER_PROFILE)).getId());
	}

	@Test
	public void answersAfterLeavingTheHomeScreenAreDropped() throws Exception {
		// Creating 21 members makes sure a second page exists beyond the first 20.
		for (int i = 0; i < 21; i++)
			member(unique("Late"), "1", "1990-01-01", 1);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitFor("the first page", () -> count(home, R.id.homeListUser) == 20);
		((ListView) home.findViewById(R.id.homeListUser)).setSelection(19);
		idle(); // the next page is asked for
		// The home fragment is replaced by search while the next-page request is outstanding, so
		// its answer arrives after the list has left the screen.
		home.setFragment(Utils.FRAGMENT_SEARCH, null);
		answered();
		assertEquals(Collections.emptyList(), thrown);
	}
}
