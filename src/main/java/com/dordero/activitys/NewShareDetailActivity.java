/*
 * Fills the title, author line and intro from the NewShare extra, and builds one ImageView per
 * picture URL. It then either gives the pager an adapter that serves those same views or calls
 * vanishViews when there are none.
 */
package com.dordero.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.model.NewShare;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Detail page of a share that has no url (extra "poi", a NewShare): its pictures in a pager, the
 * author and date, and the intro (HTML) as text.
 */
public class NewShareDetailActivity extends BaseActivity {

	/**
	 * Null when the extra is missing; the texts then stay as set by the layout and no pictures are
	 * built.
	 */
	NewShare mPoi;
	/**
	 * Built once in onCreate. The adapter adds and removes these same instances, and does not
	 * create new ones.
	 */
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsharedetail);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			mPoi = (NewShare) bundle.getSerializable("poi");

		if (mPoi != null) {
			((TextView) findViewById(R.id.title)).setText(mPoi.getName());
			((TextView) findViewById(R.id.newsharedetail_author)).setText(mPoi.getAuthor() + "  " + mPoi.getDate());
			String intro = mPoi.getIntro();
			if (intro != null) {
				((TextView) findViewById(R.id.newsharedetail_intro)).setText(Html.fromHtml(intro));
			}

			BitmapUtils bitmapUtils = new BitmapUtils(this);
			// A null picture list yields no ImageViews, which leads to the vanishViews branch
			// below.
			if (mPoi.getPics() != null) {
				for (int i = 0; i < mPoi.getPics().size(); i++) {
					ImageView iv = new ImageView(this);
					bitmapUtils.display(iv, mPoi.getPics().get(i));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImageViews.add(iv);
				}
			}
		}

		ViewPager viewPager = (ViewPager) findViewById(R.id.newsharedetail_vp);
		// With no pictures the pager gets no adapter at all.
		if (mImageViews.size() == 0) {
			vanishViews(viewPager);
		} else {
			viewPager.setAdapter(new PicPagerAdapter());
		}
	}

	class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view must not already have a parent at this point, which is why destroyItem
			// detaches it.
			container.addView(mImageViews.get(position));
			return mImageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaching the same instance lets it be added again when the user pages back to it.
			container.removeView(mImageViews.get(position));
		}
	}

	public void onBack(View v) {
		finish();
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
