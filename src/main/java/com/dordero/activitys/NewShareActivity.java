/*
 * Shows a paged, pull-to-refresh list of shared travel notes for the country held in Start's
 * global settings. loadData fetches one page on a worker thread through
 * AppContext.getNewShareListByTag and posts message 1100 to mHandler, with arg1 holding the action
 * (init, refresh or scroll). The handler either replaces or appends the data, rebuilds the adapter
 * rows in mItemDatas, and stores the paging state as the list view's tag. The scroll listener
 * reads that tag to decide whether reaching the footer should fetch the next page. Pages are taken
 * to hold 10 items: lvSumData / 10 gives the next page index, and a page shorter than 10 marks the
 * list full.
 */
package com.dordero.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.IconAnd3StringAdapter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.CountryIdList;
import com.dordero.model.NewShare;
import com.dordero.model.NewShareList;
import com.dordero.naviframe.Start;
import com.dordero.util.StringUtils;
import com.dordero.util.Utils;
import com.dordero.view.PullToRefreshListView;
import com.besttone.igogo.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class NewShareActivity extends BaseActivity {

	/**
	 * Action codes are sent as message arg1; the LISTVIEW_DATA values below are paging states kept
	 * in the list view's tag.
	 */
	public static final int LISTVIEW_ACTION_INIT = 1;
	public static final int LISTVIEW_ACTION_FRESH = 2;
	public static final int LISTVIEW_ACTION_SCROLL = 3;
	public static final int LISTVIEW_DATA_MORE = 1;
	public static final int LISTVIEW_DATA_LOADING = 2;
	public static final int LISTVIEW_DATA_FULL = 3;
	public static final int LISTVIEW_DATA_EMPTY = 4;

	/**
	 * ListView 底部显示的异步加载物件
	 */
	private View lvfooter;
	private TextView lvfoot_more;
	private ProgressBar lvfoot_progress;
	/**
	 * Count of items loaded so far, used to work out the next page index.
	 */
	private int lvSumData;

	@ViewInject(R.id.title)
	private TextView mCountryFilter;

	@ViewInject(R.id.listview)
	private PullToRefreshListView mListview;
	NewShareList mDataList;
	private IconAnd3StringAdapter mListAdapter;
	/**
	 * Rows are built in the same order as mDataList's items, so a row index and an item index
	 * match.
	 */
	private ArrayList<IconAnd3StringAdapter.ItemData> mItemDatas = new ArrayList<IconAnd3StringAdapter.ItemData>();

	@ViewInject(R.id.newtour_myshare)
	Button mMyShare;
	
	private CountryIdList.CountryId filterCountry = new CountryIdList.CountryId();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_newtour);
		ViewUtils.inject(this);
		mMyShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyShare();
			}
		});
		updateFilter();

		mListAdapter = new IconAnd3StringAdapter(this);
		mListAdapter.setData(mItemDatas);
		mListview.setAdapter(mListAdapter);

		lvfooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvfoot_more = (TextView) lvfooter.findViewById(R.id.listview_foot_more);
		lvfoot_progress = (ProgressBar) lvfooter
				.findViewById(R.id.listview_foot_progress);

		mListview.addFooterView(lvfooter); // 添加底部view
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int i,
					long l) {
				// Position 0 is skipped and the rest shift by one, so row i maps to item i-1; taps
				// on the footer are ignored.
				if (i != 0 && view != lvfooter) {
					if (Utils.isFastDoubleClick()) {
						return;
					}
					onListItemClick(i - 1);
				}
			}

		});

		/*--------------------------------------------------------*/
		// 滚动监听
		/*--------------------------------------------------------*/
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListview.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (mItemDatas.size() == 0)
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The bottom is reached when the footer is the last visible row; if
					// getPositionForView throws, this counts as not at the bottom.
					if (view.getPositionForView(lvfooter) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(mListview.getTag());
				// Only the MORE state starts a load, and it becomes LOADING first so that later
				// scroll events cannot start a second fetch before the reply. E.g. with 20 items
				// loaded the request is page 2.
				if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE) {
					mListview.setTag(LISTVIEW_DATA_LOADING);
					lvfoot_more.setText(R.string.load_ing);
					lvfoot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvSumData / 10;
					loadData(mHandler, pageIndex, LISTVIEW_ACTION_SCROLL);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListview.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});

		mListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				// The refresh is sent even when offline; the toast only tells the user.
				loadData(mHandler, 0, LISTVIEW_ACTION_FRESH);
				if (!Utils.isNetConnected(getApplicationContext()))
					Toast.makeText(getApplicationContext(),
							"无法连接网络，请确认后再试!", Toast.LENGTH_SHORT)
							.show();
			}
		});

		initData();
	}

	/**
	 * 我的分享，需登录且为注册用户
	 */
	protected void onMyShare() {
		// Opens the album only when hasLoginUI returns true and the user is registered;
		// unregistered users get a toast instead.
		if(Start.getInstance().hasLoginUI(NewShareActivity.this))
		{
			if(!HBUserState.get().isRegisterUser())
			{
				Toast.makeText(this, "请先注册账号，才可编辑游记", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(NewShareActivity.this,PhotoAlbumActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	private void updateFilter()
	{
		getSelectCountry();
		mCountryFilter.setText(filterCountry.name);
	}
	
	private void getSelectCountry()
	{
		// Read from Start each time, so a country changed elsewhere is picked up on the next
		// updateFilter call.
		filterCountry.id = Start.getInstance().gNetCountryID;
		filterCountry.name = Start.getInstance().gNetCountryName;
	}
	
	protected void onListItemClick(int position) {
		if (mDataList != null) {
			NewShare share = (NewShare) mDataList.getPois().get(position);

			Intent intent = null;
			// 有链接时用网页显示
			if (share.getUrl() != null && share.getUrl().length() > 0) {
				intent = new Intent(this, NewShareWebActivity.class);
			} else {
				intent = new Intent(this, NewShareDetailActivity.class);
			}
			intent.putExtra("poi", share);
			startActivityForResult(intent, 0);
		}
	}

	private void initData() {
		loadData(mHandler, 0, LISTVIEW_ACTION_INIT);
		
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Log.d("THZ", "newtour menu handle msg : " + msg.what);
			switch (msg.what) {
			/** 处理分享数据 */
			case 1100: {
				if (msg.obj != null) {
					// listview数据处理

					NewShareList notice = (NewShareList) msg.obj;

					int size = notice.getPois().size();
					// Scrolling appends items and rows. Init and refresh replace mDataList and
					// clear the rows, e.g. a 10-item first page then a 4-item page gives lvSumData
					// 14.
					if (msg.arg1 == LISTVIEW_ACTION_SCROLL) {
						lvSumData += size;
						mDataList.getPois().addAll(notice.getPois());
					} else {
						mItemDatas.clear();
						mDataList = notice;
						lvSumData = size;
					}

					for (NewShare newshare : notice.getPois()) {
						IconAnd3StringAdapter.ItemData itemData = new IconAnd3StringAdapter.ItemData();
						if (newshare.getPics().size() > 0)
							itemData.strImagePath = newshare.getPics().get(0);
						else
							itemData.strImagePath = "";
						itemData.strContent = newshare.getName();
						itemData.strAddpend1 = newshare.getAuthor();
						itemData.strAddpend2 = newshare.getDate();
						mItemDatas.add(itemData);
					}
					mListAdapter.notifyDataSetChanged();
					// Fewer than 10 items means no more pages and exactly 10 means there may be
					// more; a larger page leaves the state unchanged.
					if (size < 10) {
						mListview.setTag(LISTVIEW_DATA_FULL);
						lvfoot_more.setText(R.string.load_full);
					} else if (size == 10) {
						mListview.setTag(LISTVIEW_DATA_MORE);
						lvfoot_more.setText(R.string.load_more);
					}
				} else {
					// A failed fetch resets the state to MORE, so scrolling to the footer again
					// retries.
					mListview.setTag(LISTVIEW_DATA_MORE);
					lvfoot_more.setText(R.string.load_error);
					Toast.makeText(getApplicationContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
				// 判断是否有数据
				if (mDataList == null || mDataList.getPois().size() == 0) {
					mListview.setTag(LISTVIEW_DATA_EMPTY);
					if (!Utils.isNetConnected(getApplicationContext()))
						lvfoot_more.setText(R.string.load_nonet);
					else
						lvfoot_more.setText(R.string.load_empty);
				}
				lvfoot_progress.setVisibility(View.GONE);

				// After a pull refresh the header is closed with the update time and the list
				// scrolls to the top.
				if (msg.arg1 == LISTVIEW_ACTION_FRESH) {
					mListview.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					mListview.setSelection(0);
				}

				break;

			}

			}
		}
	};

	private void loadData(final Handler handler, final int index, final int action) {
		new Thread() {
			public void run() {
				boolean bRefresh = false;
				// Scroll and refresh pass true and init passes false to getNewShareListByTag.
				if (action == LISTVIEW_ACTION_SCROLL
						|| action == LISTVIEW_ACTION_FRESH) {
					bRefresh = true;
				}
				NewShareList poilist = ((AppContext) getApplication())
						.getNewShareListByTag(filterCountry.id, index, bRefresh);

				Message msg = Message.obtain();
				msg.what = 1100;
				msg.arg1 = action;// 标记动作
				// A null result leaves obj empty, which the handler treats as a failed fetch.
				if (poilist != null) {
					msg.obj = poilist;
				}
				// mHandler was created on the main thread, so the list and views are updated there
				// and not on this worker thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onBack(View v) {
		finish();
	}
	
	public void onChangeCountry(View v)
	{
		CountryFilterActivity.launch(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 110 reloads page 0 only when the country id actually changed.
		if(resultCode == 110)
		{
			String preCountry = filterCountry.id;
			updateFilter();
			if(preCountry.compareTo(filterCountry.id) != 0) // is change country
			{
				loadData(mHandler, 0, LISTVIEW_ACTION_FRESH);
				Toast.makeText(this, "正在刷新...", Toast.LENGTH_SHORT).show();
			}
		}
		// Result 117 is passed up and this screen closes too; every other code, 110 included, also
		// reaches super.
		if(resultCode == 117)
		{
			setResult(117);
			finish();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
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
