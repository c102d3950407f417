/*
 * Walks HomeActivity's action bar. Each button after home must show its fragment and title, back
 * must return to HomeFragment with the home title, and back on HomeFragment must finish the
 * activity. The static helpers find action buttons by position, the fragment in
 * homeFragmentContainer and the title view; LogoutTest imports them.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Fragment.ChatUserFragment;
import com.Albelio.hakhu.Fragment.HomeFragment;
import com.Albelio.hakhu.Fragment.ProfileEditFragment;
import com.Albelio.hakhu.Fragment.PublicChatFragment;
import com.Albelio.hakhu.Fragment.SearchFragment;
import com.Albelio.hakhuv2.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationTest extends AppTestCase {
	/**
	 * Positions among the action bar's ImageButtons, counted from 0 in layout order.
	 */
	static final int HOME = 0, SEARCH = 1, GROUP_CHAT = 2, CHAT_USER = 3, PROFILE = 4;

	/** The i-th action button of HomeActivity's action bar (the ImageButtons after the title). */
	static View action(Activity a, int i) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(0);
		// Only ImageButtons are counted, and i goes down once per button, so action(a, 2) returns
		// the third ImageButton whatever other views sit between them.
		for (int c = 0; c < bar.getChildCount(); c++)
			if (bar.getChildAt(c) instanceof ImageButton && i-- == 0)
				return bar.getChildAt(c);
		// Asking for a position past the last button fails the test.
		throw new AssertionError("no action button");
	}

	static Fragment shown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.homeFragmentContainer);
	}

	static String title(Activity a) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) a.findViewById(R.id.actionbar)).getChildAt(0);
		// The title is read from the bar's second child.
		return ((TextView) bar.getChildAt(1)).getText().toString();
	}

	@Test
	public void actionBarReachesEachFragmentAndBackLeadsHomeThenOut() throws Exception {
		signIn(member(unique("Nav"), "1", "1990-05-05", 3));
		handOverChatService();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.isServiceConnected());
		assertTrue(shown(home) instanceof HomeFragment);
		// Each row holds the button position, the expected fragment class and the title's string
		// resource.
		Object[][] path = {{SEARCH, SearchFragment.class, R.string.home_title_search},
				{GROUP_CHAT, PublicChatFragment.class, R.string.home_title_group_chat},
				{CHAT_USER, ChatUserFragment.class, R.string.home_title_chat_user},
				{PROFILE, ProfileEditFragment.class, R.string.home_title_profile}};
		for (Object[] step : path) {
			action(home, (Integer) step[0]).performClick();
			idle();
			assertEquals(step[1], shown(home).getClass());
			assertEquals(home.getString((Integer) step[2]), title(home));
			home.onBackPressed();
			idle();
			assertTrue(step[1] + " back", shown(home) instanceof HomeFragment);
			assertEquals(home.getString(R.string.home_title_home), title(home));
		}
		// Going to search and then pressing home shows HomeFragment again, and back from there
		// must finish the activity instead of returning to search.
		action(home, SEARCH).performClick();
		action(home, HOME).performClick();
		idle();
		assertTrue(shown(home) instanceof HomeFragment);
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
