/*
 * Builds a custom title bar as a FrameLayout holding two stacked horizontal rows. The main bar has
 * an optional home button, a stretching title and then action buttons. A hidden search bar holds a
 * logo button. Callers configure it after construction through setHomeAction, addActionItem and
 * addSearchItem, and every button except the logo routes its click to this view's onClick, which
 * dispatches on the view's tag. An Action tag is invoked, while a Boolean tag swaps the main bar
 * for the search bar, and the logo swaps back. Added action buttons are tracked in a list so
 * clearAction can remove them without touching the home button or title.
 */
package com.Albelio.hakhu.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Albelio.hakhuv2.R;

import java.util.ArrayList;
import java.util.List;

public class ActionBarCompat extends FrameLayout implements View.OnClickListener {

	private LinearLayout mActionBar, mSearchBar, ms;
	private Context ctx;
	private Button btnHome;
	private ImageButton btnLogo;
	private List<String> keywords = new ArrayList<String>();
	private TextView titleText;
	/**
	 * Holds the buttons added by the action-item methods, in the order added. clearAction removes
	 * exactly these from the main bar.
	 */
	private List<View> listAction = new ArrayList<View>();

	/**
	 * A callback stored as a button's tag. onClick hands it the view that was clicked.
	 */
	public interface Action {

		public void onActionClick(View v);
	}

