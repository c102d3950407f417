/*
 * Opens the home screen and checks its "more" menu. The first item starts the About screen, whose
 * version text names the app and 1.0. The second starts the Manual screen, where exactly one view
 * shows the manual text. The helper opens the menu, clicks an item in the dialog, and returns the
 * intent that was started.
 */
package com.Albelio.hakhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.Albelio.hakhu.Activity.AboutActivity;
import com.Albelio.hakhu.Activity.HomeActivity;
import com.Albelio.hakhu.Activity.ManualActivity;
import com.Albelio.hakhuv2.R;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutManualTest extends AppTestCase {

	/** Picks the item of the "more" menu, the action bar's last button, and returns what it started. */
	private static Intent more(HomeActivity home, int item) {
		// The action bar's first child holds its buttons.
		ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.actionbar)).getChildAt(0);
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return next(home);
	}

	@Test
	public void aboutAndManualOpenFromTheMoreMenu() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		Intent about = more(home, 0);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		String version = text(Robolectric.buildActivity(AboutActivity.class, about).setup().get(), R.id.about_txt_version);
		// The version text is the failure message.
		assertTrue(version, version.contains("Hakhu") && version.contains("1.0"));

		Intent manual = more(home, 1);
		assertEquals(ManualActivity.class.getName(), manual.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(ManualActivity.class, manual).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		// Searches the whole window so the count covers every view showing the manual string.
		shown.getWindow().getDecorView().findViewsWithText(found, shown.getString(R.string.manual_content), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}
}
