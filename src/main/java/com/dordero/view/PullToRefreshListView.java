/*
 * Runs a four-state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) from touch
 * events and shows it through the header's top padding: -mHeadHeight hides the header, 0 shows it
 * whole. onScroll keeps the first visible row, and onTouchEvent tracks a pull only once that row
 * is 0. changeHeaderView sets arrow, spinner and label for each state and the padding for DONE and
 * REFRESHING, while during a pull onTouchEvent sets the padding from the finger's travel.
 */
package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.besttone.igogo.R;

/**
 * ListView whose row 0 is a hidden header (layout pull_to_refresh_head). Pulling down from the
 * top shows it; releasing once it is fully shown starts a refresh, which the owner ends with
 * onRefreshComplete. The list listens to its own scrolling, and an owner that sets its own
 * OnScrollListener passes the calls on to onScroll and onScrollStateChanged.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/** The header moves one pixel for every RATIO pixels the finger moves. */
	private static final int RATIO = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private View mHeadView;
	private ImageView mArrow;
	private ProgressBar mProgress;
	private TextView mTips;
	private TextView mLastUpdated;
	/**
	 * Natural header height, measured once in the constructor.
	 */
	private int mHeadHeight;

	private int mState = DONE;
	private int mFirstItemIndex;
	/**
	 * True once the gesture has a start point mStartY, set only while row 0 is first visible;
	 * cleared on up or cancel.
	 */
	private boolean mIsRecorded;
	private int mStartY;
	private OnRefreshListener mRefreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
		mArrow = (ImageView) mHeadView.findViewById(R.id.ptr_arrow);
		mProgress = (ProgressBar) mHeadView.findViewById(R.id.ptr_progress);
		mTips = (TextView) mHeadView.findViewById(R.id.ptr_tips);
		mLastUpdated = (TextView) mHeadView.findViewById(R.id.ptr_lastupdated);

		// Unbounded measuring gives the header's full height before any layout.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		// Added as a non-selectable header without data, so it is row 0.
		addHeaderView(mHeadView, null, false);
		setOnScrollListener(this);
		changeHeaderView();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Hides the header again and shows lastUpdated (e.g. "updated at ...") in it. */
	public void onRefreshComplete(String lastUpdated) {
		mLastUpdated.setText(lastUpdated);
		mLastUpdated.setVisibility(View.VISIBLE);
		mState = DONE;
		changeHeaderView();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only the first visible row (from onScroll) matters for pulling.
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A gesture that starts further down the list gets its start point in ACTION_MOVE once
			// the list reaches row 0.
			if (mFirstItemIndex == 0) {
				mIsRecorded = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsRecorded && mFirstItemIndex == 0) {
				mIsRecorded = true;
				mStartY = y;
			}
			if (mState != REFRESHING && mIsRecorded) {
				// With mHeadHeight 60, a finger 240 px below mStartY gives offset 80,
				// RELEASE_TO_REFRESH; 90 px gives 30, PULL_TO_REFRESH, with padding 30 - 60 = -30
				// showing half the header; moving back up gives offset 0 or less and DONE.
				int offset = (y - mStartY) / RATIO;
				int oldState = mState;
				if (mState == RELEASE_TO_REFRESH || mState == PULL_TO_REFRESH) {
					setSelection(0);
					if (offset >= mHeadHeight) {
						mState = RELEASE_TO_REFRESH;
					} else if (offset > 0) {
						mState = PULL_TO_REFRESH;
					} else {
						mState = DONE;
					}
				} else if (offset > 0) {
					mState = PULL_TO_REFRESH;
				}
				if (mState != oldState) {
					changeHeaderView();
				}
				if (mState == PULL_TO_REFRESH || mState == RELEASE_TO_REFRESH) {
					// Beyond mHeadHeight the padding turns positive and leaves space above the
					// header.
					mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released short of the full height: the pull is dropped and the header hidden.
			if (mState == PULL_TO_REFRESH) {
				mState = DONE;
				changeHeaderView();
			} else if (mState == RELEASE_TO_REFRESH) {
				// Further moves are ignored until onRefreshComplete sets DONE.
				mState = REFRESHING;
				changeHeaderView();
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
			mIsRecorded = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderView() {
		switch (mState) {
		case PULL_TO_REFRESH:
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setImageResource(android.R.drawable.arrow_down_float);
			mProgress.setVisibility(View.GONE);
			mTips.setText(R.string.ptr_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setImageResource(android.R.drawable.arrow_up_float);
			mProgress.setVisibility(View.GONE);
			mTips.setText(R.string.ptr_release_label);
			break;
		case REFRESHING:
			// Shows the header whole at padding 0, whatever length it was pulled to.
			mHeadView.setPadding(0, 0, 0, 0);
			mArrow.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mTips.setText(R.string.ptr_refreshing_label);
			break;
		default:
			mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setImageResource(android.R.drawable.arrow_down_float);
			mProgress.setVisibility(View.GONE);
			mTips.setText(R.string.ptr_pull_label);
			break;
		}
	}
}
