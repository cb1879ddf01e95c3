package com.dordero.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Touch listener for a ListView that lets a row be swiped sideways. The row follows the finger
 * and slides back on release; what the swipe meant is reported to TouchCallbacks by row index
 * (header rows not counted). With SwipeType Double a swipe over a third of the row width is a half
 * swipe and one over two thirds a full swipe; otherwise a swipe over half the row width dismisses
 * the row (onDismiss). It also reports taps (OnClickListView) and reaching the end of the list
 * (LoadDataForScroll).
 */
public class ListViewSwipeGesture implements View.OnTouchListener {

	public static final int Double = 2;

	/** Double, or any other value for a single dismiss swipe. */
	public int SwipeType = 0;

	public interface TouchCallbacks {
		void FullSwipeListView(int position);

		void HalfSwipeListView(int position);

		/** The last row came into view and scrolling stopped; count is the number of rows. */
		void LoadDataForScroll(int count);

		void OnClickListView(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private ListView mListView;
	private TouchCallbacks mCallbacks;
	private int mSlop;

	private View mDownView;
	private int mDownPosition = ListView.INVALID_POSITION;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;

	public ListViewSwipeGesture(ListView listView, TouchCallbacks callbacks, Activity activity) {
		mListView = listView;
		mCallbacks = callbacks;
		mSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on header rows give a negative index and are not reported.
				int index = position - mListView.getHeaderViewsCount();
				if (index >= 0) {
					mCallbacks.OnClickListView(index);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int count = view.getCount();
				// Fires every time scrolling stops with the last row visible, so the same count
				// can be reported more than once.
				if (scrollState == SCROLL_STATE_IDLE && count > 0 && view.getLastVisiblePosition() == count - 1) {
					mCallbacks.LoadDataForScroll(count);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			mDownView = null;
			mSwiping = false;
			Rect rect = new Rect();
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Finds the row under the finger among the rows currently on screen.
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					mDownView = child;
					break;
				}
			}
			if (mDownView != null) {
				mDownX = event.getRawX();
				mDownY = event.getRawY();
				mDownPosition = mListView.getPositionForView(mDownView) - mListView.getHeaderViewsCount();
				// Header rows cannot be swiped.
				if (mDownPosition < 0) {
					mDownView = null;
				}
			}
			// The list still gets the touch, for taps and scrolling.
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (mDownView == null) {
				break;
			}
			float dx = event.getRawX() - mDownX;
			float dy = event.getRawY() - mDownY;
			// A swipe starts only past the touch slop and when horizontal travel is more than
			// twice the vertical, e.g. dx 30 qualifies with dy 14 but not with dy 15.
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(dy) * 2) {
				mSwiping = true;
				// Keeps the list and its parents from taking over the gesture to scroll
				// vertically.
				mListView.requestDisallowInterceptTouchEvent(true);
				// Cancels the list's own handling (press highlight, tap, long press).
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				// A negative scroll moves the row's content in the same direction as the finger.
				mDownView.scrollTo(-(int) dx, 0);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (mDownView == null) {
				break;
			}
			if (mSwiping) {
				float dx = Math.abs(event.getRawX() - mDownX);
				int width = mListView.getWidth();
				int position = mDownPosition;
				// The row is put back and the state cleared before the callbacks run, so they see
				// a settled list even if they change it.
				reset();
				if (SwipeType == Double) {
					// The thresholds use integer division and ignore direction. With a width of
					// 720, a full swipe is over 480 and a half swipe over 240; 240 or less reports
					// nothing.
					if (dx > width * 2 / 3) {
						mCallbacks.FullSwipeListView(position);
					} else if (dx > width / 3) {
						mCallbacks.HalfSwipeListView(position);
					}
				} else if (dx > width / 2) {
					mCallbacks.onDismiss(mListView, new int[] { position });
				}
				// The release is consumed so the list does not also treat it as a tap.
				return true;
			}
			reset();
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			reset();
			break;
		}
		return false;
	}

	private void reset() {
		if (mDownView != null) {
			mDownView.scrollTo(0, 0);
		}
		mDownView = null;
		mDownPosition = ListView.INVALID_POSITION;
		mSwiping = false;
	}
}
