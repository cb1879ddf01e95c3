package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dordero.api.ApiClient;
import com.dordero.api.URLs;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.mappackage.MapDownloader;
import com.dordero.mappackage.MapInstaller;
import com.dordero.model.AccountMapList;
import com.dordero.model.AdvertiseList;
import com.dordero.model.CountryIdList;
import com.dordero.model.NewShareList;
import com.dordero.model.NewTourPoiList;
import com.dordero.model.NewestHotList;
import com.dordero.model.PackageMapList;
import com.dordero.model.ReadObjectsFromFile;
import com.dordero.model.WriteObjectsToFile;
import com.dordero.naviframe.Start;
import com.dordero.tts.BaiduTTS;
import com.dordero.util.CachePolicy;
import com.dordero.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The application: channel and version, the saved HB user, the user's maps, and the server lists
 * (prices, countries, ads, hot points, tour points, shares) with their local copies.
 * Local copies are kept in the app's files folder (RUNDIR is not known yet when they are read);
 * util.CachePolicy tells whether a copy was fetched within the current hour.
 */
public class AppContext extends Application {

	/**
	 * These three hosts take query strings built below; the pager lists send PAGE_SIZE items per
	 * page.
	 */
	private static final String ADS_URL = "http://ads.example:8080/api/ads";
	private static final String NEWESTHOT_URL = "http://tiles.example:8080/api/newesthot";
	private static final String NEWTOUR_URL = "http://tiles.example:8080/api/newtour";
	private static final int PAGE_SIZE = 10;

