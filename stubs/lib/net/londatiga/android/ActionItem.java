// Stand-in for the QuickAction library's item (net.londatiga.android.ActionItem), which no
// registry here serves: one icon and the id handed back when it is tapped.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	int actionId;
	Drawable icon;

	public ActionItem(int actionId, Drawable icon) {
		this.actionId = actionId;
		this.icon = icon;
	}
}
