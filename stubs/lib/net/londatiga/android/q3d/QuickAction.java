// Stand-in for the QuickAction library's 3D popup (net.londatiga.android.q3d.QuickAction), which
// no registry here serves. It inflates the popup layout it is given and adds one inflated item row
// per action to the popup's root, in the order they were added; show() puts it in a PopupWindow
// below the anchor, and a tap on a row closes the popup and reports it to the listener.
package net.londatiga.android.q3d;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {
	private LayoutInflater inflater;
	private int actionItemLayoutRes;
	private PopupWindow popup;
	private ViewGroup rows;
	private OnActionItemClickListener listener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/**
	 * The orientation is set by the popup layout itself, so it is not used here.
	 */
	public QuickAction(Context context, int orientation, int popupLayoutRes, int actionItemLayoutRes) {
		this.actionItemLayoutRes = actionItemLayoutRes;
		inflater = LayoutInflater.from(context);
		rows = (ViewGroup) inflater.inflate(popupLayoutRes, null);
		popup = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(final ActionItem item) {
		final int pos = rows.getChildCount();
		View row = inflater.inflate(actionItemLayoutRes, rows, false);
		// The row holds one ImageView and one TextView; items have only a title, so the image is
		// hidden.
		if (row instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) row;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child instanceof ImageView) {
					child.setVisibility(View.GONE);
				} else if (child instanceof TextView) {
					((TextView) child).setText(item.title);
				}
			}
		}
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
