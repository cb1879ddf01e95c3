/*
 * Shows two recommended feature spots side by side, each with an image, a name and a distance. The
 * constructor fills the text for whichever spots are non-null and routes both image taps to
 * ClickPic. ClickPic opens the spot's intro screen when the map is already centred on it, and
 * otherwise moves the map there and notifies the handler. Images are loaded separately by
 * updateshow and released by closeshow.
 */
package com.dordero.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.activitys.FeatureSpotIntroActivity;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.dordero.util.ImgFileToBitmap;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;

public class VPOIOneView extends LinearLayout {
	private Context mContext;
	private Handler mHandler;
	ImageView ivPic;
	ImageView ivPic2;
	Bitmap bitmap;
	Bitmap bitmap2;

	private CommendFeatureSpotData data0;
	private CommendFeatureSpotData data1;
	private LonLat llA,llB;
	public VPOIOneView(Context context,Handler handler,CommendFeatureSpotData d0,CommendFeatureSpotData d1) {
		super(context);
		mContext = context;
		mHandler = handler;
		data0 = d0;
		data1 = d1;
		((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_vpoiitem, this, true);
		ivPic = (ImageView) findViewById(R.id.iv_vpoipic);
		TextView tvName = (TextView) findViewById(R.id.tv_vpoiname);
		TextView tvDistance = (TextView) findViewById(R.id.tv_vpoidistance);
		if(data0!=null){
			llA = new LonLat(data0.dLon,data0.dLat);

			String name = data0.strZName;
			// The name in strZName is preferred, and strName is used when it is empty; strZName
			// must not be null.
			if (name.length() < 1) name = data0.strName;
			tvName.setText(name);
			tvDistance.setText(Start.getInstance().getDistanceString(data0.distance));
		}

		ivPic2 = (ImageView) findViewById(R.id.iv_vpoipic2);
		TextView tvName2 = (TextView) findViewById(R.id.tv_vpoiname2);
		TextView tvDistance2 = (TextView) findViewById(R.id.tv_vpoidistance2);
		if(data1!=null){
			llB = new LonLat(data1.dLon,data1.dLat);


			String name = data1.strZName;
			if (name.length() < 1) name = data1.strName;
			tvName2.setText(name);
			tvDistance2.setText(Start.getInstance().getDistanceString(data1.distance));
		}
		ivPic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// llA stays null when data0 was null, so a tap on an empty slot does nothing.
				ClickPic(llA,data0);
			}
		});
		ivPic2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickPic(llB,data1);
			}
		});
	}
	void ClickPic(LonLat ll,CommendFeatureSpotData data0){
		if(ll==null||data0==null) return;
		LonLat posCenter = Start.getInstance().getMapCenter();
		// The first tap centres the map on the spot; a later tap that finds the centre less than
		// 1.0 away by Start.getDistance opens the intro screen, which needs mContext to be an
		// Activity.
		if(posCenter.IsValid()&&Start.getInstance().getDistance(posCenter, ll)<1.0){
			Intent intent = new Intent(mContext, FeatureSpotIntroActivity.class);
			intent.putExtra("intro", data0);
			((Activity)mContext).startActivityForResult(intent, 0);
		}else{
			Start.getInstance().setMapCenter(ll);
			MapLayer.selectedData = data0;
			// Before the handler is sent 603, the map centre and MapLayer.selectedData are already
			// updated.
			mHandler.sendEmptyMessage(603);
		}
	}
	/**
	 * Both data0 and data1 must be non-null here, unlike in the constructor.
	 */
	public void updateshow(){
		if(ivPic!=null&&ivPic2!=null){
			if (data0.strImgFile.contains("http://")){ // 使用图像名称中的连接资源
				BitmapUtils bitmapUtils =new BitmapUtils(mContext);
				bitmapUtils.display(ivPic, data0.strImgFile);
			}else{
				bitmap = ImgFileToBitmap.decodeBmfBitmap(data0.strImgFile);
				if (bitmap == null)
					ivPic.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.no_pic)).getBitmap());
				else
					ivPic.setImageBitmap(bitmap);
			}
			ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (data1.strImgFile.contains("http://")){ // 使用图像名称中的连接资源
				BitmapUtils bitmapUtils =new BitmapUtils(mContext);
				bitmapUtils.display(ivPic2, data1.strImgFile);
			}else{
				bitmap2 = ImgFileToBitmap.decodeBmfBitmap(data1.strImgFile);
				if (bitmap2 == null)
					ivPic2.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.no_pic)).getBitmap());
				else
					ivPic2.setImageBitmap(bitmap2);
			}
			ivPic2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
	}
	/**
	 * Only bitmaps decoded here are recycled. The shared no_pic bitmap is never stored in these
	 * fields.
	 */
	public void closeshow(){
		if(ivPic!=null&&ivPic2!=null){
			ivPic.setImageBitmap(null);
			ivPic2.setImageBitmap(null);
			if(bitmap!=null){
				bitmap.recycle();
				bitmap=null;
			}
			if(bitmap2!=null){
				bitmap2.recycle();
				bitmap2=null;
			}
		}
	}
}
