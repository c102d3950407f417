// Stand-in for the QuickAction library's popup (net.londatiga.android.QuickAction), which no
// registry here serves. The items' icons are shown in a row inside a PopupWindow below the anchor,
// in the order they were added; a tap on one closes the popup and reports it to the listener.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class QuickAction {
	private Context context;
	private PopupWindow popup;
	private LinearLayout rows;
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public QuickAction(Context context) {
		this.context = context;
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.HORIZONTAL);
		popup = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = rows.getChildCount();
		ImageView row = new ImageView(context);
		row.setImageDrawable(item.icon);
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, item.actionId);
				}
			}
		});
		rows.addView(row);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}
}
