/*
 * Base activity that adds a sliding quick-access menu to its subclasses and routes taps on that
 * menu, on the top buttons and on the menu key. initSlidingMenu builds the behind view, pairs
 * seven icons with a string array, finds the top buttons and attaches their listeners. Menu rows
 * go through mHandler as message codes from 1001 up, and each opens a screen, often only after a
 * login or init check from Start. Child results come back in onActivityResult. There the activity
 * either finishes with a forwarded result code, reloads the avatar, or, after a QR scan, asks for
 * a country and hands the code to UseQRCodeTask. updateUserAccount refreshes the login label and
 * avatar on resume and whenever the menu is opened.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.adapters.IconStringAdapter;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.Advertise;
import com.dordero.model.AdvertiseList;
import com.dordero.model.CountryIdList;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.LButton;
import com.besttone.igogo.R;
import com.google.zxing.client.android.CaptureActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class QuitMenuBaseActivity2 extends SlidingFragmentActivity{

	private  ListView listViewSliding;
	private ImageButton mBtnMenu;
	private LButton mBtnPhoto;
	private ImageButton mBtnJchd;
	private IconStringAdapter mListAdapter;
	private TextView mLogin;
	/**
	 * Avatar bitmap currently shown on mBtnPhoto; onActivityResult recycles it before loading a
	 * replacement, and updateUserAccount overwrites it.
	 */
	Bitmap bitmapTX_ ;	
	
	/**
	 * Menu icons in row order: index i pairs with entry i of quitmenu_names in the adapter and
	 * with message code 1001 + i in mHandler, so adding or reordering rows means changing all
	 * three together.
	 */
	private final int[] QUITMENU_ARRAY = { 
			R.drawable.shortcuticon03, R.drawable.shortcuticon04, R.drawable.shortcuticon09, 
			R.drawable.shortcuticon08, R.drawable.shortcuticon02, R.drawable.shortcuticon05,
			R.drawable.shortcuticon06
			};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Not called from onCreate here; a subclass must call it before onResume, because
	 * updateUserAccount uses mLogin, mBtnJchd and mBtnPhoto, which are only assigned in this
	 * method.
	 */
	protected void initSlidingMenu() {
		
		setBehindContentView(R.layout.quick_menu2);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		
		// Margin mode means only a swipe that starts near the edge of the content opens the menu,
		// so horizontal gestures elsewhere still reach the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		listViewSliding = (ListView) findViewById(R.id.sliding_menu);
		mListAdapter = new IconStringAdapter(this);
		
		// add titles
		String[] QUITMENU_STR_ARRAY = getResources().getStringArray(R.array.quitmenu_names);
		
		mListAdapter.setData(QUITMENU_ARRAY, QUITMENU_STR_ARRAY);
		listViewSliding.setAdapter(mListAdapter);
		
		// Buttons on top
		mBtnMenu = (ImageButton) findViewById(R.id.main_menu_btn_tomainmenu);
		mBtnPhoto = (LButton) findViewById(R.id.photo);
		mLogin = (TextView) findViewById(R.id.loginbtn);
		mBtnJchd = (ImageButton)findViewById(R.id.ibtn_jchd);
		
		// Listeners are attached last because setOnClickListener dereferences every view found
		// above.
		setOnClickListener();
	}
	
	// 检查是否有新广告
	@SuppressLint("DefaultLocale")
	protected boolean haveNewAd()
	{
		// Returns true when the ads that apply to the selected country differ from the string
		// stored under "advertise" in that country's preferences file. It also returns true when
		// nothing is stored yet, and false when there is no ad list or every ad is filtered out.
		AppContext appContext = (AppContext) getApplicationContext();
		AdvertiseList adListdata = appContext.getAdvertiseList(false, true);
		
		if (adListdata == null)
		{
			return false;
		}
		//与当前显示内容对比
		SharedPreferences sp = this.getSharedPreferences(Start.getInstance().mSelectedCountryID, MODE_PRIVATE);
		String ad = sp.getString("advertise", "");
		if (ad.length() < 1)
			return true;
		
		String strC = "";
		List<Advertise> ads = adListdata.getAds();
		// Builds one ';'-terminated entry per surviving ad, in list order, so the same ads in a
		// different order also count as new.
		for(Advertise ad1 : ads) { 
			//KTCP 广告只在 hkg 下考虑
	        if (ad1.getTitle().contains("KTCP") && Start.getInstance().mSelectedCountryID.compareToIgnoreCase("hkg") != 0)
	        {
	        	continue;
	        }

	        //指定了country或city时，需要过滤
	        if (ad1.getTitle().contains(","))
	        {
	        	// A comma marks a country-restricted ad; the match is a case-insensitive substring
	        	// test against the whole title, e.g. country "hkg" matches title "HKG,Sale".
	        	String strTitle = ad1.getTitle().toUpperCase();
	        	String strCid = Start.getInstance().mSelectedCountryID.toUpperCase();
	        	if (!strTitle.contains(strCid))
	        		continue;
	        }

	        // the titles as JCHDActivity saves them, the country list cut off
	        String title = ad1.getTitle();
	        // Restricted titles are upper-cased and trimmed, then lose their first four
	        // characters, so "HKG,Sale" contributes "SALE;"; titles without a comma are kept as
	        // they are.
	        strC += (title.contains(",") ? title.toUpperCase().trim().substring(4) : title) + ";";
	    }
		
		if (strC.length() < 1)
			return false;
	
		// The comparison ignores case, so a difference only in letter case is not treated as a new
		// ad.
		return ad.compareToIgnoreCase(strC) != 0 ? true : false;
	}
	
	private void setOnClickListener()
	{
		mBtnMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Utils.isFastDoubleClick gates the handlers here so that a quick second tap is
				// ignored.
				if(!Utils.isFastDoubleClick())
				{
					// The message button icon is chosen before the menu toggles, so it already
					// shows the new-ad state as the menu slides in.
					if(haveNewAd()){
						mBtnJchd.setBackgroundResource(R.drawable.selector_btn_messagef);
					}else{
						mBtnJchd.setBackgroundResource(R.drawable.selector_btn_message);
					}
					
					toggle();
					updateUserAccount();
				}
				
				
			}
		});
		
		listViewSliding.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {

				if ( !Utils.isFastDoubleClick() ) {
					// Rows are dispatched through mHandler as 1001 + position: the third row
					// (position 2) sends 1003 and opens TraceManagerActivity.
					mHandler.sendEmptyMessage(position + 1001);
				}

			}
		});
		
		
		mBtnPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onLogin();
			}
		});
		
		mLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onLogin();
			}
		});
		
		
	}

	/**
	 * Shared by the avatar and the login label. A logged-in user goes to the user centre;
	 * otherwise the login screen opens only when a network connection exists, and a toast is shown
	 * instead when there is none.
	 */
	void onLogin() {
		if (!Utils.isFastDoubleClick()) {
			if (HBUserState.get().isValid()) {
				VIPUserCenterActivity.launch(this);
			} else {
				
				
				
				if (!Utils.isNetConnected(this)) {
					Toast.makeText(this, "网络未连接...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				VIPLoginActivity.launch(this);
			}
			
		}// end of isFastDouble..
	}
	

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.d("THZ", "Quitmenu handle msg : " + msg.what);

			switch (msg.what) {

				// 我的预警
				case 1001:
					// Start.hasLoginUI gates most rows; when it returns false, nothing is opened
					// here.
					if (Start.getInstance().hasLoginUI(QuitMenuBaseActivity2.this)) {

						Intent intent = new Intent(QuitMenuBaseActivity2.this, MyYJActivity.class);
						QuitMenuBaseActivity2.this.startActivityForResult(intent, 0);

					}
					break;

				// 我的最爱
				case 1002:
					if (Start.getInstance().hasLoginUI(QuitMenuBaseActivity2.this) && Start.getInstance().isInitedUI(QuitMenuBaseActivity2.this)) {
						
 						Intent intent = new Intent(QuitMenuBaseActivity2.this, NewFavActivity.class);
						QuitMenuBaseActivity2.this.startActivityForResult(intent, 3);

					}
					break;

				// 轨迹管理
				case 1003:
					// Trace management and more settings (1007) open without any login check.
					Intent intent = new Intent(QuitMenuBaseActivity2.this, TraceManagerActivity.class);
					QuitMenuBaseActivity2.this.startActivityForResult(intent, 0);
					break;

				// 扫码授权
				case 1004:
					
					if (Start.getInstance().hasLoginUI(QuitMenuBaseActivity2.this)) {
						// There are three checks before scanning: login, a valid HBPriceCenter and
						// a phone-registered account. Each failure shows a toast and returns
						// early.
						if (!HBPriceCenter.get().isValid()) {
							alertErr("尚未获取可授权的国家/地区，请稍后再试");
							return;
						}
						
						//先检查是否是注册用户
						if (!HBUserState.get().isPhoneAccount()){
							
							
							alertErr("目前只支持手机号注册用户，请先用手机号注册");
							return;
						}
						
						CaptureActivity.launch(QuitMenuBaseActivity2.this);
					}
					
					break;

				// 轨迹分享
				case 1005:
					if (Start.getInstance().hasLoginUI(QuitMenuBaseActivity2.this)) {

						Intent intent3 = new Intent(QuitMenuBaseActivity2.this, NewShareActivity.class);
						QuitMenuBaseActivity2.this.startActivityForResult(intent3, 1);

					}
					break;

				//紧急求救
				case 1006:
					if (Start.getInstance().hasLoginUI(QuitMenuBaseActivity2.this)) {
						if (Start.getInstance().isInitedUI(QuitMenuBaseActivity2.this)) {
							UrgencyActivity.launch(QuitMenuBaseActivity2.this);

						}
					}
					break;

				//更多设置
				case 1007:

					Intent intent2 = new Intent(QuitMenuBaseActivity2.this, MoresettingActivity.class);
					QuitMenuBaseActivity2.this.startActivityForResult(intent2, 3);
					break;

				default:
					break;
			}

		}
	};

	
	/**
	 * Finishes with result 102, the same code that onActivityResult passes up unchanged when a
	 * child returns it.
	 */
	public void backMainHome()
	{
		setResult(102);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12323 refreshes the avatar. The old bitmap is recycled first to free its pixels,
		// then Start.loadBitmap is tried again, and btn_photo01_u is used when it yields null.
		if (requestCode == 12323) {
			if (bitmapTX_ != null) {
				bitmapTX_.recycle();
				bitmapTX_ = null;
			}
			bitmapTX_ = Start.loadBitmap(Start.getTouxiang());
			if (bitmapTX_ != null) {
				Drawable drawable = new BitmapDrawable(bitmapTX_);
				mBtnPhoto.setBackgroundDrawable(drawable);
			} else {
				mBtnPhoto.setBackgroundResource(R.drawable.btn_photo01_u);
			}
		}

		// Results 116 and 117 both finish this activity with 117, while 102 and 106 are passed up
		// unchanged; these branches finish without calling super.
		if (resultCode == 116 || resultCode == 117) {  //会员登录后的结果

			setResult(117);

			finish();

		} else if (resultCode == 102) {

			setResult(resultCode);
			finish();

		} else if (resultCode == 106) {

			setResult(106);
			finish();

		} else if ( resultCode == CaptureActivity.SCAN_SUCCESS && data != null) {

			// The scanned text is kept in licenseCode for selectCountry, and only a 16-character
			// code goes on to the country dialog.
			String ret = data.getExtras().getString(CaptureActivity.SCAN_RESULT);
			licenseCode = ret;
			if (licenseCode.length() != 16){
				alertErr("你扫描的不是远游授权码");
				return;
			}
			
			//弹出列表选择国家
			
			ArrayList<String> names = new ArrayList<String>();
			// Dialog rows follow mCountryIds order, so the index later passed to selectCountry
			// addresses the same list.
			for (CountryIdList.CountryId cid : mCountryIds)
				names.add(cid.name);
			
			int size = names.size();
			String[] countrys = names.toArray(new String[size]);
			
	        new AlertDialog.Builder(this).setTitle("请选择要授权的国家/地区")     
					.setSingleChoiceItems(countrys, // 国家名列表
										    0,      // 默认选中第一项
										    new	DialogInterface.OnClickListener() { //选中项改变时激发
										        // Picking a row starts authorisation at once and
										        // closes the dialog; the positive button only
										        // dismisses it.
										        public void onClick(DialogInterface dialog,
													int which) {
													//which 是选中项的索引
										        	selectCountry(which);
										        	dialog.dismiss();
										        }
				      })
	      .setPositiveButton("取消", null) // 添加取消按钮
	      .show(); // 显示对话框

			super.onActivityResult(requestCode, resultCode, data);

		} else {
			
			
			super.onActivityResult(requestCode, resultCode, data);

		}



	}

	/**
	 * which is a row index from the dialog; the matching country id is sent to useQRCode together
	 * with the stored licenseCode.
	 */
	protected void selectCountry(int which) {
		String id = mCountryIds.get(which).id;
		useQRCode(licenseCode, id);
	}
	ArrayList<CountryIdList.CountryId> mCountryIds = null;
	String licenseCode = "";


	public void goToUserCenter()
	{
		VIPUserCenterActivity.launch(this);
		finish();
	}


	/*
	 * 弹出对话框，请求用户确认
	 * */
	void showWait(String err) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.dlg_title))
				.setMessage(err)
				.setNegativeButton("确认", null)
				.show();
	}

	void alertErr(String err) {
		Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Progress dialog of the running UseQRCodeTask; it is cancelled and cleared at both ends of
	 * the task, so a second task does not leave an old dialog on screen.
	 */
	ProgressDialog mPB;
	public class UseQRCodeTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}

			mPB = ProgressDialog.show(QuitMenuBaseActivity2.this, "使用授权码", "正在授权...");
		}

		@Override
		protected Integer doInBackground(String... param) {

			String key = param[0];
			String country = param[1];

			int ret = HBApiClient.useQRCode(HBUserState.get().getUserName(), country, key);
			// A server result of 53 is returned as 36, so both reach the same branch in
			// onPostExecute.
			return ret == 53 ? 36 : ret;
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (mPB != null) {
				mPB.cancel();
				mPB = null;
			}

			// On 0, the dialog is shown and goToUserCenter finishes this activity right after.
			if (result == 0) {
				showWait("授权码使用成功，请在'个人中心'中查看");

				//直接进入个人中心
				goToUserCenter();

			} else if (result == 36) {
				showWait("授权码已被使用，不能重复使用");
			} else if (result == 37) {
				showWait("授权码无效，请确认");
			} else {
				showWait("请求失败");
			}

			super.onPostExecute(result);
		}
	}


	private void useQRCode(final String key, String countryId) {
		// Order matters: doInBackground reads param[0] as the code and param[1] as the country.
		String[] params = {key, countryId};
		new UseQRCodeTask().execute(params);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			// The menu key always opens (never closes) the sliding menu and consumes the event;
			// other keys get the default handling.
			showMenu();
			updateUserAccount();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUserAccount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void updateUserAccount()
	{
		// This only makes the message button focusable when there are new ads; nothing here sets
		// it back.
		if (haveNewAd()) {
			mBtnJchd.setFocusable(true);
		}
		
		if (HBUserState.get().isValid()) {
			
			if (HBUserState.get().getUserName().length() > 0) {
				
				String uid = HBUserState.get().getUserName();
				// Only the part before "@" is shown, e.g. "user@domain" becomes "user".
				if (uid.contains("@"))
					uid = uid.split("@")[0];
				
				mLogin.setText(uid);
			}
			else
				mLogin.setText(R.string.login);
			
		} else
			mLogin.setText(R.string.login);
		
		// Unlike onActivityResult, a null bitmap here leaves the current background in place.
		bitmapTX_ = Start.loadBitmap(Start.getTouxiang());
		if (bitmapTX_ != null) {
			Drawable drawable = new BitmapDrawable(bitmapTX_);
			mBtnPhoto.setBackgroundDrawable(drawable);
		}
	}
	
}
