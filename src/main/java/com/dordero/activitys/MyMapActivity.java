/*
 * Shows the user's purchased country maps in a two-column grid and drives their download, pause,
 * resume, cancel, upgrade and country switching. On creation GetMapJsonTask fetches the map
 * catalogue and diff files into Start.RUNDIR on a background thread and posts codes to the
 * main-thread Handler. The Handler parses them into the shared MapsJson, rebuilds the grid through
 * updateList and re-queues maps saved for reinstallation. While downloads run, a Timer posts
 * refresh messages so progress and speed stay current; it is stopped in onPause and restarted in
 * onResume. Choosing a different country sets countryChanged, which onBack reports to the caller
 * as result 111.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.MyMapAdapter;
import com.dordero.adapters.MyMapAdapter.MyMapDada;
import com.dordero.api.URLs;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.mappackage.MapDownloader;
import com.dordero.mappackage.MapInfoOnFTP;
import com.dordero.mappackage.MapInstaller;
import com.dordero.mappackage.MapsJson;
import com.dordero.mappackage.MapsJson.DiffMapsItem;
import com.dordero.mappackage.MapsJson.MapsItem;
import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.dordero.naviframe.Start;
import com.dordero.util.PrefsHelper;
import com.dordero.util.Utils;
import com.dordero.xutilsext.HttpUtilsExt;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class MyMapActivity extends BaseActivity
{

	/**
	 * Set from the "reset" extra; when true onCreate relaunches the app and ends the process, and
	 * the refresh handler skips the installed-map alert.
	 */
	boolean breset = false;
	private GridView mGridView;
	private MyMapAdapter mGridAdapter;// 地图列表适配器
	private Handler mHandler;// 主线程Handler

	ProgressDialog mPB;
	private ProgressDialog mPD;

	/**
	 * Shared catalogue from MapInfoOnFTP; parseMapJson fills it in place, and updateList, onDlMap
	 * and doReDownload iterate its maps list.
	 */
	private MapsJson mMapsjson = MapInfoOnFTP.getInstance().getMapsJson();

	/**
	 * Lets onResume skip the one-shot refresh on the first resume, because the task started in
	 * onCreate already loads the list.
	 */
	private boolean hasResumed = false;
	private Timer mTimer = null;

	/**
	 * Taken from the "showBuy" extra; updateList clears it once a bought map other than HKG or MAC
	 * is seen, and opens the buy list once if it is still set after the loop.
	 */
	private boolean showBuy = false;

	/**
	 * Remote catalogue and diff URLs that doDownJson saves as Mapinfo.json and thzdiff.json.
	 */
	private String serverurl = URLs.getMapCfgUrl();
	private String diffurl = URLs.getMapDiffUrl();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mymap);
		((TextView) findViewById(R.id.title)).setText("我的地图");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			showBuy = extras.getBoolean("showBuy");
			breset = extras.getBoolean("reset");
			// Reset path: cancel the notification, relaunch the launcher activity with CLEAR_TOP,
			// finish and end the process; the return keeps the view setup below from running.
			if (breset) {
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
				mNotificationManager.cancel(9945);  //当前的notificationId 9945
				
				Intent i = getPackageManager()
						.getLaunchIntentForPackage(getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				System.exit(0);
				return;
			}
		}

		mGridView = (GridView) findViewById(R.id.mymap_gridview);
		mGridView.setNumColumns(2);
		
		mGridView.setGravity(Gravity.CENTER);//居中 
		
		// dip2px turns 10dp into pixels for the current screen density, for example 20px at
		// density 2.0.
		mGridView.setVerticalSpacing(dip2px(10));//  垂直间距

		mGridView.setHorizontalSpacing(dip2px(10));
		mGridAdapter = new MyMapAdapter(this);
		mGridAdapter.setListener(new MyMapAdapter.MyMapListener()
		{

			@Override
			public void onSelectCountry(String countryId)
			{
				// Paid countries need a purchase that is still in time: type 0 asks to buy, type 1
				// asks to renew. Free countries, and purchases still in time, go straight to
				// doChangeCountry.
				if (!HBPriceCenter.get().isCountryFree(countryId)) {
					if (!AccountMapList.get().isBuyed(countryId)) {
						IsToBuyMap(CountryIdList.get()
								.getCountryName(countryId), countryId, 0);
						return;
					} else if (!AccountMapList.get().isInTime(countryId)) {
						IsToBuyMap(CountryIdList.get()
								.getCountryName(countryId), countryId, 1);
						return;
					}
				}

				doChangeCountry(countryId);
			}

			@Override
			public void onResumeDownload(String countryId)
			{
				// Every queue change restarts the refresh timer with a 1 s period so the tile
				// shows the new state.
				MapDownloader.getInstance().resumeItem(
						getApplicationContext(), countryId);
				startFreshInTimer(1000);
			}

			@Override
			public void onPauseDownload(String countryId)
			{
				MapDownloader.getInstance().pauseItem(getApplicationContext(),
						countryId);
				startFreshInTimer(1000);
			}

			@Override
			public void onDownload(String countryId)
			{
				if (Utils.isNetConnected(MyMapActivity.this)) {
					onDlMap(countryId);
				} else {
					showToast("网络未连接");
				}

			}

			@Override
			public void onCancelDownload(String countryId)
			{
				MapDownloader.getInstance().deleteItem(
						getApplicationContext(), countryId);
				startFreshInTimer(1000);
			}

			@Override
			public void onBuyMap()
			{
				if (Utils.isNetConnected(MyMapActivity.this)) {
					BuyMapListActivity.launch(MyMapActivity.this);
				} else {
					showToast("网络未连接");
				}

			}

			@Override
			public void onUpgrade(String countryId)
			{
				if (Utils.isNetConnected(MyMapActivity.this)) {
					final String countryKey = countryId;
					// Offers either an update, which reuses onDownload, or a country switch; when
					// offline it falls back to switching.
					new AlertDialog.Builder(MyMapActivity.this)
							.setTitle(getString(R.string.dlg_title))
							.setMessage("您想要")
							.setPositiveButton("更新地图",
									new OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which)
										{
											onDownload(countryKey);
										}
									})
							.setNegativeButton("切换国家", new OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									onSelectCountry(countryKey);
								}
							}).show();
				} else {
					onSelectCountry(countryId);
				}
			}

		});

		mGridView.setAdapter(mGridAdapter);
		setProgressBarIndeterminateVisibility(true);

		init();

		// Restarts a queue left pending by the downloader if it has items but has not been started
		// yet.
		if (MapDownloader.getInstance().isNeedDownload()
				&& !MapDownloader.getInstance().isStarted()) {
			MapDownloader.getInstance().startDownload(getApplicationContext());
		}
	}

	public void onMoreMap(View v)
	{
		BuyMapListActivity.launch(this);
	}

	/**
	 * A city id closes this screen through onBack. Any other id opens CitySelectActivity with
	 * request code 1, and its result comes back through onActivityResult.
	 */
	protected void goToCitySelect(String countryId)
	{
		if (Start.getInstance().isACity(countryId)) {
			onBack(null);
		} else {
			Intent intent = new Intent(this, CitySelectActivity.class);
			intent.putExtra("curCity", "");
			intent.putExtra("showcountry", true);
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * A map that was just downloaded cannot be switched to until restart, so only a toast is
	 * shown. A different country (compared case-insensitively) is selected in Start, its cached
	 * hot list is loaded, city selection opens and the grid is redrawn with the new selected
	 * marker. The same country does nothing.
	 */
	private void doChangeCountry(String countryId)
	{

		if (MapInstaller.getInstance().isNewDownloadMap(countryId)) {
			Toast.makeText(this, "新地图需要软件重启才能使用。", Toast.LENGTH_SHORT)
					.show();

		} else if (Start.getInstance().mSelectedCountryID.compareToIgnoreCase(
				countryId) != 0) {
			countryChanged = true;

			Start.getInstance().selectCountry(countryId);
			((AppContext) getApplication())
					.setNewestHotListfromCache(countryId);

			goToCitySelect(countryId);
			updateList();
		}
	}

	/**
	 * type 0 means the map is not bought; any other value means the licence has expired.
	 * Cancelling an expired map still switches to it, while cancelling an unbought map does
	 * nothing.
	 */
	void IsToBuyMap(String country, final String countryId, final int type)
	{
		String name = "的导航功能授权已过期，是否再续费？";
		String strT = "续费";

		if (type == 0) {
			name = "的地图未购买，是否购买？";
			strT = "购买";
		}

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage(country + name)
				.setPositiveButton(strT, new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						BuyCountryMapActivity.launch(MyMapActivity.this,
								countryId);
					}
				})
				.setNegativeButton("取消", new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if (type != 0) {
							doChangeCountry(countryId);
						}
					}
				}).show();
	}

	public int dip2px(float dpValue)
	{  
	     final float scale = getResources().getDisplayMetrics().density;  
	     // Adding 0.5 rounds to the nearest pixel: 10dp at density 1.5 gives 15.5, which truncates
	     // to 15.
	     return (int) (dpValue * scale + 0.5f);  
	}  
	/**
	 * Warns about mobile data use; "continue" runs onDlMap, and the negative button only
	 * dismisses.
	 */
	protected void alert3GNet(final String countryKey)
	{

		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dlg_title))
				.setMessage("地图下载会耗费较大数据流量，建议在wifi环境下下载。")
				.setPositiveButton("继续下载", new OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						onDlMap(countryKey);
					}
				}).setNegativeButton("稍后下载", null).show();
	}

	/**
	 * Finds the catalogue item whose id matches case-insensitively and queues a copy() of it. If
	 * free space is short, a toast is shown and the loop stops; an id that is not in the catalogue
	 * queues nothing.
	 */
	protected void onDlMap(String countryKey)
	{
		for (MapsItem item : mMapsjson.maps) {
			if (item.id.compareToIgnoreCase(countryKey) != 0)
				continue;

			MapsItem it = item.copy();
			long freeSpace = Utils.getFreeSpace(Start.RUNDIR);
			// The item needs its size plus 5*1024 of headroom: a size of 100000 requires at least
			// 105120 free, in the units both values share.
			if (freeSpace < it.size + 5 * 1024) {

				Toast.makeText(this, "手机剩余存储空间不足，请先清理", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			go2Download(it);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 111 from city selection closes this screen too, passing the change up. Codes 875
		// and 2012 must carry data with a "countryId" extra, which is then downloaded.
		if (resultCode == 111) {
			onBack(null);
		}

		if (resultCode == 875) {
			String countryId = data.getExtras().getString("countryId");
			onDlMap(countryId);
		}

		if (resultCode == (2011 + 1)) {
			String countryId = data.getExtras().getString("countryId");
			onDlMap(countryId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume()
	{
		// While a download is running the grid refreshes every second; otherwise each resume after
		// the first triggers a single refresh.
		if (MapDownloader.getInstance().isDownloading())
			startFreshInTimer(1000);
		else {
			if (hasResumed) {
				startFreshInTimer(0);
			} else
				hasResumed = true;
		}

		super.onResume();
		boolean isFlagPay = false;
		if (isFlagPay) {
			isFlagPay = true;
			new GetMyOrderListTask().execute(isFlagPay);
		}
		MobclickAgent.onResume(this);
	}

	void showToast(String err)
	{
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause()
	{
		stopFreshInTimer();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Stops any earlier timer so only one runs. Any non-zero argument gives a fixed 1000 ms repeat
	 * after 50 ms, and zero posts a single refresh after 50 ms. The timer thread only posts 564,
	 * so updateList still runs on the main thread.
	 */
	public void startFreshInTimer(int peroid)
	{
		stopFreshInTimer();
		mTimer = new Timer();

		if (peroid != 0)
			mTimer.schedule(new java.util.TimerTask()
			{
				public void run()
				{
					mHandler.sendEmptyMessage(564);
				}
			}, 50, 1000);
		else
			mTimer.schedule(new java.util.TimerTask()
			{
				public void run()
				{
					mHandler.sendEmptyMessage(564);
				}
			}, 50);
	}

	public void stopFreshInTimer()
	{
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start creates a fresh one.
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void go2Download(MapsItem item)
	{
		// Adds the item to the queue, then starts the downloader if it never started, or resumes
		// it if it is paused.
		MapDownloader.getInstance().add(item);
		if (!MapDownloader.getInstance().isStarted()) {
			MapDownloader.getInstance().startDownload(getApplicationContext());
		} else if (!MapDownloader.getInstance().isDownloading()) {
			MapDownloader.getInstance().resumeDownload();
		}

		startFreshInTimer(1000);
	}

	/**
	 * Request code 1 lets the caller receive results 111 and 119 from this screen.
	 */
	public static void launch(Activity context)
	{
		Intent intent = new Intent(context, MyMapActivity.class);
		context.startActivityForResult(intent, 1);
	}

	public static void launch(Activity context, boolean showBuy)
	{
		Intent intent = new Intent(context, MyMapActivity.class);
		intent.putExtra("showBuy", showBuy);
		context.startActivityForResult(intent, 1);
	}

	/**
	 * Rebuilds the tiles from the catalogue, including only bought maps. Each tile gets an install
	 * state, a selected flag, and, when queued, state 3 with downState 1 (waiting in queue), 2
	 * (first item, downloading) or 3 (first item, paused, showing its stored percent).
	 */
	public void updateList()
	{
		String urlPath = getResources().getString(
				R.string.serverurl_countrypng);

		ArrayList<MyMapDada> datas = new ArrayList<MyMapDada>();

		for (MapsItem item : mMapsjson.maps) {
			if (!AccountMapList.get().isBuyed(item.id)) {
				mGridAdapter.setData(datas);
				continue;
			}

			if (showBuy && item.id.compareToIgnoreCase("HKG") != 0
					&& item.id.compareToIgnoreCase("MAC") != 0)
				showBuy = false;

			MyMapDada data = new MyMapDada();
			data.countryId = item.id;
			data.countryName = item.name;
			// Picture URL is the configured base plus the upper-cased id, for example base +
			// "/FRA".
			data.countryPic = urlPath + "/" + item.id.toUpperCase();

			// state: 0 已下载, 1 未下载, 2 有更新, 3 下载队列中
			if (MapInstaller.getInstance().isInstalled(item.id)) {
				if (AccountMapList.get().isInTime(item.id)) {
					if (MapInstaller.getInstance().hasNewVer(item)) {
						data.state = 2;
						data.info = "有更新," + item.getSizeShow();
					} else {
						data.state = 0;
						data.info = "";
					}
				} else {
					// An installed map whose licence expired keeps state 0 but is flagged
					// hasOutOfTime with a renewal message.
					data.state = 0;
					data.info = "已过期，请续费";
					data.hasOutOfTime = true;
				}
			} else {
				data.state = 1;
				data.info = "未下载," + item.getSizeShow();
			}

			if (Start.getInstance().mSelectedCountryID
					.compareToIgnoreCase(data.countryId) == 0) {
				data.selected = true;
			} else
				data.selected = false;

			if (MapDownloader.getInstance().isInQueue(item)) {
				data.state = 3;
				if (MapDownloader.getInstance().isFirstItem(item)) {

					if (MapDownloader.getInstance().isDownloading()) {
						data.downState = 2;
						data.percent = (int) MapDownloader.getInstance()
								.getPercent();

						int speed = (int) MapDownloader.getInstance()
								.getSpeed();
						String strSpeed = Integer.toString(speed) + "k/s";
						// Speed is shown in k/s below 1024 and as two-decimal m/s above: 800 gives
						// "800k/s", 1536 gives "1.50m/s".
						if (speed >= 1024) {
							strSpeed = String.format("%.2fm/s",
									speed / 1024.0);
						}
						data.speed = strSpeed;

					} else {
						data.downState = 3;
						data.speed = "等待";
						int per = MapDownloader.getInstance().getPercent(
								item.id);
						data.percent = per;
					}
				} else {
					data.downState = 1;
				}
			}

			// Offline, only installed tiles (state 0 or 2) are listed, since the others cannot be
			// downloaded.
			if (!Utils.isNetConnected(MyMapActivity.this)) {
				if (data.state == 0
						|| data.state == 2)
					datas.add(data);
			} else
				datas.add(data);

			mGridAdapter.setData(datas);
		}

		if (showBuy) {
			BuyMapListActivity.launch(this);
			showBuy = false;
		}

		mGridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		mGridAdapter.clear();
		super.onDestroy();
	}

	private void init()
	{
		// 564 刷新列表, 955 关闭进度并刷新, 998 获取地图信息失败, 999 解析地图信息
		mHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				// The catalogue file is ready. This can arrive twice: once for the cached file and
				// again after a fresh download.
				case 999:
					if (mPD != null) {
						mPD.dismiss();
						mPD = null;
					}
					parseMapJson();

					break;
				case 955:
					if (mPD != null) {
						mPD.dismiss();
						mPD = null;
					}
					updateList();

					break;
				case 998:
					if (mPD != null) {
						mPD.dismiss();
						mPD = null;
					}
					if (!Utils.isNetConnected(MyMapActivity.this))
						Toast.makeText(getApplicationContext(),
								"无法获得地图信息,网络未连接", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), "无法获得地图信息！",
								Toast.LENGTH_SHORT).show();
					break;
				case 564:
					updateList();
					if (!breset)
						alertMapInstalled();
					break;
				default:
					break;
				}
			}
		};

		new GetMapJsonTask().execute();

	}

	/**
	 * Shown only when the downloader asks for it, and marked as shown first; both the button and
	 * cancelling the dialog end in doRestart.
	 */
	private void alertMapInstalled()
	{
		if (MapDownloader.getInstance().isNeedShowAlert()) {
			MapDownloader.getInstance().setHasShowAlert();

			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dlg_title))
					.setMessage("地图已全部安装完成，需要重启软件!")
					.setPositiveButton("马上重启", new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							doRestart();
						}
					}).setOnCancelListener(new OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							doRestart();
						}

					}).show();
		}
	}

	protected void doRestart()
	{
		// Result 119 tells the caller that a restart is needed.
		setResult(119);
		finish();
	}

	/**
	 * Runs on the task's background thread. 999 is posted if either download returns a positive
	 * value, and 998 only if both are negative. Mixes such as 0 and -1 post nothing.
	 */
	protected void doDownJson()
	{
		
		int ret1 = HttpUtilsExt.get().downloadFile(serverurl,
				Start.RUNDIR + "/Mapinfo.json");
		int ret2 = HttpUtilsExt.get().downloadFile(diffurl,
				Start.RUNDIR + "/thzdiff.json");
		if (ret1 > 0 || ret2 > 0)
			mHandler.sendEmptyMessage(999);
		else if (ret1 < 0 && ret2 < 0) {

			mHandler.sendEmptyMessage(998);
		}

	}

	private void parseDiffJson()
	{
		// The diff only applies to a catalogue that parsed as valid.
		if (mMapsjson.isValid()) {

			try {
				String res = "";
				File f = new File(Start.RUNDIR + "/thzdiff.json");
				FileInputStream fileInputStream = new FileInputStream(f);
				// available() serves as the file length so the whole file is read into one buffer.
				int length = fileInputStream.available();
				byte[] buffer = new byte[length];
				fileInputStream.read(buffer);
				res = EncodingUtils.getString(buffer, "UTF-8");
				fileInputStream.close();

				MapsJson mjson = new MapsJson();

				ArrayList<DiffMapsItem> ditems = mjson.parseDiffJson(res);

				ArrayList<MapsJson.MapsItem> updateItems = new ArrayList<MapsJson.MapsItem>();

				// For each installed map, the first diff entry with the same id (case-sensitive)
				// is taken. Its item is queued as an update only if the installed version equals
				// requireVer exactly.
				for (MapsJson.MapsItem item : MapInstaller.getInstance().mMaps) {

					for (MapsJson.DiffMapsItem ditem : ditems) {
						if (item.id.compareTo(ditem.item.id) == 0) {
							if (item.ver.compareTo(ditem.requireVer) == 0)
								updateItems.add(ditem.item);
							break;
						}
					}
				}

				mMapsjson.combineUpdateDatas(updateItems);

			} catch (Exception e) {
				e.printStackTrace();

			}

		}
	}

	protected void parseMapJson()
	{

		// A read or parse failure keeps the previous catalogue contents; updateList and
		// doReDownload still run afterwards.
		try {
			String res = "";
			File f = new File(Start.RUNDIR + "/Mapinfo.json");
			FileInputStream fileInputStream = new FileInputStream(f);
			int length = fileInputStream.available();
			byte[] buffer = new byte[length];
			fileInputStream.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fileInputStream.close();

			mMapsjson.parseJson(res);

			parseDiffJson();

		} catch (Exception e) {
			e.printStackTrace();

		}

		updateList();

		doReDownload();
	}

	private void doReDownload()
	{

		// The comma-separated "reinstallmap" preference is cleared right after reading, so the
		// list is used only once.
		String maps = PrefsHelper.get().loadString(
				MyMapActivity.this.getApplicationContext(), "reinstallmap", "");
		PrefsHelper.get().saveString(
				MyMapActivity.this.getApplicationContext(), "reinstallmap", "");

		boolean bb = (maps.length() > 0);

		if (bb) {
			Toast.makeText(this, "开始更新地图", Toast.LENGTH_SHORT).show();

			// The base package is queued ahead of the listed maps. For example "FRA,DEU" queues
			// base, FRA and DEU, with ids matched case-insensitively.
			MapsItem base = mMapsjson.getBase().copy();

			MapDownloader.getInstance().add(base);

			String[] mms = maps.split(",");
			for (int i = 0; i < mms.length; i++) {
				for (MapsItem item : mMapsjson.maps) {
					if (item.id.compareToIgnoreCase(mms[i]) != 0)
						continue;

					MapsItem newItem = item.copy();
					MapDownloader.getInstance().add(newItem);
				}
			}

			if (!MapDownloader.getInstance().isStarted()) {
				MapDownloader.getInstance().startDownload(
						getApplicationContext());
			} else if (!MapDownloader.getInstance().isDownloading()) {
				MapDownloader.getInstance().resumeDownload();
			}

		}
	}

	/**
	 * Set by doChangeCountry; makes onBack return 111 and store the selected country.
	 */
	boolean countryChanged = false;

	public void onBack(View v)
	{
		// Stores the selected country as the net country before finishing, so the caller sees the
		// new choice.
		if (countryChanged) {
			setResult(111);

			String countryname = Start.getInstance().getSelectedCountryInfo().zName;
			String countryId = Start.getInstance().mSelectedCountryID;
			Start.getInstance().setNetCountry(countryId, countryname);
		}

		finish();
	}

	@Override
	public void onBackPressed()
	{
		onBack(null);
	}

	/**
	 * onPreExecute replaces any earlier dialog with a cancelable progress dialog. doInBackground
	 * refreshes products and posts 999 at once if a cached catalogue exists, so cached data shows
	 * first, then downloads fresh files when online.
	 */
	public class GetMapJsonTask extends AsyncTask<Void, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (mPD != null) {
				mPD.cancel();
				mPD = null;
			}
			mPD = ProgressDialog.show(MyMapActivity.this, "", "正在获取地图包信息..");
			mPD.setCancelable(true);
		}

		@Override
		protected Integer doInBackground(Void... arg0)
		{

			((AppContext) getApplication()).getHBProducts(true);

			File f = new File(Start.RUNDIR + "/Mapinfo.json");
			boolean oldExist = f.exists();
			if (oldExist) {
				mHandler.sendEmptyMessage(999);
			}

			if (Utils.isNetConnected(MyMapActivity.this)) {
				doDownJson();
			} else {
				// -1 is returned only when offline with no cached catalogue; onPostExecute then
				// shows a toast and closes the screen.
				if (!oldExist) {
					return -1;
				}
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			if (result == -1) {
				Toast.makeText(MyMapActivity.this.getApplicationContext(),
						"无法获得地图信息,网络未连接", Toast.LENGTH_SHORT).show();
				onBack(null);
			}

		}
	}

	/**
	 * Refreshes the account map list, then searches orders; a negative result shows a failure
	 * toast, and the grid is rebuilt either way.
	 */
	public class GetMyOrderListTask extends AsyncTask<Boolean, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(Boolean... params)
		{

			boolean bRefresh = params[0].booleanValue();
			((AppContext) getApplication()).getAccountMapList(bRefresh);

			int ret = ((AppContext) getApplication()).searchMyOrder();

			return ret;
		}

		@Override
		protected void onPreExecute()
		{

			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}

			mPB = ProgressDialog.show(MyMapActivity.this, "更新订购信息",
					"正在更新...");
			mPB.setCancelable(true);
			// Cancelling the progress dialog cancels the task and leaves the screen.
			mPB.setOnCancelListener(new OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{
					cancel(true);
					onBack(null);

				}
			});
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result)
		{

			if (mPB != null) {
				// The listener is removed before cancel() so that closing the dialog on success
				// does not trigger onBack.
				mPB.setOnCancelListener(null);
				mPB.cancel();
				mPB = null;
			}

			if (result < 0) {
				showToast("更新失败，请到‘用户中心’中查看订购状态");
			}

			updateList();
			super.onPostExecute(result);
		}
	}

}
