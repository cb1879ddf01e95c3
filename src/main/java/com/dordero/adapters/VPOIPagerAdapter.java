/*
 * Pages through a fixed list of prebuilt VPOIOneView views in a ViewPager. instantiateItem calls
 * updateshow, adds the view and returns it; destroyItem calls closeshow before removing it.
 */
package com.dordero.adapters;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dordero.view.VPOIOneView;

import java.util.ArrayList;

public class VPOIPagerAdapter extends PagerAdapter {
	ArrayList<VPOIOneView> VPoiViewList = new ArrayList<VPOIOneView>();

	public VPOIPagerAdapter( ArrayList<VPOIOneView> list ) {
		VPoiViewList = list;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Positions outside the list are ignored.
		if (position >= 0 && position < VPoiViewList.size()) {
			ViewPager pViewPager = ((ViewPager) container);
			VPoiViewList.get(position).closeshow();
			pViewPager.removeView(VPoiViewList.get(position));
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the page view itself as its
		// key.
		return view == object;
	}

	@Override
	public int getCount() {
		return VPoiViewList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (position >= 0 && position < VPoiViewList.size()) {
			ViewPager pViewPager = ((ViewPager) container);
			VPoiViewList.get(position).updateshow();
			pViewPager.addView(VPoiViewList.get(position));
			return VPoiViewList.get(position);
		}
		// Gives null when the position is out of range.
		return null;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// Saves no state, matching the empty restoreState above.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
