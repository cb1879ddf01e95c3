/*
 * Shows the details of one recommended spot, which arrives as the serializable extra "intro", and
 * offers navigation, route planning, favorites, map view, notes and sharing. The isFav flag and
 * the favorite button's background track whether a matching favorite exists; checkIsFav sets them
 * on create and again after a child screen returns. Result codes tell the caller how the screen
 * closed: 105 is cancel, 106 means a destination was set, and 102, 106 and 113 from child screens
 * are passed upward. For sharing, onShare builds a record with two pictures on the UI thread, then
 * a worker thread uploads it and posts message 118 to mHandler, which dismisses the dialog and
 * calls toShare.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.model.YJData;
import com.dordero.model.YJFileHandle;
import com.dordero.model.YJPicData;
import com.dordero.naviframe.Start;
import com.dordero.util.GenShareHtml;
import com.dordero.util.ImgFileToBitmap;
import com.dordero.util.UMengShare;
import com.dordero.util.Utils;
import com.dordero.view.LButton;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/* 景点推荐（音乐坛，停车坛，景点。。。）介绍页面 */
public class FeatureSpotIntroActivity extends BaseActivity {

	/**
	 * Set once in onCreate from the "intro" extra; every action reads its coordinates, names,
	 * address, phone and type from here.
	 */
	CommendFeatureSpotData mData;

