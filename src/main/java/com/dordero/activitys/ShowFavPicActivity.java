/*
 * Shows a swipeable set of favorite photos, lets the user edit the current one's name and note,
 * and shares it as an uploaded travel note. In onCreate, mData is the favorite held in
 * FavoriteFileHandle's editFav; initData may widen the pages to nearby photo favorites sorted
 * nearest first. Each page change copies the editor text into the favorite being left before
 * switching. onShare renders a map snapshot with a camera marker, then a background thread uploads
 * the pictures and posts an HTML note. That thread signals mHandler with 118, which closes the
 * progress dialog and opens sharing on the main thread; finish saves all edits.
 */
package com.dordero.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.hbapi.HBApiClient;
import com.dordero.hbapi.HBUserState;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.YJData;
import com.dordero.model.YJFileHandle;
import com.dordero.model.YJPicData;
import com.dordero.naviframe.Start;
import com.dordero.util.GenShareHtml;
import com.dordero.util.UMengShare;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;

public class ShowFavPicActivity extends BaseActivity {
	/**
	 * Ascending eid order; subtracting is in int range here because initData puts truncated
	 * distances of 0 to 500 into eid before sorting.
	 */
	private static final Comparator<FavoriteData> picResultFunc = new Comparator<FavoriteData>() {
		@Override
		public int compare(FavoriteData object1, FavoriteData object2) {
			return object1.eid - object2.eid;
		}};

	private ViewPager viewPager;
	private EditText mEditName, mEditNote;
	ArrayList<FavoriteData> listnearFavorite;
	FavoriteData mData;
	ProgressDialog mPB;
	boolean showtracepic = false;
	private ArrayList<ImageView> mAdImageViews;
	private int mCurrentItem = 0;

	/**
	 * Message 118 comes only from the upload thread in onShare after editYJ.url has been assigned,
	 * so the dialog and share UI are handled on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 118) {
				if ( mPB != null ) {
					mPB.dismiss();
					mPB = null;
				}
				if ( editYJ != null && editYJ.url != null ) {
					toShare(editYJ.url);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showfavpic);

		mEditName = (EditText) findViewById(R.id.edit_name);
		mEditNote = (EditText) findViewById(R.id.edit_note);
		// initData and updatePic dereference mData at once, so editFav has to be set before this
		// activity starts.
		mData = FavoriteFileHandle.getInstance().editFav;

		initData();
		updatePic();
	}

	/**
	 * Callers store the editor text back into the previous mData before calling this, or unsaved
	 * edits would be overwritten.
	 */
	void updatePic( ) {
		mEditName.setText(mData.name);
		mEditNote.setText(mData.note);
	}

	void initData( ) {
		LonLat centerLL = Start.getInstance().getMapCenter();
		listnearFavorite = new ArrayList<FavoriteData>();

		// Only a negative eid starts the nearby-photo search; otherwise the list falls back to
		// mData alone below.
		if ( mData.eid < 0 ) {
			ArrayList<FavoriteData> listFavorite = FavoriteFileHandle.getInstance().getListFavorite();
			int favcount = listFavorite.size();
			// Keyed by object identity, so each favorite gets its own eid back even if
			// FavoriteData defines equality.
			IdentityHashMap<FavoriteData, Integer> savedEids = new IdentityHashMap<FavoriteData, Integer>();
			for ( int i = 0; i < favcount; i++ ) {
				FavoriteData data = listFavorite.get(i);
				// Keeps favorites of the currently selected country, ignoring case.
				if ( data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) != 0 ) {
					continue;
				}
				// Candidates need icon 8 and an existing file at getExInfo().
				if ( data.icon == 8 ) {
					File file0 = new File(data.getExInfo());
					if ( file0.exists() ) {
						double distance = Start.getInstance().getDistance(centerLL, data.getLl());
						// A distance of exactly 500.0 is kept; 500.1 is dropped.
						if ( distance > 500.0 ) {
							continue;
						}
						// Temporarily overwrites eid with the truncated distance so picResultFunc sorts
						// nearest first; for example 123.9 becomes 123. The original eid is restored after sorting.
						savedEids.put(data, data.eid);
						data.eid = (int)distance;
						listnearFavorite.add(data);
					}
				}
			}
			if ( listnearFavorite.size() > 0 ) {
				Collections.sort(listnearFavorite, picResultFunc);
			}
			for ( FavoriteData data : listnearFavorite ) {
				data.eid = savedEids.get(data);
			}
		}
		// Covers both a non-negative eid and a search that found nothing, so the pager always has
		// at least one page.
		if ( listnearFavorite.size() < 1 ) {
			listnearFavorite.add(mData);
		}
		initViewPager( );

