/*
 * Shows one tour entry passed under "poi": its name, a scrollable intro, a swipeable picture
 * gallery with position dots, and a map panel for the entry's country. The panel hides the
 * download button when that country's map is installed. It hides the buy button for a free
 * country; otherwise it shows either a price with a buy button or the owned period with a renew
 * button. Download and buy first require a network connection and a passing login check from
 * Start, then hand off to AppContext or BuyCountryMapActivity.
 */
package com.dordero.activitys;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.hbapi.HBPriceCenter;
import com.dordero.mappackage.MapInstaller;
import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.dordero.model.NewTourPoi;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewTourDetailActivity extends BaseActivity
{
	@ViewInject(R.id.newtour_detail_countryinfo)
	TextView mCountryInfo;
	
	@ViewInject(R.id.newtour_detail_info)
	TextView mDetailInfo;
	
	@ViewInject(R.id.dl_map)
	Button mDlMap;

    @ViewInject(R.id.newtour_detail_buylay)
    LinearLayout mBuyLay;
    
    @ViewInject(R.id.buy_map)
    Button mBuyMap;
    
	@ViewInject(R.id.add_fav)
	CheckBox mAddFav;
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private ArrayList<ImageView> mAdImageViews; // 滑动的图片集合
	private List<View> mDots; // 图片标题正文的那些点
	/**
	 * Index of the page on screen, shared with the page listener and used to mark the first dot.
	 */
	private int mCurrentItem = 0; // 当前图片的索引号
	NewTourPoi mPoi;
 
	private LinearLayout mDotsLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newtourdetail);
		ViewUtils.inject(this);
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null)
			mPoi = (NewTourPoi) bundle.getSerializable("poi");
		
		if(mPoi != null){
			TextView titleView = (TextView)findViewById(R.id.tourbook_intro_name);
			titleView.setText(mPoi.getName());
		
			mDetailInfo.setText(mPoi.getIntro());
			mDetailInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
			
			initViewPager();
				
			String countryCode = mPoi.getCountry(); 
			String countryName = CountryIdList.get().getCountryName(countryCode);
			
			// An installed map needs no download button; otherwise the button is explicitly
			// enabled.
			if(MapInstaller.getInstance().isInstalled(countryCode)){
				mDlMap.setVisibility(View.GONE);
			} else {
					mDlMap.setEnabled(true);
			}
						
			if (HBPriceCenter.get().isCountryFree(countryCode))
			{
				mBuyMap.setVisibility(View.GONE);
				
				String strInfo = String.format("%s地图\n免费使用", countryName);
			
				mCountryInfo.setText(strInfo);					
			} else {
				// The period string chooses between buy and renew; length() is called on it, so it
				// must be non-null.
				String peroid = AccountMapList.get().getPeroid(countryCode);

				if (peroid.length() == 0) //not signup ,haven't buy
				{
					mBuyMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_buy));	
					
					// A price of 0 is treated as unknown and shown as dashes, not as free.
					double price = HBPriceCenter.get().getShowPrice(countryCode);
					String strInfo;
					if (price != 0)
						strInfo = String.format("%s地图:￥%.2f元", countryName, price);						
					else 
						strInfo = String.format("%s地图\n1个月使用期限:￥---元", countryName);
					
					mCountryInfo.setText(strInfo);					
										
				}
				else {
					mBuyMap.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_renew));	
					
					String strInfo = String.format("%s地图\n使用期限:%s", countryName, peroid);
	 
					mCountryInfo.setText(strInfo);
				}
			}
			
		}
	
	}
	
	/**
	 * 初始化滑动组件
	 */
	void initViewPager() {
		// Both lists are created before setViewPager fills them. The adapter receives the same
		// list object, so pages and dots stay index-aligned.
		mAdImageViews = new ArrayList<ImageView>();

		mDotsLayout = (LinearLayout) findViewById(R.id.dotslayout);
		mDots = new ArrayList<View>();

		// 加载多张本地图片，可以是本地已有，也可以从网络获取.
		setViewPager();

		// ViewPager
		viewPager = (ViewPager) findViewById(R.id.vp);
		viewPager.setAdapter(new MyPagerAdapter(mAdImageViews));
		viewPager.setCurrentItem(mCurrentItem);// 设置ViewPager当前页
		viewPager.setOnPageChangeListener(new MyPageChangeListener()); // 页面变化时的监听器

	}

	/**
	 * 加载多张本地图片，可以是本地已有，也可以从网络获取.
	 */
	private void setViewPager() {
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// 加载多张本地图片，可以是本地已有，也可以从网络获取.
		for (int i = 0; i < mPoi.getPics().size(); i++) {
			ImageView iv = new ImageView(this);
			String Itempath = mPoi.getPics().get(i);
			bitmapUtils.display(iv, Itempath);
			
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
	
			mAdImageViews.add(iv);
	
			View v_dot = new View(this);
			// Dots are 13 by 13 pixels, since ViewGroup.LayoutParams sizes are in pixels.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(13, 13);
			v_dot.setPadding(10, 10, 10, 10);
			v_dot.setLayoutParams(lp);
			v_dot.setBackgroundResource(R.drawable.dot_normal);
			mDotsLayout.addView(v_dot);
			mDots.add(v_dot);
		}

		// With zero or one picture the dots are hidden and the focus call is skipped, which also
		// avoids indexing an empty mDots.
		if(mPoi.getPics().size() <= 1){
			mDotsLayout.setVisibility(View.GONE);
		}else{
			mDots.get(mCurrentItem).setBackgroundResource(R.drawable.dot_focused);
		}

	};

	/**
	 * ViewPager 适配器
	 */
	public class MyPagerAdapter extends PagerAdapter {
		ArrayList<ImageView> list = new ArrayList<ImageView>();

		public MyPagerAdapter(ArrayList<ImageView> list) {
			// Keeps the caller's list object itself, so the empty list created at the field
			// declaration is simply replaced.
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			// Undoes instantiateItem by removing the same prebuilt view from the pager.
			pViewPager.removeView(this.list.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is also its own key, as instantiateItem returns the view it adds.
			return arg0 == arg1;
		}

		public int getCount() {
			return this.list.size();
		}

		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			// Pages are built in advance by setViewPager; this only attaches the one for this
			// position.
			pViewPager.addView(this.list.get(position));
			return this.list.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * ViewPager监听器 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The previous page index, so each selection repaints just the old and the new dot. It
		 * starts at 0 to match mCurrentItem.
		 */
		int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		@Override
		public void onPageSelected(int position) {
			mCurrentItem = position;
			mDots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			mDots.get(position).setBackgroundResource(R.drawable.dot_focused);

			oldPosition = position;

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Called when the scroll state changes. Useful for discovering when the
		 * user begins dragging, when the pager is automatically settling to the
		 * current page, of when it is fully stopped/idle. state: The new scroll
		 * state.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	@OnClick(R.id.myheader_led)
	public void onBack(View view) {
		finish();
	}

	public void onAddFav(View v) {

	}

	public void onDlMap(View v)
	{
		// The network check comes before the login check; a false result from either ends the
		// action with no download.
		if(!Utils.isNetConnected(this))
		{
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Start.getInstance().hasLoginUI(NewTourDetailActivity.this))
        {
       		return;
        }
		
		((AppContext)getApplication()).chooseRundir(this);
	}

	public void onBuyMap(View v)
	{
		if(!Utils.isNetConnected(this))
		{
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		if(!Start.getInstance().hasLoginUI(NewTourDetailActivity.this))
        {
       		return;
        }
		
		// The entry's country code is what BuyCountryMapActivity receives.
		String countryCode = mPoi.getCountry();
		BuyCountryMapActivity.launch(this, countryCode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
