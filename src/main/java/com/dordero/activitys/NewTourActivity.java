/*
 * Lists tour entries for the selected country in a pull-to-refresh list that loads ten entries per
 * page. Each load runs on a background thread that asks AppContext for one page and posts it to
 * mHandler as message 1100, with the action in arg1. The handler, on the main thread, replaces or
 * appends the data, rebuilds the row items and stores one of the LISTVIEW_DATA_* states as the
 * list's tag. Scrolling to the footer while the tag is LISTVIEW_DATA_MORE requests the next page;
 * a pull-down or a changed country filter reloads page 0.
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
import com.dordero.model.CountryIdList;
import com.dordero.model.NewTourPoi;
import com.dordero.model.NewTourPoiList;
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

public class NewTourActivity extends BaseActivity
{
	private IconAnd3StringAdapter mListAdapter;
	/**
	 * Row i of mItemDatas shows entry i of mDataList.getPois(), so the two lists are reset and
	 * extended together in the handler.
	 */
	NewTourPoiList mDataList;

	@ViewInject(R.id.title)
	private TextView mCountryFilter;

	private ArrayList<IconAnd3StringAdapter.ItemData> mItemDatas = new ArrayList<IconAnd3StringAdapter.ItemData>();
	private CountryIdList.CountryId filterCountry = new CountryIdList.CountryId();
	@ViewInject(R.id.listview)
	private PullToRefreshListView mListview;
	private View lvfooter;// listview的底部view加载进度条
	private TextView lvfoot_more;
	private ProgressBar lvfoot_progress;
	/**
	 * Counts the entries loaded so far and sets the next page index; for example, 20 loaded
	 * entries make the next request page 20/10 = 2.
	 */
	private int lvSumData;

	/**
	 * Actions travel in msg.arg1: INIT and FRESH replace the list, while SCROLL appends to it.
	 */
	public static final int LISTVIEW_ACTION_INIT = 0x01;
	public static final int LISTVIEW_ACTION_FRESH = 0x02;
	public static final int LISTVIEW_ACTION_SCROLL = 0x03;

	/**
	 * List states stored as the PullToRefreshListView's tag. Only MORE lets a scroll to the end
	 * start a load, and LOADING blocks repeat loads while a page is being fetched.
	 */
	public static final int LISTVIEW_DATA_MORE = 0x01;
	public static final int LISTVIEW_DATA_LOADING = 0x02;
	public static final int LISTVIEW_DATA_FULL = 0x03;
	public static final int LISTVIEW_DATA_EMPTY = 0x04;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("THZ", "newtour menu handle msg : " + msg.what);
			switch (msg.what) {
			case 1100:
				// A null obj means the fetch returned nothing, because loadData then leaves obj
				// unset; the else branch reports this as an error.
				if (msg.obj != null) {

					NewTourPoiList datas = (NewTourPoiList) msg.obj;
					int curSumData = datas.getPois().size();
					

					// A scroll load only starts when rows exist, so mDataList is already set when
					// pages are appended.
					if (msg.arg1 == LISTVIEW_ACTION_SCROLL) {
						lvSumData += curSumData;
						mDataList.getPois().addAll(datas.getPois());
					} else {
						// 刷新初始化
						mItemDatas.clear();
						mDataList = datas;
						lvSumData = curSumData;
					}
					
					for(NewTourPoi info:datas.getPois()){
						IconAnd3StringAdapter.ItemData item = new IconAnd3StringAdapter.ItemData();
						// The first picture, when the entry has any, is used as the row image.
						if (!info.getPics().isEmpty())
							item.strImagePath = info.getPics().get(0);
						item.strContent = info.getName();
						item.strAddpend1 = info.getTime();
						item.strAddpend2 = info.getDate();
						mItemDatas.add(item);
					}
					mListAdapter.notifyDataSetChanged();

					// The page size is ten. Fewer than ten entries marks the end; exactly ten
					// keeps MORE so the next scroll fetches again. More than ten changes neither
					// the tag nor the footer text.
					if (curSumData < 10) {
						mListview.setTag(LISTVIEW_DATA_FULL);
						lvfoot_more.setText(R.string.load_full);
					} else if (curSumData == 10) {
						mListview.setTag(LISTVIEW_DATA_MORE);
						lvfoot_more.setText(R.string.load_more);
					}
				} else {
					mListview.setTag(LISTVIEW_DATA_MORE);
					lvfoot_more.setText(R.string.load_error);
					Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
				}
				// 数据为空--有可能是适配器加载忙，或者网络无法加载
				if (mDataList == null || mDataList.getPois().size() == 0) {
					// EMPTY overrides any state set above, including the MORE set on an error. An
					// empty list therefore stops scroll loading until a refresh.
					mListview.setTag(LISTVIEW_DATA_EMPTY);
					if (!Utils.isNetConnected(getApplicationContext())) {
						lvfoot_more.setText(R.string.load_nonet);
					} else {
					    lvfoot_more.setText(R.string.load_empty);
					}
				}
				lvfoot_progress.setVisibility(View.GONE);
				// Only a pull refresh closes the header and jumps to the top; INIT and SCROLL
				// results leave the header alone.
				if (msg.arg1 == LISTVIEW_ACTION_FRESH) {
					mListview.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					mListview.setSelection(0);// 设置到顶部
				}
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newtour);
		ViewUtils.inject(this);
		
		// hide right button
		{
			Button rightView = (Button)findViewById(R.id.newtour_myshare);
			if(rightView != null)
				rightView.setVisibility(View.GONE);
		}
				
		// Must run before initData, because loadData reads filterCountry.id.
		updateFilter();
		
		mListAdapter = new IconAnd3StringAdapter(this);
		mListAdapter.setData(mItemDatas);
		mListview.setAdapter(mListAdapter);
		// The footer holds the load-state text and the spinner that the handler updates.
		lvfooter = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvfoot_more = (TextView) lvfooter.findViewById(R.id.listview_foot_more);
		lvfoot_progress = (ProgressBar) lvfooter.findViewById(R.id.listview_foot_progress);
		mListview.addFooterView(lvfooter);// 添加底部视图
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, so data rows start at 1 and are
				// shifted down by one. Taps on the footer and quick repeat taps are ignored.
				if(position != 0 && view != lvfooter && !Utils.isFastDoubleClick()){
				    onListItemClick(position - 1);
				}
			}
		});
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListview.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if (mItemDatas.size() == 0)
					return;
				// 判断是否滚动到底部
				boolean scrollEnd = false;

				// The list counts as scrolled to the end when the footer is the last visible
				// position; if the lookup throws, scrollEnd stays false and no load starts.
				try {
					if (view.getPositionForView(lvfooter) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(mListview.getTag());
				if (scrollEnd && lvDataState == LISTVIEW_DATA_MORE) {
					mListview.setTag(LISTVIEW_DATA_LOADING);
					lvfoot_more.setText(R.string.load_ing);
					lvfoot_progress.setVisibility(View.VISIBLE);
					// The page index is the number of entries loaded divided by ten: 10 loaded
					// asks for page 1, and 30 asks for page 3.
					int pageIndex = lvSumData / 10;

					loadData(mHandler, pageIndex, LISTVIEW_ACTION_SCROLL);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mListview.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		mListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload starts even when offline; the toast only informs the user.
				loadData(mHandler, 0, LISTVIEW_ACTION_FRESH);
				if (!Utils.isNetConnected(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "网络未连接，无法获取此类信息", Toast.LENGTH_SHORT).show();
				}
			}
		});

		initData();
	}
	
	private void updateFilter()
	{
		getSelectCountry();

		mCountryFilter.setText(filterCountry.name);
	}
	
	private void getSelectCountry()
	{
		// Copies the id and name from the Start singleton into the shared filterCountry object,
		// which the loader thread reads.
		filterCountry.id  = Start.getInstance().gNetCountryID; 
		filterCountry.name = Start.getInstance().gNetCountryName;		
	}
	
	

	

	protected void onListItemClick(int position) {
		if (mDataList != null) {
			Intent intent = new Intent(this, NewTourDetailActivity.class);
			// The tapped NewTourPoi goes under "poi", the key NewTourDetailActivity reads back
			// with getSerializable.
			intent.putExtra("poi", mDataList.getPois().get(position));
			startActivityForResult(intent, 0);
		}
	}

	private void initData() {
		loadData(mHandler, 0, LISTVIEW_ACTION_INIT);
	}
	

	private void loadData(final Handler handler, final int pIndex, final int action) {
		new Thread() {
			@Override
			public void run() {
				// INIT passes false as the refresh flag, while SCROLL and FRESH pass true; what
				// the flag changes is decided inside AppContext.
				boolean isRefresh = false;
				if (action == LISTVIEW_ACTION_SCROLL || action == LISTVIEW_ACTION_FRESH)
					isRefresh = true;
				NewTourPoiList datas = ((AppContext) getApplication()).getNewTourPoiListByTag(filterCountry.id, pIndex, isRefresh);
				Message msg = Message.obtain();
				msg.what = (int) 1100;
				msg.arg1 = action;
				if (datas != null) {
					msg.obj = datas;
				}
				// Results are handled on the handler's thread, so this worker thread touches no
				// views.
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onBack(View view) {
		finish();
	}

	public void onChangeCountry(View view) {
		CountryFilterActivity.launch(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 110) {
			// The old id is kept so the list reloads only when the chosen country actually
			// changed; compareTo needs the old id to be non-null.
			String preCountry = filterCountry.id;
			updateFilter();
			if (preCountry.compareTo(filterCountry.id)!= 0) {
				loadData(mHandler, 0, LISTVIEW_ACTION_FRESH);
				Toast.makeText(this, "正在刷新...", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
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
