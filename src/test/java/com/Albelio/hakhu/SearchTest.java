/*
 * Drives the member search. A signed-in member opens SearchFragment in HomeActivity, sets name,
 * sex, city and age range through list dialogs, and submits to ResultSearchFragment, whose list
 * loads pages from the test server as it scrolls. One test checks that exactly the matching
 * members appear over two pages and that coming back from a profile keeps the list; the other
 * checks the age rule.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.ProfileViewFragment;
import com.Albelio.hakhu.Fragment.ResultSearchFragment;
import com.Albelio.hakhu.Fragment.SearchFragment;
import com.Albelio.hakhu.items.User;
import com.Albelio.hakhu.utility.Utils;
import com.Albelio.hakhuv2.R;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SearchTest extends AppTestCase {

	/**
	 * A birthday age years and 20 days ago, so the member has just turned age on any day the test
	 * runs.
	 */
	private static String born(int age) {
		return LocalDate.now().minusYears(age).minusDays(20).toString();
	}

	private HomeActivity searchScreen() throws Exception {
		signIn(member("Viewer", "1", born(30), 1));
		handOverChatService();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// null passes no arguments to the search fragment.
		home.setFragment(Utils.FRAGMENT_SEARCH, null);
		return home;
	}

	private static Fragment current(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
	}

	/** Clicks the view and picks the item of the dialog it opens. */
	private static void pick(HomeActivity home, int viewId, int item) {
		home.findViewById(viewId).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	@Test
	public void criteriaFindTheMatchingMembersPagedAndBackFromAProfileKeepsThem() throws Exception {
		String tag = unique("Sq");
		Set<String> matching = new HashSet<String>();
		// 23 matches: female, city 3, ages 25 to 34 from i % 10, names carrying the unique tag; 23
		// is more than one page of 20.
		for (int i = 0; i < 23; i++) {
			member(tag + "M" + i, "2", born(25 + i % 10), 3);
			matching.add(tag + "M" + i);
		}
		// Each of these misses one criterion (sex, city, age, or a name without the tag), so none
		// of them may appear.
		member(tag + "Sex", "1", born(30), 3);
		member(tag + "City", "2", born(30), 4);
		member(tag + "Old", "2", born(40), 3);
		member("Other", "2", born(30), 3);
		HomeActivity home = searchScreen();

		((EditText) home.findViewById(R.id.searchUserName)).setText(tag);
		// Sex item 1 is Female and city item 2 is city 3; age items count from 18, so item 7 is 25
		// and item 17 is 35.
		pick(home, R.id.userSex, 1);
		pick(home, R.id.userCity, 2);
		pick(home, R.id.searchUserAge, 25 - 18);
		pick(home, R.id.searchUserAgeTo, 35 - 18);
		assertEquals("Female", text(home, R.id.userSex));
		assertEquals("35", text(home, R.id.searchUserAgeTo));
		home.findViewById(R.id.btnSearchSubmit).performClick();

		assertTrue(current(home) instanceof ResultSearchFragment);
		final ListView list = (ListView) home.findViewById(R.id.searchListUser);
		// The first page holds 20 rows. Selecting the last row and letting a frame pass makes the
		// list fetch the next page, which brings the remaining 3.
		waitFor("first page", () -> list.getCount() == 20);
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the frame that lays the list out again
		waitFor("next page", () -> list.getCount() == 23);
		// The end of the list asks for a page past the last member: no "no members" over the rows.
		list.setSelection(22);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor("the page past the end", () -> home.findViewById(R.id.searchListUserFooterBar).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.searchLoadingProgressBody).getVisibility());
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++)
			shown.add(((User) list.getItemAtPosition(i)).getName());
		assertEquals(matching, shown);

		// Opening the first row's profile and going back must show the same 23 rows in the same
		// order.
		String first = ((User) list.getItemAtPosition(0)).getName();
		list.performItemClick(null, 0, 0);
		assertTrue(current(home) instanceof ProfileViewFragment);
		home.onBackPressed();
		assertTrue(current(home) instanceof ResultSearchFragment);
		ListView again = (ListView) home.findViewById(R.id.searchListUser);
		assertEquals(23, again.getCount());
		assertEquals(first, ((User) again.getItemAtPosition(0)).getName());
	}

	@Test
	public void ageRuleRefusesALowerAgeAloneAndAnUpperAgeBelowIt() throws Exception {
		HomeActivity home = searchScreen();
		String alert = home.getString(R.string.search_alert_age);

		// A lower age of 30 with no upper age is refused with the age alert, and the search screen
		// stays.
		pick(home, R.id.searchUserAge, 30 - 18);
		home.findViewById(R.id.btnSearchSubmit).performClick();
		idle();
		assertEquals(alert, crouton(home, R.id.homeAlert));
		assertTrue(current(home) instanceof SearchFragment);

		// Croutons are cleared so that the next alert read is a new one.
		clearCroutons();
		idle();
		// An upper age of 25, below the lower 30, is refused at once: the alert shows and the
		// field is emptied, so submit still stays on the search.
		pick(home, R.id.searchUserAgeTo, 25 - 18);
		assertEquals(alert, crouton(home, R.id.homeAlert));
		assertEquals("", text(home, R.id.searchUserAgeTo));
		home.findViewById(R.id.btnSearchSubmit).performClick();
		assertTrue(current(home) instanceof SearchFragment);

		// An upper age equal to the lower one, 30 to 30, is accepted.
		pick(home, R.id.searchUserAgeTo, 30 - 18);
		home.findViewById(R.id.btnSearchSubmit).performClick();
		assertTrue(current(home) instanceof ResultSearchFragment);
	}
}
