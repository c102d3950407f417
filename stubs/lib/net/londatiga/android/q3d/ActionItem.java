// Stand-in for the QuickAction library's 3D item (net.londatiga.android.q3d.ActionItem), which no
// registry here serves: one title and the id handed back when it is tapped.
package net.londatiga.android.q3d;

public class ActionItem {
	int actionId;
	String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}
}
