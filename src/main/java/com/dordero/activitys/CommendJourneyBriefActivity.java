/*
 * Shows a short brief of one tour, passed in as a serialized FavTourData under "favtour": its
 * name, its trimmed intro and a swipeable gallery. The gallery holds one image for each point of
 * interest that resolves to spot data with an image that decodes. Gallery pages and indicator dots
 * are built together in setViewPager, and the page-change listener moves the focused dot. The
 * detail action opens the tour intro screen, and result codes 102 and 106 from deeper screens are
 * passed on to this screen's caller.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavTourData;
import com.dordero.util.ImgFileToBitmap;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommendJourneyBriefActivity extends BaseActivity {
	
	/**
	 * parseJson is called before name, intro or days are read.
	 */
	private FavTourData mData = null;
	
	/**
	 * Page views and indicator dots are filled in the same step, so dot i always belongs to page
	 * i.
	 */
	private ArrayList<ImageView>   mAdImageViews;
	private LinearLayout 		mDotsLayout;
	private List<View>  		mDots ;
    /**
     * Index of the page now shown; starts at 0 and is updated by CJPicPageChangeListener.
     */
    private int mCurrentItem = 0;
    private ViewPager viewPager;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_commendjourneybrief);
		
		Bundle b = getIntent().getExtras();
		mData = (FavTourData) b.getSerializable("favtour"); // 获取传递过来的值
		if (mData != null) {
			mData.parseJson();
			
			TextView tvName = (TextView) findViewById(R.id.tourbook_intro_name);
			tvName.setText(mData.name);

			TextView tvContent = (TextView) findViewById(R.id.journey_feature_content);
			String intro = mData.intro.trim();
			tvContent.setText(intro);
			
			// The gallery is built only when tour data arrived; otherwise the layout stays as
			// inflated.
			initViewPager();
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 102) {
			// Result codes 102 and 106 are both passed to the caller, closing this screen.
			setResult(resultCode);
			finish();
		} else if (resultCode == 106) {
			setResult(resultCode);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void onBack(View v) {
		finish();
	}
	
	public void onTodetail(View v) {
		Intent intent = new Intent(this, CommendJourneyIntroActivity.class);
		intent.putExtra("favtour", mData);
		CommendJourneyBriefActivity.this.startActivityForResult(intent, 10);
	}
	

	void initViewPager() {
		mAdImageViews = new ArrayList<ImageView>();
		mDotsLayout = (LinearLayout) findViewById(R.id.dotslayout);
		mDots = new ArrayList<View>();	
		
		// Must fill mAdImageViews before the adapter is built, since CJPicAdapter keeps that same
		// list object.
		setViewPager() ;
		
		viewPager  = (ViewPager) findViewById(R.id.vp);
		viewPager .setAdapter(new CJPicAdapter(mAdImageViews));	
		viewPager .setCurrentItem(mCurrentItem);		
		viewPager .setOnPageChangeListener(new CJPicPageChangeListener());
	}

	public class CJPicAdapter extends PagerAdapter {
		/**
		 * This empty list is replaced by the constructor argument, so the adapter reads the
		 * activity's list directly.
		 */
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		
		public CJPicAdapter(ArrayList<ImageView> list) {
			this.list = list;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Guards against positions past the list size.
			if (position < list.size()) {
				((ViewPager) container).removeView((View) list.get(position));
			}
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself, so a page's key object and its view
			// are the same instance.
			return view == object;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
	
		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state.
			return null;
		}
	
		@Override
		public void startUpdate(View container) {
	
		}
	
		@Override
		public Object instantiateItem(View container, int position) {
			// Positions past the end give null and add nothing to the pager.
			if (position >= list.size()) {
				return null;
			}
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}
	}
	private class CJPicPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the first dot, which setViewPager marks as focused.
		 */
		private int oldPosition = 0;
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	
		@Override
		public void onPageSelected(int position) {
			mCurrentItem = position;
			// Moves the focus from the previous dot to the new page's dot.
			mDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			mDots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}	
	
	private void setViewPager() {
		// Walks each day's points in order and uses zname, or pname when zname is null or empty,
		// to look up spot data. A point is skipped when lookup returns null or its image fails to
		// decode, so there can be fewer pages than points.
		for (FavTourData.FavDay favDay : mData.days) {
			for (FavTourData.FavPoiInfo fInfo : favDay.pois) {
				String name = fInfo.zname;
				if (name == null || name.length() < 1) {
					name = fInfo.pname;
				}
				CommendFeatureSpotData data = CommendFeatureSpotList.getInstance().getByPIDandName(fInfo.pid, name);
				if (data != null) {
					ImageView imageView = new ImageView(this);
					Bitmap bitmap = ImgFileToBitmap.decodeBmfBitmap(data.strImgFile);
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						mAdImageViews.add(imageView);
						View v_dot = new View(this);
						// Layout parameters are in pixels, so each dot is 13 by 13 pixels.
						v_dot.setLayoutParams(new ViewGroup.LayoutParams(13, 13));
						v_dot.setPadding(10, 10, 10, 10);
						v_dot.setBackgroundResource(R.drawable.dot_normal);
						mDotsLayout.addView(v_dot);
						mDots.add(v_dot);
					}
				}
			}
		}
		
		// With zero or one image the dots are hidden; otherwise the first dot is focused to match
		// the starting page 0.
		if (mAdImageViews.size() <= 1) {
			mDotsLayout.setVisibility(View.GONE);
		} else {
	        mDots.get(0).setBackgroundResource(R.drawable.dot_focused);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