	public ActionBarCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		// All child views are built here, so the title and button setters can be called right
		// after the view is inflated.
		_setHomeAction();
	}

	/**
	 * set ActionBar [HOME] [SEARCH]
	 */
	private void _setHomeAction() {
		// Action Bar
		mActionBar = new LinearLayout(ctx);
		// Both rows fill the whole frame and overlap, so only their visibility decides which one
		// is seen.
		mActionBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mActionBar.setOrientation(LinearLayout.HORIZONTAL);
		mActionBar.setBackgroundResource(R.drawable.bg_topbar1);

		// Add Home Button;
		btnHome = new Button(ctx);
		btnHome.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		btnHome.setMinimumWidth((int) ctx.getResources().getDimension(
				R.dimen.actionbar_compat_home_width));
		btnHome.setGravity(Gravity.CENTER);
		btnHome.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources()
				.getDimension(R.dimen.font_large));
		btnHome.setTypeface(Typeface.DEFAULT_BOLD);
		// Alpha 180 of 255 draws the label as roughly 70% opaque white over the bar background.
		btnHome.setTextColor(Color.argb(180, 255, 255, 255));
		btnHome.setBackgroundResource(R.drawable.action_btn_action_bar);
		btnHome.setOnClickListener(this);
		// The home button stays hidden until setHomeAction is called, so the title starts at the
		// left edge.
		btnHome.setVisibility(View.GONE);
		mActionBar.addView(btnHome);

		// Header Text
		LinearLayout.LayoutParams springLayoutParams = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT);
		// Zero width plus weight 1 makes the title take all the space left by the home button and
		// the action buttons. Those buttons are appended after the title, so they sit at the right
		// end. A long title is cut with an ellipsis on a single line.
		springLayoutParams.weight = 1;
		titleText = new TextView(ctx);
		titleText.setLayoutParams(springLayoutParams);
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(5, 0, 0, 0);
		titleText
				.setTextSize(
						TypedValue.COMPLEX_UNIT_PX,
						ctx.getResources().getDimension(
								R.dimen.actionbar_title_font_size));
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		titleText.setTextColor(Color.argb(150, 255, 255, 255));
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		titleText.setHorizontallyScrolling(true);
		titleText.setSingleLine(true);
		mActionBar.addView(titleText);
		// The main bar is added first and the search bar second, so the search bar is drawn on top
		// when it is visible.
		addView(mActionBar);

		// Search Bar
		mSearchBar = new LinearLayout(ctx);
		mSearchBar.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSearchBar.setOrientation(LinearLayout.HORIZONTAL);

		// Logo
		btnLogo = new ImageButton(ctx);
		btnLogo.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		btnLogo.setMinimumWidth((int) ctx.getResources().getDimension(
				R.dimen.actionbar_compat_home_width));
		btnLogo.setAdjustViewBounds(true);
		btnLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnLogo.setImageResource(R.drawable.ic_launcher);
		btnLogo.setBackgroundColor(Color.TRANSPARENT);
		// Clicking the logo is the only way back from the search bar to the main bar.
		btnLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSearch();
			}
		});
		mSearchBar.addView(btnLogo);
		// The search bar starts hidden, and a click on a search item shows it.
		mSearchBar.setVisibility(View.GONE);
		addView(mSearchBar);
	}

	/**
	 * Set Home Title
	 * 
	 * @param title
	 */
	public void setHomeTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * Set Home Title by Resource ID
	 * 
	 * @param resid
	 */
	public void setHomeTitleResId(int resid) {
		titleText.setText(resid);
	}

	/**
	 * Set HomeTitle size by Pixel
	 * 
	 * @param size
	 */
	public void setHomeTitleSize(int size) {
		// The size is in raw pixels, not scaled units, matching how the constructor applies its
		// dimension resources.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Set HomeTitle Color
	 * 
	 * @param color
	 */
	public void setHomeTitleColor(int color) {
		titleText.setTextColor(color);
	}

	/**
	 * Set Keyword
	 * 
	 * @param kw
	 */
	public void setKeyWord(List<String> kw) {
		this.keywords = kw;
	}

	/**
	 * Get HomeTitle TextView
	 * 
	 */
	public TextView getHomeTitle() {
		return titleText;
	}

	/**
	 * Enable Home Action
	 * 
	 * @param resid
	 *            ID String resource for Home Button text
	 * @param title
	 *            Home Title
	 * @param ac
	 *            Interface Action Press Home Button
	 */
	public void setHomeAction(int resid, String title, Action ac) {
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setText(resid);
		// A null action leaves any earlier tag in place. The button then keeps its previous
		// handler, or does nothing if it never had one.
		if (ac != null) {
			btnHome.setTag(ac);
		}

		titleText.setText(title);
	}

	/**
	 * Enable Search Action
	 * 
	 * @param resImg
	 *            Resource Image
	 * @param logoImg
	 *            Logo Image in Search Bar
	 */
	public void addSearchItem(int resImg, int logoImg) {
		// Zero means keep the current logo, which starts as the launcher icon.
		if (logoImg != 0) {
			btnLogo.setImageResource(logoImg);
		}
		// No Action is passed here. The Boolean tag set in _addAcionItem is what makes onClick
		// open the search bar.
		_addAcionItem(resImg, null, true);
	}

	/**
	 * Add new Action to ActionBar
	 * 
	 * @param resImg
	 * @param ac
	 */
	public void addActionItem(int resImg, Action ac) {
		_addAcionItem(resImg, ac, false);
	}

	/**
	 * The width comes from the bar-height dimension, so each button is square when the bar has
	 * that height. The search flag is applied after the action, so a Boolean tag would replace an
	 * Action if both were given.
	 */
	private void _addAcionItem(int resImg, Action ac, boolean isSearch) {
		ImageButton btnAction = new ImageButton(ctx);
		btnAction.setLayoutParams(new ViewGroup.LayoutParams((int) ctx
				.getResources().getDimension(
						R.dimen.actionbar_compat_height),
				LayoutParams.MATCH_PARENT));
		btnAction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnAction.setImageResource(resImg);
		btnAction.setBackgroundResource(R.drawable.action_btn_action_bar_item);
		btnAction.setPadding(0, 0, 0, 0);
		btnAction.setOnClickListener(this);
		if (ac != null) {
			btnAction.setTag(ac);
		}
		if (isSearch) {
			btnAction.setTag(true);
		}

		mActionBar.addView(btnAction);
		listAction.add(btnAction);
	}
	
	/**
	 * Works like addActionItem but with padding in pixels; for example, (8, 8, 8, 8) shrinks the
	 * image area by 8 px on each side. The button is returned so the caller can change it later.
	 */
	public View addActionItem(int resImg, Action ac, int l, int t, int r, int b) {
		return _addActionItemPadding(resImg, ac, false, l, t, r, b);
	}
	
	private View _addActionItemPadding(int resImg, Action ac, boolean isSearch, int l, int t, int r, int b) {
		ImageButton btnAction = new ImageButton(ctx);
		btnAction.setLayoutParams(new ViewGroup.LayoutParams((int) ctx
				.getResources().getDimension(
						R.dimen.actionbar_compat_height),
				LayoutParams.MATCH_PARENT));
		btnAction.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		btnAction.setImageResource(resImg);
		btnAction.setBackgroundResource(R.drawable.action_btn_action_bar_item);
		btnAction.setPadding(l, t, r, b);
		btnAction.setOnClickListener(this);
		if (ac != null) {
			btnAction.setTag(ac);
		}
		if (isSearch) {
			btnAction.setTag(true);
		}

		mActionBar.addView(btnAction);
		listAction.add(btnAction);
		return btnAction;
	}

	/**
	 * Only one row is visible at a time: showing search hides the main bar, and hideSearch
	 * reverses it.
	 */
	private void showSearch() {
		mSearchBar.setVisibility(View.VISIBLE);
		mActionBar.setVisibility(View.GONE);
	}

	private void hideSearch() {
		mSearchBar.setVisibility(View.GONE);
		mActionBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Clear All Action in ActionBar
	 */
	public void clearAction() {
		// Removes only the tracked action buttons. The home button and title stay, so a screen can
		// rebuild its own set of actions.
		for (View v : listAction) {
			mActionBar.removeView(v);
		}
		listAction.clear();
	}

	@Override
	public void onClick(View v) {
		// The tag decides what a click does. Views tagged with an Action get the call, and the
		// search button shows the search bar. The home button and action buttons share this one
		// listener.
		Object o = v.getTag();
		if (o instanceof Action) {
			((Action) o).onActionClick(v);
		} else if (o instanceof Boolean) {
			showSearch();
		}
	}
	
	private View section() {
		LinearLayout ms = new LinearLayout(ctx);
		LinearLayout.LayoutParams msparam = new LinearLayout.LayoutParams(
				3, LayoutParams.MATCH_PARENT);
		ms.setLayoutParams(msparam);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				1, LayoutParams.MATCH_PARENT);
		View s1 = new View(ctx);
		s1.setLayoutParams(params);
		s1.setBackgroundColor(Color.argb(100, 168, 160, 146));
		View s2 = new View(ctx);
		s2.setLayoutParams(params);
		s2.setBackgroundColor(Color.argb(100, 198, 189, 176));
		View s3 = new View(ctx);
		s3.setLayoutParams(params);
		s3.setBackgroundColor(Color.argb(100, 119, 111, 102));
		ms.addView(s2);
		ms.addView(s3);
		ms.addView(s1);
		return ms;
	}
}