		// The pager opens on item 0, so mData is set to the first, nearest entry to match the page
		// shown.
		mData = listnearFavorite.get(0);
	}

	void initViewPager( ) {
		if ( listnearFavorite == null ) {
			return;
		}
		mAdImageViews = new ArrayList<ImageView>();
		for ( FavoriteData data : listnearFavorite ) {
			ImageView wenlu = new ImageView(this);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			String notepath = data.strExInfo;
			bitmapUtils.display(wenlu, notepath);
			wenlu.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mAdImageViews.add(wenlu);
		}
		viewPager = (ViewPager)findViewById(R.id.show_pic);
		viewPager.setAdapter(new FJPicAdapter((ArrayList<ImageView>) mAdImageViews));
		viewPager.setCurrentItem(mCurrentItem);
		viewPager.setOnPageChangeListener(new FJPicPageChangeListener());
	}

	public void onBack(View v) {
		finish( );
	}

	public void onShare(View v) {
		if ( !Utils.isNetConnected( this ) ) {
			Toast.makeText(this, "网络未连接, 请联网后再分享！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any leftover dialog is cancelled so mPB tracks a single dialog.
		if ( mPB != null ) {
			mPB.cancel();
			mPB = null;
		}
		// Saves the edits first so the uploaded title and content match what the user typed.
		mData.name = mEditName.getText().toString();
		mData.note = mEditNote.getText().toString();
		mPB = ProgressDialog.show(this, "游记上传", "上传中...");
		editYJ = new YJData( );
		editYJ.country = Start.getInstance().gNetCountryID;
		editYJ.title = mData.name;
		editYJ.content = mData.note;
		YJPicData pic = new YJPicData( );
		pic.realPhoto = mData.strExInfo;
		pic.thumbnail = mData.strExInfo;
		pic.photoDetail = mData.note;
		// Month without padding, day padded; the upload thread later splits this text at its first
		// space.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
		Date picDate = new Date(mData.currentTimeMillis);
		pic.datetime = formatter.format(picDate);
		editYJ.piclist.add(pic);

		// With no map size recorded, 540 by 920 is used and stored on Start so drawMap renders at
		// the same size.
		int w = Start.getInstance().mFirstMapWidth;
		int h = Start.getInstance().mFirstMapHeight;
		if ( w == 0 ) {
			w = 540;
			h = 920;
			Start.getInstance().setMapSize(w, h);
		}
		// Scale and center change shared Start state, so the map keeps the photo's position after
		// sharing.
		Start.getInstance().setScale(100000);
		LonLat picPos = new LonLat(mData.lon, mData.lat);
		Start.getInstance().setMapCenter( picPos );

		// render the map around the picture position off screen into an RGB_565 buffer
		ByteBuffer   buffer   =   ByteBuffer.allocate(w*h*2);
		// Two bytes per pixel matches RGB_565; 540 by 920 needs 993,600 bytes.
		Start.getInstance().drawMap(1, buffer.array());
		// copyPixelsFromBuffer reads from the buffer's current position, so it is reset to the
		// start.
		buffer.rewind();
		Bitmap bitmapMap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		try {
			bitmapMap.copyPixelsFromBuffer(buffer);
		}
		catch (Exception e) {
		}

		Canvas canvas = new Canvas(bitmapMap);
		Bitmap carMapMap;
		int bmpId, x, y;
		// A negative sound draws an unrotated marker with its bottom edge at the center; otherwise
		// the marker is rotated by sound and centered. For a 100 by 100 marker on 540 by 920 that
		// gives x 220 and y 360 or 410.
		if ( mData.sound < 0 ) {
			bmpId = R.drawable.camera_market2;
			carMapMap = ((BitmapDrawable)this.getResources().getDrawable(bmpId)).getBitmap();
			carMapMap = Start.zoomBitmap(carMapMap, 100, 100);
			x = w/2-carMapMap.getWidth()/2;
			y = h/2-carMapMap.getHeight();
		} else {
			bmpId = R.drawable.camera_market;
			carMapMap = ((BitmapDrawable)this.getResources().getDrawable(bmpId)).getBitmap();
			carMapMap = Start.rotateBitmap(carMapMap, mData.sound);
			carMapMap = Start.zoomBitmap(carMapMap, 100, 100);

			x = w/2-carMapMap.getWidth()/2;
			y = h/2-carMapMap.getHeight()/2;
		}
		canvas.drawBitmap(carMapMap, x, y, new Paint());

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// Saved under DCIM on external storage; mkdir creates only that last directory.
		String picName = "igogo_" + editYJ.id + ".jpg";
		String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/";
		File dir = new File(path);	
		if (!dir.exists()) {
			dir.mkdir();
		}
		path = path + picName;
		Start.saveBitmap2jpg(path, bitmapMap);
		File picFile = new File(path);
		// Asks the media scanner to index the JPEG so gallery apps list it.
		if ( picFile.exists() ) {
			Uri localUri = Uri.fromFile(picFile);
			Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
			sendBroadcast(localIntent);
		}
		// Only the saved JPEG path is used from here on, so both bitmaps are released.
		if ( bitmapMap != null ) {
			bitmapMap.recycle();
		}
		if ( carMapMap != null ) {
			carMapMap.recycle();
		}

		// The second picture is the map snapshot; its detail is the nearest POI's name, address
		// and phone when any POI is found.
		YJPicData poiPic = new YJPicData( );
		poiPic.realPhoto = path;
		poiPic.thumbnail = path;

		Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(picPos, true);
		if ( Start.getInstance().mTipPoiList.size() > 0 ) {
			NavFrameSDK.POIDescription poiData = Start.getInstance().mTipPoiList.get(0);
			String tipname = poiData.name;
			// Asterisks in POI names become line breaks.
			if ( tipname.length() > 1 ) {
				tipname = tipname.replace("*", "\n");
			}
			poiPic.photoDetail = tipname.trim() + "\n" +
					poiData.address + "\n" + poiData.tel;
		}
		editYJ.piclist.add(poiPic);

		// Network work runs off the main thread: each picture is converted, uploaded, and its
		// returned uploadNetphoto is used in the HTML and picture list.
		new Thread(){
			public void run() {
				for ( YJPicData pic : editYJ.piclist ) {
					pic.uploadLocalphoto = Start.changeUploadImage(pic.realPhoto);
					pic.uploadNetphoto = HBApiClient.ShareImg(pic.uploadLocalphoto);
				}
				String title = editYJ.title;
				String country = editYJ.country;
				String content = editYJ.content;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
				Date curDate = new Date(editYJ.id);
				String strDate = formatter.format(curDate);
				GenShareHtml gen = new GenShareHtml();
				gen.setInfo(title, strDate, content);
				ArrayList<String> showPic = new ArrayList<String>();
				for ( YJPicData pic : editYJ.piclist ) {
					String strDateTime = pic.datetime;
					if ( strDateTime.length() > 1 ) {
						String strDate1 = strDateTime.substring(0, strDateTime.indexOf(" "));
						String strTime = strDateTime.substring(strDateTime.indexOf(" ")+1, strDateTime.length());
						// Colons in the date part become dashes, leaving the time part as it is.
						strDate1 = strDate1.replace(":", "-");
						strDateTime = strDate1 + " " + strTime;
					}
					gen.addImgContent(pic.uploadNetphoto, pic.photoDetail, strDateTime);
					showPic.add(pic.uploadNetphoto);
				}
				// The result URL is stored on the note, the note is added to YJFileHandle, and
				// only then is the handler told to share.
				editYJ.url = HBApiClient.ShareInfo(HBUserState.get().username, showPic, country, title, gen.toHtml());
				YJFileHandle.getInstance().add(editYJ);
				mHandler.sendEmptyMessage(118);
		   }
		}.start();
	}

	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	YJData editYJ = null;
	void toShare(String url) {
		// A failed upload leaves "-1" or "-2" (an uploaded note's url is longer than 5, see
		// YJFileHandle.isfinishupload), which skips sharing.
		if ( url.length() <= 5 ) {
			return;
		}
		UMengShare share = new UMengShare(this, mController);
		// Sharing uses the current mData name in the title and the uploaded note URL as the link.
		String content = "远游随手拍分享：" + url;
		share.share(mData.name + "有远游，享自由", url, content);
	}

	/**
	 * Keeps the edits and opens NaviActivity centered on the photo with its name, using request
	 * code 3.
	 */
	public void onMap(View v) {
		mData.name = mEditName.getText().toString();
		mData.note = mEditNote.getText().toString();
		Intent intent = new Intent(this, NaviActivity.class);
		intent.putExtra("mapcenterlon", mData.lon);
		intent.putExtra("mapcenterlat", mData.lat);
		intent.putExtra("poiname", mData.name);
		intent.putExtra("showOnmap", true);
		intent.putExtra("fromfav", true);
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		mData.name = mEditName.getText().toString();
		mData.note = mEditNote.getText().toString();
		FavoriteFileHandle.getInstance().save();
		super.finish();
	}

	/**
	 * 轮播图片适配器
	 *
	 */
	public class FJPicAdapter extends PagerAdapter {
		/**
		 * Pages are the prebuilt ImageViews, and each view is its own page key, so
		 * isViewFromObject compares references.
		 */
		ArrayList<ImageView> list = new ArrayList<ImageView>();
		public FJPicAdapter(ArrayList<ImageView> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions past the list are ignored in both add and remove.
			if ( position >= list.size() ) {
			} else {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.removeView(list.get(position));
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if ( position >= list.size() ) {

			} else {
				ViewPager pViewPager = ((ViewPager) container);
				pViewPager.addView(list.get(position));
				return list.get(position);
			}
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved; the pages are rebuilt in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
	/**
	 * ViewPager的监听器 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class FJPicPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			mCurrentItem = position;
			mData.name = mEditName.getText().toString();
			mData.note = mEditNote.getText().toString();
			mData = listnearFavorite.get(mCurrentItem);
			updatePic();
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {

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
