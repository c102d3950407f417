/*
 * Lays the adapter's rows out left to right and scrolls them sideways by keeping only the rows
 * that overlap the view as children. Touch events go through a GestureDetector in
 * dispatchTouchEvent. Drags, and each frame of a Scroller fling, add their distance to mPendingDx
 * and request a layout. onLayout moves mFirstLeft by that distance. fillRows then adds and drops
 * children and clamps at both ends. Finally every child is placed edge to edge from mFirstLeft.
 * mFirstPosition and mFirstLeft describe the visible window, and the data observer's flag makes
 * the next layout rebuild the children.
 */
package com.Albelio.hakhu.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Shows the adapter's rows side by side, each as wide as it wants and as high as this view, and
 * scrolls them sideways. A tap on a row goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * While null, onLayout returns before adding any row.
	 */
	private ListAdapter mAdapter;
	/**
	 * Adapter position of the first child, and its left edge (0 or less once scrolled).
	 */
	private int mFirstPosition = 0;
	private int mFirstLeft = 0;
	/**
	 * Distance to scroll at the next layout; positive moves towards the later rows.
	 */
	private int mPendingDx = 0;
	/**
	 * Scroller x seen at the previous computeScroll; each fling starts at 0, so the difference is
	 * that frame's distance.
	 */
	private int mFlingLastX = 0;
	/**
	 * Set by the observer so that the next layout removes every child and rebuilds from
	 * mFirstPosition.
	 */
	private boolean mDataChanged = false;
	/**
	 * True from a gesture's first onScroll until UP or CANCEL; while true, onInterceptTouchEvent
	 * takes the events away from the rows.
	 */
	private boolean mDragging = false;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The children stay until the layout, which does the rebuild.
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data starts over at the first row.
			reset();
		}
	};

	private OnClickListener mRowClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Children are the visible rows in adapter order, so for example mFirstPosition 4 and
			// child index 2 give position 6.
			int index = indexOfChild(v);
			if (index >= 0 && mAdapter != null) {
				int position = mFirstPosition + index;
				performItemClick(v, position, mAdapter.getItemId(position));
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling so that the finger holds the rows.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mDragging && getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mDragging = true;
			// distanceX is the old x minus the new x, so a finger moving left gives a positive
			// distance and brings later rows into view.
			scrollRows((int) distanceX);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			mFlingLastX = 0;
			// Velocity is negated so that a leftward fling raises the scroller's x and also moves
			// towards later rows; the range is unbounded because fillRows stops the fling at
			// either end.
			mScroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
			invalidate();
			return true;
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mGestureListener);
		// A row held still and then dragged still scrolls.
		mGesture.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's changes must no longer relayout this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts from its first row with no children.
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Returns to row 0 at the left edge, drops any pending scroll and fling, and removes all
	 * children; the next layout builds the rows anew.
	 */
	private void reset() {
		mFirstPosition = 0;
		mFirstLeft = 0;
		mPendingDx = 0;
		mDataChanged = false;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	private void scrollRows(int dx) {
		// Distances add up, so several events before one layout all take effect.
		mPendingDx += dx;
		requestLayout();
	}

	@Override
	public void computeScroll() {
		// True while a fling runs; invalidate keeps frames coming so this is called again.
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			scrollRows(x - mFlingLastX);
			mFlingLastX = x;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a fixed height, take the height of the first row.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Uses the first child if there is one, otherwise makes a view for position 0 only to
			// read its height.
			View row = getChildCount() > 0 ? getChildAt(0) : mAdapter.getView(0, null, this);
			row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = row.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				// For example a row of 80 plus padding of 10 gives 90, and an AT_MOST of 60 cuts
				// it to 60.
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		// New bounds also rebuild, since addRow measures every row to the current height.
		if (mDataChanged || changed) {
			removeAllViewsInLayout();
			// Keeps the start within a shrunk adapter; fillRows then brings in rows from the left.
			mFirstPosition = Math.min(mFirstPosition, mAdapter.getCount());
			mDataChanged = false;
		}
		// A positive dx moves the rows left: for example mFirstLeft -20 and dx 30 give -50.
		mFirstLeft -= mPendingDx;
		mPendingDx = 0;
		fillRows();

		// Children touch edge to edge, so each one starts where the previous one ended.
		int x = mFirstLeft;
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/**
	 * Adds the rows that came into view, drops the ones that left it, and stops the scroll at both
	 * ends.
	 */
	private void fillRows() {
		int width = getWidth();
		int count = mAdapter.getCount();
		// Right edge of the last child.
		int rowsRight = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			rowsRight += getChildAt(i).getMeasuredWidth();
		}
		while (rowsRight < width && mFirstPosition + getChildCount() < count) {
			// The next position is always mFirstPosition plus the child count; -1 appends at the
			// end.
			rowsRight += addRow(mFirstPosition + getChildCount(), -1).getMeasuredWidth();
			// Dropping inside the loop keeps a long jump from holding every row it passed. Each
			// drop raises mFirstPosition by one as the count falls by one, so the next position is
			// unchanged.
			dropLeftRows();
		}
		dropLeftRows();
		// Past the last row: pull the rows back to the right edge.
		if (rowsRight < width && mFirstPosition + getChildCount() >= count) {
			// For example a width of 500 and a right edge of 420 shift every row right by 80.
			mFirstLeft += width - rowsRight;
			rowsRight = width;
			mScroller.forceFinished(true);
		}
		while (mFirstLeft > 0 && mFirstPosition > 0) {
			mFirstPosition--;
			// Index 0 puts the row in front. For example mFirstLeft 30 and a 100-wide row give
			// -70.
			mFirstLeft -= addRow(mFirstPosition, 0).getMeasuredWidth();
		}
		// Before the first row, or fewer rows than room.
		if (mFirstPosition == 0 && mFirstLeft > 0) {
			// Also holds when all rows are narrower than the view: they start at the left edge.
			mFirstLeft = 0;
			mScroller.forceFinished(true);
		}
		// Recounted, because rows were added on the left or shifted.
		rowsRight = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			rowsRight += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			// A row whose left edge is at or past the width is outside the view and goes.
			if (rowsRight - last.getMeasuredWidth() < width) {
				break;
			}
			rowsRight -= last.getMeasuredWidth();
			removeViewInLayout(last);
		}
	}

	private void dropLeftRows() {
		// A row whose right edge is at or left of 0 is gone from view; mFirstLeft moves to the
		// next row's left edge.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= 0) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			removeViewInLayout(getChildAt(0));
			mFirstPosition++;
		}
	}

	private View addRow(int position, int index) {
		// No convert view is passed, so each call gets a view from the adapter with nothing to
		// reuse.
		View child = mAdapter.getView(position, null, this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Adding in layout does not request another layout.
		addViewInLayout(child, index, params, true);
		child.setOnClickListener(mRowClick);
		// getHeight is 0 before the first layout, so the height is clamped at 0 rather than going
		// negative.
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
		return child;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event; once it scrolls, the rows stop getting them (a drag is no
		// tap).
		boolean handled = mGesture.onTouchEvent(ev);
		// Rows still get the event; once onInterceptTouchEvent returns true they get a cancel and
		// lose the gesture.
		boolean dispatched = super.dispatchTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP
				|| ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Cleared after super, so this UP is still intercepted from the rows.
			mDragging = false;
		}
		return handled || dispatched;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims every event so the gesture stays with this view even when no row took the down.
		return true;
	}
}