	/**
	 * Background loader threads write this and the UI thread reads it, hence volatile. It stays
	 * null until a local copy or a fetch sets it.
	 */
	private volatile AdvertiseList mAdList = null;
	/**
	 * This is never null and is replaced whole, never changed in place. mNHcountry is "" until a
	 * country is set, and is compared ignoring case.
	 */
	private volatile NewestHotList mNHlist = new NewestHotList();
	private volatile String mNHcountry = "";
	/**
	 * This is guarded by the lock of the synchronized loadLocalCache.
	 */
	private boolean mCacheLoaded = false;
	/**
	 * These are the keys of background jobs still running, guarded by this set's own lock.
	 */
	private final HashSet<String> mLoading = new HashSet<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		BaiduTTS.setContext(this);
		Start.getInstance().setContext(this);
	}

	/** manifest meta-data UMENG_CHANNEL, "preinstall" when absent */
	public static String getChannelName(Context context) {
		String channel = "preinstall";
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get("UMENG_CHANNEL");
				if (value != null && value.toString().length() > 0)
					channel = value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/** versionName of the package */
	public static String getVersionStr(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			if (pi.versionName != null)
				return pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return HBApiClient.gVersion;
	}

	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	/**
	 * Restores the saved HB user, then loads the local copies and asks the server for the price
	 * list, the district list, the pay page host, the SIM's phone number and the user's maps on
	 * a background thread.
	 */
	public void initHBApi() {
		// The user is restored on the calling thread, so code running after initHBApi already sees
		// it, and the check in the thread below sees it too.
		Object o = readCache("userstate");
		if (o instanceof HBUserState)
			HBUserState.set((HBUserState) o);

		new Thread() {
			public void run() {
				// This runs first so screens have the saved lists while the fetches run. It fills
				// only lists still empty, so a fetch that finished earlier is not overwritten.
				loadLocalCache();
				loadHBProducts();
				loadCountryIdList();
				loadPackageMapList();
				HBApiClient.getZhifuUrl();
				queryPhone();
				if (HBUserState.get().isValid())
					loadAccountMapList(HBUserState.get().getUserName());
			}
		}.start();
	}

	public void readAllLocalCache() {
		loadLocalCache();
	}

	public void saveUserState() {
		saveCache("userstate", HBUserState.get());
	}

	public AccountMapList getAccountMapList(boolean isRefresh) {
		if (!HBUserState.get().isValid())
			return AccountMapList.get();
		return getAccountMapList(HBUserState.get().getUserName(), isRefresh, true);
	}

	/** The user's maps from dordero/softServiceUse.htm (no local copy is kept). */
	public AccountMapList getAccountMapList(String userName, boolean isRefresh, boolean isCache) {
		if (userName == null || userName.length() == 0)
			return AccountMapList.get();
		// Freshness is kept per user name, so another user fetches again. It is marked only on
		// success, so a failed fetch is retried on the next call.
		String key = "accountmap_" + userName;
		if (!isRefresh && AccountMapList.get().isValid() && isFresh(key))
			return AccountMapList.get();
		if (loadAccountMapList(userName))
			markFresh(key);
		return AccountMapList.get();
	}

	/** the user's HB orders; the order count, or -1 */
	public int searchMyOrder() {
		if (!HBUserState.get().isValid())
			return -1;
		return HBApiClient.searchMyOrders();
	}

	public void getHBProducts() {
		getHBProducts(false);
	}

	public void getHBProducts(boolean isRefresh) {
		// The mark comes only after a successful fetch, so a failure is retried on the next call.
		if (!isRefresh && HBPriceCenter.get().isValid() && isFresh("hbprices"))
			return;
		if (loadHBProducts())
			markFresh("hbprices");
	}

	/** null when no country list is known */
	public CountryIdList getCountryIdList(boolean isRefresh) {
		// Fetches when asked, when the list is empty, or when the copy is stale. On failure
		// loadCountryIdList falls back to the local copy.
		if (isRefresh || CountryIdList.get().isEmpty() || !isFresh("countryids")) {
			if (loadCountryIdList())
				markFresh("countryids");
		}
		return CountryIdList.get().isEmpty() ? null : CountryIdList.get();
	}

	/**
	 * Ads of every country (the callers filter by title). On the UI thread this never waits: it
	 * answers with the local copy and fetches in the background. With isCache false, only a
	 * freshly fetched list is returned.
	 */
	public AdvertiseList getAdvertiseList(boolean isRefresh, boolean isCache) {
		// On the UI thread a stale or missing list starts a fetch and returns at once: mAdList,
		// possibly null, or null when isCache is false.
		if (!isRefresh && mAdList != null && isFresh("ads"))
			return mAdList;
		if (isMainThread()) {
			// The key "ads" lets only one fetch run; calls made while it runs start nothing.
			runInBackground("ads", new Runnable() {
				public void run() {
					loadAdvertiseList();
				}
			});
		} else if (loadAdvertiseList()) {
			return mAdList;
		}
		return isCache ? mAdList : null;
	}

	public NewTourPoiList getNewTourPoiListByTag(String countryId, int page, boolean isRefresh) {
		// Example: countryId "FR", page 2 gives "newtour_fr_2" (file newtour_fr_2.dat); null or ""
		// gives "newtour_all_2".
		String name = "newtour_" + tagName(countryId) + "_" + page;
		Object o;
		if (!isRefresh && isFresh(name)) {
			o = readCache(name);
			if (o instanceof NewTourPoiList)
				return (NewTourPoiList) o;
		}
		// This is a blocking network call made on the caller's thread.
		String res = httpGet(NEWTOUR_URL + "?country=" + enc(countryId) + "&page=" + page
				+ "&pagesize=" + PAGE_SIZE);
		if (res != null) {
			NewTourPoiList list = NewTourPoiList.parse(res);
			saveCache(name, list);
			markFresh(name);
			return list;
		}
		// The fetch failed, so the local copy is used even when stale; null when there is none.
		o = readCache(name);
		return o instanceof NewTourPoiList ? (NewTourPoiList) o : null;
	}

	/** shares of all users for the country ("" for all countries), through HB showshareinfos.htm */
	public NewShareList getNewShareListByTag(String countryId, int page, boolean isRefresh) {
		String name = "newshare_" + tagName(countryId) + "_" + page;
		Object o;
		if (!isRefresh && isFresh(name)) {
			o = readCache(name);
			if (o instanceof NewShareList)
				return (NewShareList) o;
		}
		// Only null counts as a failure; an empty list is saved and marked like any other.
		NewShareList list = HBApiClient.getShare(null, countryId, PAGE_SIZE, page);
		if (list != null) {
			saveCache(name, list);
			markFresh(name);
			return list;
		}
		o = readCache(name);
		return o instanceof NewShareList ? (NewShareList) o : null;
	}

	/**
	 * Never null. On the UI thread (the map drawing) it answers with the local copy and fetches
	 * in the background at most once an hour per country and page.
	 */
	public NewestHotList getNewestHotListByTag(final String countryId, final int page,
			boolean isRefresh) {
		String key = "newesthot_" + tagName(countryId) + "_" + page;
		if (isMainThread()) {
			// It is marked before the fetch starts, so a failed fetch is not retried until the
			// copy's hour has passed. isRefresh is ignored on this thread.
			if (!isFresh(key)) {
				markFresh(key);
				runInBackground(key, new Runnable() {
					public void run() {
						loadNewestHotList(countryId, page);
					}
				});
			}
			// This is always the page-0 list of the country, whatever page was asked.
			return cachedNewestHotList(countryId);
		}
		NewestHotList list = null;
		if (isRefresh || !isFresh(key))
			list = loadNewestHotList(countryId, page);
		// Only pages above 0 have their own file. Page 0 goes on to the country's copy without a
		// page suffix.
		if (list == null && page > 0) {
			Object o = readCache(key);
			list = o instanceof NewestHotList ? (NewestHotList) o : new NewestHotList();
		}
		if (list == null)
			list = cachedNewestHotList(countryId);
		return list;
	}

	/** hot list of the country last set by setNewestHotListfromCache; never null */
	public NewestHotList getNHlistincountry() {
		return mNHlist;
	}

	public void setNewestHotListfromCache(String countryId) {
		// The name has no page, e.g. "newesthot_fr": the page-0 copy written by loadNewestHotList.
		Object o = readCache("newesthot_" + tagName(countryId));
		// null becomes "" so the compareToIgnoreCase calls never get a null argument.
		mNHcountry = countryId == null ? "" : countryId;
		mNHlist = o instanceof NewestHotList ? (NewestHotList) o : new NewestHotList();
	}

	/**
	 * Lets the user choose where maps are stored (when no map is installed yet), then opens the
	 * map download screen.
	 */
	public void chooseRundir(final Activity activity) {
		// A map counts as installed when Roam_d.clr exists under RUNDIR; then no location is
		// offered.
		if (Start.RUNDIR.length() > 0 && new File(Start.RUNDIR + "/Roam_d.clr").exists()) {
			MapManagerActivity.launch(activity);
			return;
		}
		final ArrayList<String> roots = new ArrayList<String>();
		// The primary storage comes first, so with no other card found the dialog is skipped.
		roots.add(Environment.getExternalStorageDirectory().getPath());
		for (String sd : Utils.scanAllMaybeSD(false)) {
			if (!roots.contains(sd))
				roots.add(sd);
		}
		if (roots.size() == 1) {
			setRundir(roots.get(0) + "/igogo");
			MapManagerActivity.launch(activity);
			return;
		}
		String[] items = new String[roots.size()];
		for (int i = 0; i < roots.size(); i++) {
			String info = Utils.getSDSpaceInfo(roots.get(i));
			// An empty space text falls back to the path itself.
			items[i] = info.length() > 0 ? info : roots.get(i);
		}
		new AlertDialog.Builder(activity)
				.setTitle("请选择地图存放位置")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which indexes roots because items was built in the same order.
						setRundir(roots.get(which) + "/igogo");
						MapManagerActivity.launch(activity);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/** the SIM belongs to China Telecom (46003, 46005, 46011) */
	public boolean isChinaTelecom() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return false;
		String op = tm.getSimOperator();
		return "46003".equals(op) || "46005".equals(op) || "46011".equals(op);
	}

	/**
	 * The mkdirs result is not checked. RUNDIR is set and saved with a synchronous commit before
	 * the installer and downloader switch to it.
	 */
	private void setRundir(String dir) {
		File f = new File(dir);
		if (!f.exists())
			f.mkdirs();
		Start.RUNDIR = dir;
		SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("RUNDIR", dir);
		editor.commit();
		MapInstaller.getInstance().changeSDPath(dir);
		MapDownloader.getInstance().changeSDPath(dir);
	}

	/** local copies; runs once, from readAllLocalCache or the initHBApi thread */
	private synchronized void loadLocalCache() {
		if (mCacheLoaded)
			return;
		// The flag is set before reading, so the copies are read at most once even if a read
		// yields nothing.
		mCacheLoaded = true;
		Object o = readCache("ads");
		if (o instanceof AdvertiseList && mAdList == null)
			mAdList = (AdvertiseList) o;
		o = readCache("countryids");
		if (o instanceof CountryIdList && CountryIdList.get().isEmpty())
			CountryIdList.set((CountryIdList) o);
		o = readCache("hbprices");
		if (o instanceof HBPriceCenter && !HBPriceCenter.get().isValid())
			HBPriceCenter.set((HBPriceCenter) o);
	}

	private boolean loadHBProducts() {
		if (HBApiClient.searchProducts() > 0) {
			saveCache("hbprices", HBPriceCenter.get());
			return true;
		}
		return false;
	}

	private boolean loadCountryIdList() {
		// Success needs both a 0 answer and a non-empty list.
		if (HBApiClient.getDistrictList() == 0 && !CountryIdList.get().isEmpty()) {
			saveCache("countryids", CountryIdList.get());
			return true;
		}
		// On failure the local copy is used only when nothing is held in memory.
		if (CountryIdList.get().isEmpty()) {
			Object o = readCache("countryids");
			if (o instanceof CountryIdList)
				CountryIdList.set((CountryIdList) o);
		}
		return false;
	}

	/** the old API's map products, which ChooseProductActivity offers */
	private void loadPackageMapList() {
		String res = httpGet(URLs.HOST + "api/package/list");
		if (res != null)
			PackageMapList.parse(res);
	}

	private boolean loadAccountMapList(String userName) {
		return HBApiClient.getUseTime(userName) == 0 && AccountMapList.get().isValid();
	}

	private boolean loadAdvertiseList() {
		String res = httpGet(ADS_URL);
		if (res == null)
			return false;
		AdvertiseList list = AdvertiseList.parse(res);
		mAdList = list;
		saveCache("ads", list);
		markFresh("ads");
		return true;
	}

	/** page 0 also becomes the country's local copy (and the current list for that country) */
	private NewestHotList loadNewestHotList(String countryId, int page) {
		String res = httpGet(NEWESTHOT_URL + "?country=" + enc(countryId) + "&page=" + page);
		if (res == null)
			return null;
		NewestHotList list = NewestHotList.parse(res);
		// The page key is marked here. Page 0 is saved only under the name without a page, which
		// readCache for page 0 never asks for.
		markFresh("newesthot_" + tagName(countryId) + "_" + page);
		if (page > 0)
			saveCache("newesthot_" + tagName(countryId) + "_" + page, list);
		if (page == 0) {
			saveCache("newesthot_" + tagName(countryId), list);
			// The current list is replaced only for the country chosen by
			// setNewestHotListfromCache; a null countryId never matches.
			if (countryId != null && countryId.compareToIgnoreCase(mNHcountry) == 0)
				mNHlist = list;
		}
		return list;
	}

	private NewestHotList cachedNewestHotList(String countryId) {
		// A null countryId reads "newesthot_all".
		if (countryId != null && countryId.compareToIgnoreCase(mNHcountry) == 0)
			return mNHlist;
		Object o = readCache("newesthot_" + tagName(countryId));
		return o instanceof NewestHotList ? (NewestHotList) o : new NewestHotList();
	}

	private void queryPhone() {
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			if (imsi != null && imsi.length() > 0)
				HBApiClient.queryPhone(imsi, HBUserState.get().meidcode);
		} catch (SecurityException e) {
			// reading the IMSI needs the phone-state permission
		}
	}

	private boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** runs job on a new thread unless a job with the same key is still running */
	private void runInBackground(final String key, final Runnable job) {
		// Check and add happen under one lock, so two callers cannot both start the same job.
		synchronized (mLoading) {
			if (mLoading.contains(key))
				return;
			mLoading.add(key);
		}
		new Thread() {
			public void run() {
				try {
					job.run();
				} finally {
					synchronized (mLoading) {
						mLoading.remove(key);
					}
				}
			}
		}.start();
	}

	private boolean isFresh(String key) {
		CachePolicy cp = CachePolicy.get();
		synchronized (cp) {
			return cp.isCached(key);
		}
	}

	private void markFresh(String key) {
		CachePolicy cp = CachePolicy.get();
		synchronized (cp) {
			cp.addKey(key);
		}
	}

	private static String tagName(String countryId) {
		if (countryId == null || countryId.length() == 0)
			return "all";
		// Lower case makes "FR" and "fr" share keys and files.
		return countryId.toLowerCase();
	}

	private String cachePath(String name) {
		// These files live in the files folder, which exists before RUNDIR is chosen.
		return new File(getFilesDir(), name + ".dat").getPath();
	}

	private Object readCache(String name) {
		ArrayList<Object> list = new ArrayList<Object>();
		new ReadObjectsFromFile<Object>().onReadObjectsList(cachePath(name), list);
		// This returns the first object of the file, or null when the reader yields none.
		return list.isEmpty() ? null : list.get(0);
	}

	private void saveCache(String name, Serializable obj) {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		list.add(obj);
		new WriteObjectsToFile<Serializable>().onWriteObjects(cachePath(name), list);
	}

	private static String enc(String s) {
		try {
			// null is sent as an empty value, e.g. "country=".
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not reached.
			throw new RuntimeException(e);
		}
	}

	/** plain GET; the body as UTF-8 text, null on an error or a status other than 200 */
	private String httpGet(String url) {
		return ApiClient.http(url, null);
	}
}