	/**
	 * Tells onAddfav whether to add or delete; it is always changed together with the button
	 * background (btn_save2 when saved, btn_save when not).
	 */
	boolean isFav = false;
	Button mBtnAddFav;
	/**
	 * Upload progress dialog for sharing; onShare cancels any earlier one before showing a new
	 * one, and the handler dismisses it on message 118.
	 */
	ProgressDialog mPB;
	/**
	 * The default constructor binds this Handler to the UI thread that creates the activity, so
	 * message 118 from the upload thread is handled here, where dialogs and share UI may be
	 * touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 118) {
				if (mPB != null) {
					mPB.dismiss();
					mPB = null;
				}
				// The upload thread sets editYJ.url before it sends 118, so the url here is the
				// ShareInfo result.
				if (editYJ != null && editYJ.url != null) {
					toShare(editYJ.url);
				}

			}

		}
	};
	/**
	 * Share record built by onShare and read by both the upload thread and the handler; each share
	 * replaces it.
	 */
	YJData editYJ = null;
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tourbook_intro2);

		mData = (CommendFeatureSpotData) getIntent().getExtras()
				.getSerializable("intro");
		if (mData != null) {
			// Called before any field is shown.
			mData.transformer();
			/* 图标 */
			ImageView ivImg = (ImageView) findViewById(R.id.tourbook_intro_img);
			// If no bitmap is decoded, the foreground image is cleared so the type icon from
			// getSpotbmp, set as background, shows instead.
			Bitmap bitmap = ImgFileToBitmap.decodeBmfBitmap(mData.strImgFile);
			if(bitmap!=null){
				ivImg.setImageBitmap(bitmap);
			}
			else{
				ivImg.setImageBitmap(null);
				ivImg.setBackgroundResource(Start.getInstance().getSpotbmp(mData.strType)); 
			}
			ivImg.setScaleType(ImageView.ScaleType.FIT_XY);

			/* 名称 */
			TextView tvName = (TextView) findViewById(R.id.title);
			TextView tvName2 = (TextView) findViewById(R.id.id_tourbook_name);
			// The Chinese name is preferred for the title bar; when it is empty, the English name
			// strName is used.
			if (mData.strZName.length() > 0) {
				tvName.setText(mData.strZName);
				tvName2.setText(mData.strZName);
			} else {
				tvName.setText(mData.strName);
				tvName2.setText(mData.strZName);
			}

			/* 地址 */
			TextView tvAddr = (TextView) findViewById(R.id.tourbook_intro_addr);
			String strAddr = mData.strAddr;
			tvAddr.setText(strAddr);

			/* 电话 */
			TextView tvPhone = (TextView)findViewById(R.id.tourbook_intro_phone);
			tvPhone.setText(mData.strPhone);

			/* 门票 */
			TextView tvPrice = (TextView) findViewById(R.id.tourbook_intro_mp);
			tvPrice.setText(mData.strPrice);

			/* 营业时间 */
			TextView tvTime = (TextView) findViewById(R.id.tourbook_intro_time);
			tvTime.setText(mData.strDetail);
			// The label defaults to ticket price for the "景点" type; any other type relabels it as
			// per-person cost, "人均：".
			if (mData.strType.compareToIgnoreCase("景点") != 0) {
				TextView tvmp = (TextView) findViewById(R.id.tourbook_intro_mptitle);
				tvmp.setText("人均：");
			}

			/* 交通 */
			TextView tvtraffic = (TextView) findViewById(R.id.tourbook_intro_jt);
			tvtraffic.setText(mData.strTraffic);

			/* 介绍 */
			if (mData.strIntro.length() < 1) {
				findViewById(R.id.id_tourbook_intro).setVisibility(View.GONE);
			} else {
				TextView tvIntroContent = (TextView) findViewById(R.id.id_tourbook_intro_content);
				tvIntroContent.setText(mData.strIntro);
			}

			/* 提示：在地图上显示、收藏、导航到这 */
			mBtnAddFav = (LButton) findViewById(R.id.id_tourbook_intro_addfav);
			// Needs mBtnAddFav assigned first, because it sets the button background.
			checkIsFav();

		}
	}

	/* 响应事件 */
	public void onClickedNavi(View v) {
		if (Utils.isFastDoubleClick() == false) {
			// Check used by most handlers: no data, or a longitude above 179.9 or latitude above
			// 89.9, shows the coordinate error toast and does nothing else.
			if ((mData == null) || (mData.dLon > 179.9) || (mData.dLat > 89.9)) {
				Toast.makeText(this, this.getString(R.string.longlat_is_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Replaces Start's destination list with a single entry for this spot, with eid 0.
				Start.getInstance().mNavDest = new NavFrameSDK.NavDest[1];
				Start.getInstance().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
				Start.getInstance().mNavDest[0].pos.lon = mData.dLon;
				Start.getInstance().mNavDest[0].pos.lat = mData.dLat;
				Start.getInstance().mNavDest[0].name = mData.strZName;
				Start.getInstance().mNavDest[0].eid = 0;

				Start.getInstance().clearNavStart();
				Start.getInstance().setCarRouteOption();

				// 106 tells the caller a destination is set; onActivityResult uses the same code
				// when passing it up from children.
				setResult(106);
				this.finish();
			}
		}
	}

	// 返回同样视为普通取消退出
	public void onBack(View v) {
		if (Utils.isFastDoubleClick() == false) {
			// Same code as the hardware back key in onKeyDown.
			setResult(105);
			this.finish();
		}
	}

	public void onAddRoute(View v) {
		if (Utils.isFastDoubleClick() == false) {
			if ((mData == null) || (mData.dLon > 179.9) || (mData.dLat > 89.9)) {
				Toast.makeText(this, this.getString(R.string.longlat_is_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The history entry takes this spot's position and details and is stamped with the
				// current time before addDest stores it.
				HistoryData hd = new HistoryData();
				hd.revert();
				hd.lon = mData.dLon;
				hd.lat = mData.dLat;
				hd.name = mData.strZName;
				hd.address = mData.strAddr;
				hd.phoneNum = mData.strPhone;
				hd.currentTimeMillis = System.currentTimeMillis();
				RoutePlanDataHandle.getInstance().addDest(hd);// 添加至缓存文件

				// 进入路线制作页面.
				RoutePlanActivity.launch(this, 3);
			}
		}
	}

	/* 取消收藏 */
	public void onDelfav() {
		if (Utils.isFastDoubleClick() == false) {
			if ((mData == null) || (mData.dLon > 179.9) || (mData.dLat > 89.9)) {
				Toast.makeText(this, this.getString(R.string.longlat_is_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (Utils.isFastDoubleClick() == false) {
					Log.d("THZ", " doAddFav");
					// Built the same way as in onAddfav and checkIsFav, so delete receives the
					// same coordinates, name, address and phone.
					FavoriteData fav = new FavoriteData();
					fav.revert();
					fav.lon = mData.dLon;
					fav.lat = mData.dLat;
					if (mData.strZName.length() < 1) {// 中文名称为空,取英文名称
						fav.setName(mData.strName);
					} else {
						fav.setName(mData.strZName);
					}
					fav.setAddress(mData.strAddr);
					fav.setPhoneNum(mData.strPhone);

					// The deletion is written out by save right after.
					FavoriteFileHandle.getInstance().delete(fav);
					FavoriteFileHandle.getInstance().save();

					Toast.makeText(this,
							this.getString(R.string.fav_uncollect),
							Toast.LENGTH_SHORT).show();
					mBtnAddFav.setBackgroundResource(R.drawable.btn_save);
					isFav = false;
				}
			}
		}

	}

	/* 收藏 */
	public void onAddfav(View v) {
		// The button toggles: when already saved, it deletes through onDelfav instead of adding.
		if (isFav == true) {// 取消收藏
			onDelfav();
		} else {
			if (Utils.isFastDoubleClick() == false) {
				if ((mData == null) || (mData.dLon > 179.9)
						|| (mData.dLat > 89.9)) {
					Toast.makeText(this,
							this.getString(R.string.longlat_is_error),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (Utils.isFastDoubleClick() == false) {

						FavoriteData fav = new FavoriteData();
						fav.revert();

						fav.lon = mData.dLon;
						fav.lat = mData.dLat;
						if (mData.strZName.length() < 1) {// 中文名称为空,取英文名称
							fav.setName(mData.strName);
						} else {
							fav.setName(mData.strZName);
						}
						fav.setAddress(mData.strAddr);
						fav.setPhoneNum(mData.strPhone);

						// The selected country is kept on the favorite and also chooses the
						// lodging pcode below.
						fav.countryID = Start.getInstance().mSelectedCountryID;

						// 住宿显示三星图标,可获取具体的星级
						if (mData.strType.compareToIgnoreCase("住宿") == 0) {
							if (fav.countryID.length() > 1
									&& fav.countryID.compareToIgnoreCase("twn") == 0) {
								fav.pcode = "P951";
							} else {
								fav.pcode = "P441";
							}
						}

						fav.setIcon(mData.strType);

						// add is followed by save so the new favorite is persisted before the
						// button changes.
						FavoriteFileHandle.getInstance().add(fav);
						FavoriteFileHandle.getInstance().save();
						Toast.makeText(this,
						 this.getString(R.string.fav_collectsuccess),
								Toast.LENGTH_SHORT).show();

						mBtnAddFav.setBackgroundResource(R.drawable.btn_save2);

						isFav = true;

					}
				}
			}
		}
	}

	public void onMap(View v) {
		if (Utils.isFastDoubleClick() == false) {
			if ((mData == null) || (mData.dLon > 179.9) || (mData.dLat > 89.9)) {
				Toast.makeText(this, this.getString(R.string.longlat_is_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent map = new Intent(this,
						com.dordero.activitys.NaviActivity.class);

				// NaviActivity opens centered on the spot with request code 3; its result comes
				// back through onActivityResult.
				map.putExtra("mapcenterlon", mData.dLon);
				map.putExtra("mapcenterlat", mData.dLat);
				if (mData.strZName.length() > 0) {
					map.putExtra("poiname", mData.strZName);
				} else {
					map.putExtra("poiname", mData.strName);
				}

				map.putExtra("layertype", mData.strType);
				map.putExtra("showOnmap", true);
				map.putExtra("fromSpotIntro", true);

				startActivityForResult(map, 3);
			}
		}

	}

	public void onAddNote(View v) {
		if (Utils.isFastDoubleClick() == false) {
			// Unlike the favorite handlers, this record is not reverted, and it always uses the
			// English name strName; it is sent to ShowWenluActivity with request code 1.
			FavoriteData fav = new FavoriteData();
			fav.lon = mData.dLon;
			fav.lat = mData.dLat;
			fav.name = mData.strName;
			fav.address = mData.strAddr;
			fav.phoneNum = mData.strPhone;// 电话

			Intent map = new Intent(this,
					com.dordero.activitys.ShowWenluActivity.class);

			map.putExtra("favdata", fav);

			startActivityForResult(map, 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes with 105 like onBack, but without the double-click guard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			setResult(105);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void checkIsFav() {
		if ((mData == null) || (mData.dLon > 179.9) || (mData.dLat > 89.9)) {
			Toast.makeText(this, this.getString(R.string.longlat_is_error),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			FavoriteData fav = new FavoriteData();
			fav.revert();

			fav.lon = mData.dLon;
			fav.lat = mData.dLat;
			// The same name onAddfav and onDelfav store (the Chinese name, or the English name
			// when the Chinese name is empty).
			if (mData.strZName.length() < 1) {// 中文名称为空,取英文名称
				fav.setName(mData.strName);
			} else {
				fav.setName(mData.strZName);
			}
			fav.setAddress(mData.strAddr);
			fav.setPhoneNum(mData.strPhone);

			// The outcome of haveSameFav alone decides both isFav and the button background.
			if (FavoriteFileHandle.getInstance().haveSameFav(fav)) {
				isFav = true;
				mBtnAddFav.setBackgroundResource(R.drawable.btn_save2);
			} else {
				isFav = false;
				mBtnAddFav.setBackgroundResource(R.drawable.btn_save);
			}
		}
	}

	// 逐层退出，把结果码继续传回上一层
	@Override
	protected void onActivityResult(int request, int result, Intent data) {

		// After 102 is forwarded, the code goes on to the 113 test; 102 is not 113, so checkIsFav
		// and super still run.
		if (result == 102) {
			setResult(result);
			this.finish();
		}
		else if (result == 106) {
			// 106 returns at once, so nothing else runs for it.
			setResult(106);
			this.finish();
			return;
		}

		if (result == 113) {
			setResult(result);
			this.finish();
		} else {
			// Every other result re-reads favorite state, so favorite changes made in the child
			// screen show on the button.
			checkIsFav();
			super.onActivityResult(request, result, data);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng analytics session is paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onShare(View v) {

		// With no network, only a toast shows, and no dialog or files are created.
		boolean isWork = Utils.isNetConnected(this);
		if (isWork == false) {
			Toast.makeText(this, "网络未连接, 请联网后再分享！", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (mPB != null) {
			mPB.cancel();
			mPB = null;
		}
		mPB = ProgressDialog.show(this, "分享上传", "上传中...");

		// 新建一个足记项

		/* 新建一个实体保存,文件保存 */
		editYJ = new YJData();
		editYJ.country = Start.getInstance().gNetCountryID;
		editYJ.title = mData.strName;

		/* 将当前页面截图保存为一张照片 */
		String picName = (int) (mData.dLon * 10000) + "_"
				+ (int) (mData.dLat * 10000) + "_spotpic" + ".jpg";
		String spotpicPath = Environment.getExternalStorageDirectory()
				.toString() + "/DCIM/";
		File spotpicdirFile = new File(spotpicPath);
		boolean bp = spotpicdirFile.exists();
		if (bp == false) {
			spotpicdirFile.mkdir();
		}
		spotpicPath = spotpicPath + picName;
		Bitmap picbitmap = takeScreenShot(this);
		Start.saveBitmap2jpg(spotpicPath, picbitmap);

		YJPicData picdata = new YJPicData();

		picdata.realPhoto = spotpicPath;
		picdata.thumbnail = spotpicPath;
		// Month without a leading zero, day with one; the upload thread later splits this text at
		// its first space.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		picdata.datetime = format.format(curDate);

		editYJ.piclist.add(picdata);

		/* 将足记地图截图也保存为一张照片 */
		picName = "igogo_" + editYJ.id + ".jpg";
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/DCIM/";
		File dirFile = new File(path);
		bp = dirFile.exists();
		if (bp == false) {
			dirFile.mkdir();
		}
		path = path + picName;

		// When Start has no map size yet (width 0), 540 x 920 is used and stored back through
		// setMapSize.
		int mWidth = Start.getInstance().mFirstMapWidth;
		int mHeight = Start.getInstance().mFirstMapHeight;
		// 地图尺寸尚未初始化时使用默认尺寸
		if (mWidth == 0) {
			mWidth = 540;
			mHeight = 920;
			Start.getInstance().setMapSize(mWidth, mHeight);
		}
		// Scale and center are set before drawMap, so the picture shows the spot at scale 100000.
		Start.getInstance().setScale(100000.0);
		LonLat ll = new LonLat(mData.dLon,mData.dLat);
		Start.getInstance().setMapCenter(ll);
		
		// Two bytes per pixel to match RGB_565; 540 x 920 gives 993,600 bytes.
		ByteBuffer bf = ByteBuffer.allocate(mWidth * mHeight * 2);

		// 绘制当前地图信息
		Start.getInstance().drawMap(1, bf.array());
		// copyPixelsFromBuffer reads from the buffer's position, so it is put back to 0.
		bf.rewind();

		// 创建Bitmap
		Bitmap bp2 = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);

		try {
			// If the copy throws, the bitmap keeps its initial pixels and is still saved.
			bp2.copyPixelsFromBuffer(bf);
		} catch (Exception e) {

		}

		Canvas canvas = new Canvas(bp2);

		int resid = R.drawable.map_marker2;

		Bitmap bmImg = ((BitmapDrawable) this.getResources().getDrawable(resid))
				.getBitmap();

		// The marker is scaled to 60 x 60; x centers it, and y puts its bottom edge at the map
		// center. For 540 x 920 that is x = 240, y = 400.
		Bitmap b = Start.zoomBitmap(bmImg, 60, 60);
		int x = bp2.getWidth() / 2 - b.getWidth() / 2;
		int y = bp2.getHeight() / 2 - b.getHeight();

		canvas.drawBitmap(b, x, y, new Paint());

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		Start.saveBitmap2jpg(path, bp2);

		// 发送MEDIA_SCANNER_SCAN_FILE广播
		File file = new File(path);
		if (file.exists()) {
			Uri localUri = Uri.fromFile(file);
			// The media scanner broadcast lets the gallery list the new file.
			Intent localIntent = new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE",
					localUri);
			this.sendBroadcast(localIntent);
		}

		// Only the file paths are needed from here, so both bitmaps are recycled.
		if (bp2 != null) {
			bp2.recycle();
		}

		if (b != null) {
			b.recycle();
		}

		// The map picture carries the spot address as its detail text.
		YJPicData pd = new YJPicData();
		pd.realPhoto = path;
		pd.thumbnail = path;
		pd.photoDetail = mData.strAddr;

		editYJ.piclist.add(pd);

		// The worker uploads every picture, builds the HTML page, posts it with ShareInfo, saves
		// the record locally, and finally sends 118.
		Thread t = new Thread() {
			public void run() {

				for (YJPicData picd : editYJ.piclist) {
					// Each picture is converted for upload; ShareImg's network result goes into
					// uploadNetphoto, which the HTML and showPic use.
					picd.uploadLocalphoto = Start
							.changeUploadImage(picd.realPhoto);
					picd.uploadNetphoto = HBApiClient
							.ShareImg(picd.uploadLocalphoto);
				}

				String title = editYJ.title;
				String country = editYJ.country;
				String content = editYJ.content;
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-M-dd HH:mm:ss");
				Date curDate = new Date(editYJ.id);
				String strDate = formatter.format(curDate);
				GenShareHtml gen_html = new GenShareHtml();
				gen_html.setInfo(title, strDate, content);

				ArrayList<String> showPic = new ArrayList<String>();

				String strHtmlDatetime = null;
				for (YJPicData yd : editYJ.piclist) {
					strDate = yd.datetime;
					strHtmlDatetime = strDate;
					// The date part has ':' replaced by '-' and is then rejoined with the time.
					// With the pattern used above, the date has no ':', so the text passes
					// unchanged. Values of length 0 or 1 go to the else branch as they are.
					if (strDate.length() > 1) {
						strHtmlDatetime = strDate.substring(0,
								strDate.indexOf(" "));
						String strTime = strDate.substring(
								strDate.indexOf(" ") + 1, strDate.length());
						String strDate1 = strHtmlDatetime.replace(":", "-");
						strDate1 = strDate1 + " " + strTime;
						gen_html.addImgContent(yd.uploadNetphoto,
								yd.photoDetail, strDate1);
					} else {
						gen_html.addImgContent(yd.uploadNetphoto,
								yd.photoDetail, strHtmlDatetime);
					}
					showPic.add(yd.uploadNetphoto);
				}

				// The returned url goes to toShare, which ignores urls of 5 characters or fewer.
				editYJ.url = HBApiClient.ShareInfo(HBUserState.get().username,
						showPic, country, title, gen_html.toHtml());
				// 保存到本地
				YJFileHandle.getInstance().add(editYJ);

				// Hands control back to the UI thread through mHandler.
				mHandler.sendEmptyMessage(118);
			}
		};
		t.start();

	}

	/**
	 * A url of 5 characters or less ("-1" or "-2" after a failed upload) ends sharing with nothing
	 * shown.
	 */
	void toShare(String strUrl) {
		if (strUrl.length() <= 5) {
			return;
		}
		UMengShare sinaShare = new UMengShare(this, mController);
		// The share carries the English spot name and the returned url.
		String strShareTitle = mData.strName + " 有远游，享自由";
		String strContent = "远游分享：" + strUrl;
		sinaShare.share(strShareTitle, strUrl, strContent);

	}

	private Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// Captures the whole window through the decor view's drawing cache; null is returned if no
		// cache could be built.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		if (b1 == null) {
			return null;
		}

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is taken as the status bar height and is cropped off. A 1080 x
		// 1920 screen with top 75 gives a 1080 x 1845 bitmap.
		int statusBarHeight = frame.top;

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 去掉标题栏
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height
				- statusBarHeight);
		// The cropped bitmap is created before the cache is destroyed.
		view.destroyDrawingCache();
		return b;
	}
}
