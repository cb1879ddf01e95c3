/*
 * Turns a long press on a list row into a drag. The row is snapshotted into a bitmap that floats
 * in its own WindowManager window, and a listener hears start, move and end, with the start row
 * and the row under the finger. onInterceptTouchEvent records every touch and installs the
 * long-click handler on the first press. That handler captures the row and calls startDrag, and
 * onTouchEvent then consumes events while the floating view exists. The image moves and is removed
 * on its own only in edit mode; otherwise removeDragView or stopDrag ends it.
 */
package com.dordero.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

public class DragListView extends ListView {
	private static final String TAG = "DragListView";
	private int mTounchX;
	private int mTounchY;
	private int mTounchRelativeX;
	private int mTounchRelativeY;
	private int mTounchOffsetX;
	private int mTounchOffsetY;
	private ImageView mDragView;
	private WindowManager.LayoutParams mDragViewParams;
	/**
	 * Fill colour behind the row snapshot. It is read when a long click captures the row, so a
	 * change applies from the next drag.
	 */
	private int mDragViewBackgroundColor = 0xff6DB7ED;
	private int mDragStartPosition;
	private int mDragEndPosition;
	private OnListItemDragListener mOnItemDragListener;
	private boolean mIsEditMode = false;
	private OnItemLongClickImpl itemLongClickImpl;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context) {
		super(context);
	}

	/**
	 * 判断是不是在拖动，如果是拖动，阻止ListView的ClickListener事件，不阻止的话，手指松开会触发ItemClick事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Coordinates are stored on every event because the long-click callback gets no touch
		// point and reads these instead.
		mTounchX = (int) ev.getX();
		mTounchY = (int) ev.getY();
		final int rawX = (int) ev.getRawX();
		final int rawY = (int) ev.getRawY();
		Log.i(TAG, "onInterceptTouchEvent ev.getRawX() == " + rawX);
		Log.i(TAG, "onInterceptTouchEvent ev.getRawY() == " + rawY);
		Log.i(TAG, "onInterceptTouchEvent ev.getX() == " + mTounchX);
		Log.i(TAG, "onInterceptTouchEvent ev.getY() == " + mTounchY);
		// Raw minus local gives the list's position on screen. For example, raw Y 550 with local Y
		// 250 puts the list's top at screen Y 300.
		mTounchOffsetX = rawX - mTounchX;
		mTounchOffsetY = rawY - mTounchY;
		Log.i(TAG, "onInterceptTouchEvent mTounchOffsetX == " + mTounchOffsetX);
		Log.i(TAG, "onInterceptTouchEvent mTounchOffsetY == " + mTounchOffsetY);
		// On ACTION_DOWN the answer is the result of the most recent long click. So after a drag
		// has started the list intercepts the gesture, and the row's click does not fire on
		// release. Other actions use normal ListView logic.
		return ev.getAction() == MotionEvent.ACTION_DOWN ? onListItemLongClick(
				mTounchX, mTounchY) : super.onInterceptTouchEvent(ev);
	}
	
	private class OnItemLongClickImpl implements OnItemLongClickListener {
		boolean result;

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view,
				int position, long id) {
			// Uses the last intercepted touch point in list coordinates. Its offset inside the row
			// keeps the finger on the same spot of the image while dragging.
			final int x = mTounchX;
			final int y = mTounchY;
			final int t = position;
			if (t == AdapterView.INVALID_POSITION)
				result = false;
			else {
				mDragStartPosition = t;
				mTounchRelativeX = x - view.getLeft();
				mTounchRelativeY = y - view.getTop();
				Log.i(TAG, "onInterceptTouchEvent_OnItemLongClickImpl mTounchRelativeX == " + mTounchRelativeX);
				Log.i(TAG, "onInterceptTouchEvent_OnItemLongClickImpl mTounchRelativeY == " + mTounchRelativeY);
				// Destroying the cache first forces a fresh capture with the configured background
				// colour.
				view.destroyDrawingCache();
				view.setDrawingCacheEnabled(true);
				view.setDrawingCacheBackgroundColor(mDragViewBackgroundColor);
				Bitmap dragBitmap = Bitmap.createBitmap(view
						.getDrawingCache());
				startDrag(dragBitmap, x, y);
				result = true;
			}
			return result;
		}
	}

	private boolean onListItemLongClick(int x, int y) {

		// The listener is created and registered on the first press, and the same instance is
		// reused after that.
		if (itemLongClickImpl == null) {
			itemLongClickImpl = new OnItemLongClickImpl();

			setOnItemLongClickListener(itemLongClickImpl);
		}

		return itemLongClickImpl.result;
	}

	private void startDrag(Bitmap bitmap, int x, int y) {
		mDragViewParams = new WindowManager.LayoutParams();
		mDragViewParams.gravity = Gravity.TOP | Gravity.LEFT;
		mDragViewParams.height = bitmap.getHeight();
		mDragViewParams.width = bitmap.getWidth();
		// Not touchable and not focusable, so touches pass through the image and the list keeps
		// receiving the move and up events.
		mDragViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		mDragViewParams.format = PixelFormat.TRANSLUCENT;
		mDragViewParams.windowAnimations = 0;
		// Example: a touch at local (100, 250) in a row whose top is 200 gives relative Y 50. With
		// the list at screen Y 300, the image top is 250 - 50 + 300 = 500, which is the row's own
		// top on screen.
		int mDragViewX = x - mTounchRelativeX + mTounchOffsetX;
		int mDragViewY = y - mTounchRelativeY + mTounchOffsetY;
        mDragViewParams.x = mDragViewX;
        mDragViewParams.y = mDragViewY;
        Log.i(TAG, "onInterceptTouchEvent_startDrag mDragViewParams.x == " + mDragViewX);
        Log.i(TAG, "onInterceptTouchEvent_startDrag mDragViewParams.y == " + mDragViewY);
        // An existing ImageView is reused; removeDragView nulls it, so a fresh one is made after
        // each removal.
        if (mDragView==null)
        	{
        	mDragView = new ImageView(getContext());
        	}
        mDragView.setImageBitmap(bitmap);  
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
        wm.addView(mDragView, mDragViewParams); 
        if (mOnItemDragListener != null)
        	{
        	mOnItemDragListener.onItemDragStart(this, this.mDragView, mDragStartPosition);
        	}
	}
	
	public void setEditMode(boolean editMode){
		mIsEditMode = editMode;
	}
	
	public boolean isEditMode(){
		return mIsEditMode;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result;
		// While a floating image exists, every event is consumed here and the target row is
		// recalculated from the finger. Without an image, the list behaves as a plain ListView.
		if (mDragView != null && mDragStartPosition != AdapterView.INVALID_POSITION) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();
			mDragEndPosition = calculateDrogPosition(x, y);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				// Outside edit mode the image is neither moved nor removed here, but the listener
				// still hears each move and the end.
				if (mIsEditMode){
					draging(x, y);
				}
				if (mOnItemDragListener != null){
					mOnItemDragListener.onItemDraging(this, mDragView, mDragStartPosition, mDragEndPosition);
				}
				Log.i(TAG, "onTouchEvent_ACTION_MOVE mDragEndPosition == " + mDragEndPosition);
			break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mOnItemDragListener != null){
					mOnItemDragListener.onItemDragEnd(this, mDragView, mDragStartPosition, mDragEndPosition);
				}
				Log.i(TAG, "onTouchEvent_ACTION_UP mDragEndPosition == " + mDragEndPosition);
				if (mIsEditMode){
					removeDragView();
				}
				break;
			default:
				break;
			}
			result = true;
		} else {
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	/**
	 * Finds the row under the point, then maps that row's centre back to a position through the
	 * children's hit rectangles. For example, a row spanning left 0, right 480, top 200, bottom
	 * 300 has centre (240, 250). A point over no row yields INVALID_POSITION.
	 */
	private int calculateDrogPosition(int x, int y) {
		int result;
		final int position = pointToPosition(x, y);
		final View itemView = getChildAt(position - getFirstVisiblePosition());
		if (itemView != null) {
			final int itemViewRelativeCenterX = (int) ((itemView.getRight() - itemView
					.getLeft()) / 2.0F);
			final int itemViewRelativeCenterY = (int) ((itemView.getBottom() - itemView
					.getTop()) / 2.0F);
			final int itemViewCenterX = itemView.getLeft()
					+ itemViewRelativeCenterX;
			final int itemViewCenterY = itemView.getTop()
					+ itemViewRelativeCenterY;
			result = pointToSuitablePosition(itemViewCenterX, itemViewCenterY);
		} else {
			result = AdapterView.INVALID_POSITION;
		}
		return result;
	}

	private int pointToSuitablePosition(int x, int y) {
		int result;
		Rect frame = new Rect();
		final int count = getChildCount();
		// Children are scanned from the last. The child index becomes an adapter position by
		// adding the first visible position.
		for ( int i = count-1 ; i >= 0 ; i--) {
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				result = getFirstVisiblePosition()+i;
				return result;
			}
		}
		result = AdapterView.INVALID_POSITION;
		return result;
	}

	private void draging(int x, int y) {
		// Uses the same placement as startDrag, so the image keeps the finger's offset inside the
		// row.
		int mDragViewX = x + mTounchOffsetX - mTounchRelativeX;
		int mDragViewY = y + mTounchOffsetY - mTounchRelativeY;
		mDragViewParams.x = mDragViewX;
		mDragViewParams.y = mDragViewY;
		Log.i(TAG, "onTouchEvent_draging mDragViewParams.x == " + mDragViewX);
		Log.i(TAG, "onTouchEvent_draging mDragViewParams.y == " + mDragViewY);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(mDragView, mDragViewParams);
	}
	
	public void stopDrag(){
		removeDragView();
	}

	public void removeDragView() {
		final WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Nulling the field makes onTouchEvent fall back to normal ListView handling. The call
		// does nothing when no drag view exists.
		if (mDragView != null) {
			wm.removeView(mDragView);
			this.mDragView.setVisibility(View.INVISIBLE);
			this.mDragView.setImageDrawable(null);
			this.mDragView = null;			
		}

	}

	public OnListItemDragListener getOnItemDragListener() {
		return mOnItemDragListener;
	}

	public int getDragViewBackgroundColor() {
		return mDragViewBackgroundColor;
	}

	public void setOnItemDragListener(OnListItemDragListener onItemDragListener) {
		this.mOnItemDragListener = onItemDragListener;
	}

	public void setDragViewBackgroundColor(int dragViewBackgroundColor) {
		if (dragViewBackgroundColor != this.mDragViewBackgroundColor){
			this.mDragViewBackgroundColor = dragViewBackgroundColor;
		}
	}

}
