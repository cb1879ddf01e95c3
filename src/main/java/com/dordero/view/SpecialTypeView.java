package com.dordero.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordero.adapters.ViewPager_Specail_ItemAdapter;
import com.dordero.model.SpecialTypeBean;
import com.besttone.igogo.R;

import java.util.ArrayList;

/**
 * Row of type buttons (icon, text and a coloured underline when selected), PAGE_ITEM_COUNT to a
 * page, swiped sideways through a ViewPager, with page dots below when there is more than one
 * page. A tap on a type calls the bean's own click listener, which passes its id on to the
 * caller's onQTItemClickListener. The callers keep the selection themselves and call
 * notifyDataChanged.
 */
public class SpecialTypeView extends LinearLayout {

	/**
	 * Also the number of grid columns, so one page is a single row.
	 */
	private static final int PAGE_ITEM_COUNT = 5;

	private ArrayList<SpecialTypeBean> mList = new ArrayList<SpecialTypeBean>();
	private ArrayList<GridView> mPages = new ArrayList<GridView>();
	private ArrayList<ImageView> mDots = new ArrayList<ImageView>();
	private WrapPager mPager;
	private LinearLayout mDotLayout;

	public SpecialTypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPager = new WrapPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mDotLayout = new LinearLayout(context);
		mDotLayout.setGravity(Gravity.CENTER);
		addView(mDotLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Keeps the caller's list itself, so later setSelected calls on its beans show after
	 * notifyDataChanged.
	 */
	public void setData(ArrayList<SpecialTypeBean> list) {
		// The caller's list itself is kept, not a copy. Pages and dots are rebuilt from nothing on
		// every call.
		mList = list;
		mPages.clear();
		mDots.clear();
		mDotLayout.removeAllViews();
		// Ceiling division: 12 types give (12 + 4) / 5 = 3 pages. An empty list gives 0 pages and
		// no dots.
		int pageCount = (mList.size() + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT;
		// 3 dp converted to pixels and rounded; density 2.0 gives 6 px.
		int dotMargin = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < pageCount; i++) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(PAGE_ITEM_COUNT);
			grid.setGravity(Gravity.CENTER);
			grid.setVerticalScrollBarEnabled(false);
			// Each page gets the whole list and its own page index, and the item adapter picks
			// that page's slice.
			grid.setAdapter(new PageAdapter(getContext(), mList, i));
			mPages.add(grid);

			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
			mDotLayout.addView(dot, lp);
			mDots.add(dot);
		}
		// With a single page there is nothing to swipe to, so no dots are shown.
		mDotLayout.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
		// A fresh adapter makes the pager build its pages from the new mPages. Dot 0 is marked to
		// match.
		mPager.setAdapter(new TypePagerAdapter());
		selectDot(0);
	}

	/** Redraws every page from the beans' current text, icon and selection. */
	public void notifyDataChanged() {
		// This only redraws existing cells. A change in the number of beans needs setData again.
		for (GridView grid : mPages) {
			((PageAdapter) grid.getAdapter()).notifyDataSetChanged();
		}
	}

	private void selectDot(int page) {
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setImageResource(i == page ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}

	/**
	 * One grid page. The cell's text view gets a click listener that calls the bean's own one; the
	 * item adapter disables the selected cell, so it cannot be picked again.
	 */
	private static class PageAdapter extends ViewPager_Specail_ItemAdapter {
		private final ArrayList<SpecialTypeBean> list;
		private final int page;

		PageAdapter(Context context, ArrayList<SpecialTypeBean> list, int page) {
			super(context, list, page, PAGE_ITEM_COUNT);
			this.list = list;
			this.page = page;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// position counts within the page: position 2 on page 1 is bean 1 * 5 + 2 = 7.
			final SpecialTypeBean bean = list.get(page * PAGE_ITEM_COUNT + position);
			// The listener is set again on every getView, because a cell view may come back for
			// another position.
			view.findViewById(R.id.radio_mstype).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.getOnClickListener() != null) {
						bean.getOnClickListener().ongvItemClickListener(v);
					}
				}
			});
			return view;
		}
	}

	private class TypePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, since instantiateItem returns the GridView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The grid only leaves the container. mPages keeps it for the next instantiateItem.
			container.removeView((View) object);
		}
	}

	/**
	 * A ViewPager ignores wrap_content, so unless its height is fixed this one takes the height of
	 * its tallest page (a one-row grid measured without a height limit).
	 */
	private static class WrapPager extends ViewPager {
		WrapPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// An exact height from the parent is used as it is.
			if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
				// The pager adds its pages only while measuring once it is attached, so it is
				// measured once first to get them.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int height = 0;
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					// The pager's width spec is passed through, and the unlimited height lets each
					// grid report its full content height.
					child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					height = Math.max(height, child.getMeasuredHeight());
				}
				// With no pages the height is 0.
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
