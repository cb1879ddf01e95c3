// Stand-in for SlidingMenu (com.slidingmenu.lib), not served by Maven Central: a content view with a menu (behind) view laid over it when open; no dragging.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mContent;
	private final LinearLayout mMenuLayer;
	private final FrameLayout mBehind;
	private final View mShadow;
	private final View mMargin;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	/**
	 * Content fills the view. When open, the menu layer lies over it: the behind view, then the
	 * shadow, then a strip of behind-offset width through which the content stays visible;
	 * a click on that strip closes the menu.
	 */
	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mMenuLayer = new LinearLayout(context);
		mMenuLayer.setOrientation(LinearLayout.HORIZONTAL);
		mMenuLayer.setClickable(true);
		mMenuLayer.setVisibility(View.GONE);
		mBehind = new FrameLayout(context);
		mMenuLayer.addView(mBehind, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		mShadow = new View(context);
		mMenuLayer.addView(mShadow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		mMargin = new View(context);
		mMargin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		mMenuLayer.addView(mMargin, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mMenuLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Replaces the content (above) view. */
	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Replaces the menu (behind) view. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mShadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		mShadow.setBackgroundResource(resId);
	}

	/** Width of the content left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mMargin.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		mMargin.requestLayout();
	}

	/** Kept only: without a sliding animation there is nothing to fade. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Kept only: the menu opens by toggle()/showMenu(), not by dragging. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	public void showMenu() {
		// The menu appears at once with no slide animation, unlike SlidingMenu, which scrolls it
		// into view.
		mMenuLayer.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		mMenuLayer.setVisibility(View.GONE);
	}

	public boolean isMenuShowing() {
		return mMenuLayer.getVisibility() == View.VISIBLE;
	}
}
