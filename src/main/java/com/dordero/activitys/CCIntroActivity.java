/*
 * Shows a detail screen for one place taken from the static mData, which the caller must set
 * before starting it. onCreate fills the title, photo, price, review count, address, phone, intro
 * and four star ratings, then sets which of the two favorite buttons is visible. Button handlers
 * start navigation, add or remove the place from the favorites file, or open map, web and note
 * screens. Results go back to the caller as integer codes: 105 back, 106 navigate, 120 buy. When
 * the "isDemo" extra is true, most actions show demoTip instead.
 */
package com.dordero.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.model.AccountMapList;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.IPeenDB;
import com.dordero.naviframe.Start;
import com.dordero.util.IPeenBmpHandle;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

public class CCIntroActivity extends BaseActivity {
	Button mBtnAddFav;
	Button mBtnAddFav2;
	/**
	 * Static, so the caller assigns it before launching this screen. When it is null, onCreate
	 * only sets the layout and skips all view setup.
	 */
	public static IPeenDB.IPeenData mData;
	BitmapUtils bitmapUtils ;
	/**
	 * Read from the "isDemo" extra. When true, onNavi, onDelfav, onAddfav, onMap and onAddNote
	 * return after calling demoTip.
	 */
	private boolean mIsdemo = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cc_intro);
		if (mData != null) {
			bitmapUtils = new BitmapUtils(this);
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(mData.slaveClass);	
			Bundle bundle = getIntent().getExtras();
			if(bundle != null )
			{
				mIsdemo = bundle.getBoolean("isDemo");
			}
				
			ImageView ivImg = ((ImageView)findViewById(R.id.item_image));

			// A network photo is loaded by xUtils BitmapUtils into the view. Otherwise the bitmap
			// is looked up by mData.photo, and when that yields null the image is cleared and a
			// default spot background from Start is used.
			if (mData.isNetPhoto()) {
				bitmapUtils.display(ivImg,mData.getPhotoURL());
			}
			else {
				Bitmap bitmap = IPeenBmpHandle.getInstance().GetBitmap(mData.photo);
				if (bitmap != null) {
					ivImg.setImageBitmap(bitmap);
				}
				else
				{
					ivImg.setImageBitmap(null);
					ivImg.setBackgroundResource(Start.getInstance().getSpotbmp(""));
				}
			}	
			
			ivImg.setScaleType(ImageView.ScaleType.FIT_XY);
			TextView tvName = (TextView)findViewById(R.id.item_name);
			tvName.setText(mData.name);
			TextView tvName1 = (TextView)findViewById(R.id.item_name1);
			
			// The price line is written only for a positive average, so at zero the layout's own
			// text stays. The RMB figure is the price divided by 5, truncated: 750 gives "NT$ 750"
			// and "约 150 RMB".
			if (mData.avgPrice > 0.0f) {
				String strPrice = "NT$ ";
				strPrice += (int)mData.avgPrice + "\n约 " + (int)(mData.avgPrice/5) + " RMB";
				tvName1.setText(strPrice);
			}
			
			TextView tvName6 = (TextView)findViewById(R.id.item_name6);
			
			// With comments the label reports the count, for example 12 gives "点评：12篇文章(点击查看)".
			// Otherwise it says there are none.
			if (mData.totalComments > 0) {
				String strDisc = "点评：";
				strDisc += mData.totalComments + "篇文章(点击查看)";
				tvName6.setText(strDisc);
			}
			else {
				String strDisc = "点评： 暂无点评文章";
				tvName6.setText(strDisc);
			}
			
			TextView tvAddr = (TextView)findViewById(R.id.tourbook_intro_addr);
			String strAddr = mData.address;
			tvAddr.setText(strAddr);
			TextView tvPhone = (TextView)findViewById(R.id.tourbook_intro_phone);
			tvPhone.setText(mData.telephone);
			TextView tvIntroContent = (TextView)findViewById(R.id.id_tourbook_intro_content);
			tvIntroContent.setText(mData.briefIntro+"\n\n");
			// briefIntro must be non-null here because length() is called on it. When it is empty,
			// the whole intro section is hidden.
			if(mData.briefIntro.length() < 1){
				findViewById(R.id.id_tourbook_intro).setVisibility(View.GONE);
			}
			//评分星级
			ImageView image5star_1 = (ImageView)findViewById(R.id.item_star5_1);
			ImageView image5star_2 = (ImageView)findViewById(R.id.item_star5_2);
			ImageView image5star_3 = (ImageView)findViewById(R.id.item_star5_3);
			ImageView image5star_4 = (ImageView)findViewById(R.id.item_star5_4);
			image5star_1.setImageBitmap(null);;
			// The overall score is divided by 6 and the three sub-scores by 2 to get a star index.
			// Adding 0.5 before the int cast rounds a fractional quotient half up. A totalScore of
			// 48 gives 8.5, cast to 8, which selects star8.
			image5star_1.setBackgroundResource(getStar5((int)((mData.totalScore/6 + 0.5f))));
			image5star_2.setImageBitmap(null);;
			image5star_2.setBackgroundResource(getStar5((int)((mData.delicious/2 + 0.5f))));
			image5star_3.setImageBitmap(null);;
			image5star_3.setBackgroundResource(getStar5((int)((mData.environment/2 + 0.5f))));
			image5star_4.setImageBitmap(null);;
			image5star_4.setBackgroundResource(getStar5((int)((mData.service/2 + 0.5f))));
			// mBtnAddFav is the "add" button and mBtnAddFav2 the "remove" one. At most one is
			// shown, chosen by checkIsFav and swapped by onAddfav and onDelfav.
			mBtnAddFav = (Button)findViewById(R.id.btn_tourbook_intro_addfav);
			mBtnAddFav2 = (Button)findViewById(R.id.btn_tourbook_intro_addfav2);
			checkIsFav();
		}	
	}
	/**
	 * Maps a star index from 0 to 10 to its drawable. Any other value, negative or above 10, falls
	 * to the default and keeps star0.
	 */
	private int getStar5(int star){
		int ret = R.drawable.star0;
		switch (star) {
		case 0:
			ret = R.drawable.star0;
			break;
		case 1:
			ret = R.drawable.star1;
			break;
		case 2:
			ret = R.drawable.star2;
			break;
		case 3:
			ret = R.drawable.star3;
			break;
		case 4:
			ret = R.drawable.star4;
			break;
		case 5:
			ret = R.drawable.star5;
			break;
		case 6:
			ret = R.drawable.star6;
			break;
		case 7:
			ret = R.drawable.star7;
			break;
		case 8:
			ret = R.drawable.star8;
			break;
		case 9:
			ret = R.drawable.star9;
			break;
		case 10:
			ret = R.drawable.star10;
			break;
		default:
			break;
		}
		return ret;
		
	}
	/**
	 * Shows nothing when a fast double click is detected. If the "TWN" account check fails, a
	 * dialog offers purchase: "购买" returns 120 and closes this screen, while "取消" only dismisses.
	 * If the account passes but the active map is not Taiwan, a short toast asks the user to
	 * switch. When both checks pass, nothing is shown.
	 */
	public void demoTip(){
		if( Utils.isFastDoubleClick() ){
    		return;
    	}    	
		if( !AccountMapList.get().isInTime("TWN")){
    		new AlertDialog.Builder(this) 
    		.setTitle(getString(R.string.dlg_title))
    		.setMessage("完全功能请购买台湾地图。")
    		.setPositiveButton("购买", new DialogInterface.OnClickListener() 
    		{    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {    					
					setResult(120);
					finish();    			
    			}
    		})

    		.setNegativeButton("取消",new DialogInterface.OnClickListener() 
    		{        			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {    				
    			}
    		}).show();    		    		    		
    	}
    	else if( !Start.getInstance().isTWN() ){
    		Toast.makeText(this, "请切换到台湾地图使用完全功能。", Toast.LENGTH_SHORT).show();
    	}
	}
	public void onNavi(View view) {
		
		if( mIsdemo ){
			demoTip();
			return;
		}
		
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		// Longitudes above 179.9 and latitudes above 89.9 count as invalid, as does a null mData.
		// The same test guards the favorite, map, web and checkIsFav paths.
		boolean error = mData == null || mData.lng > 179.9 || mData.lat > 89.9;
        if (error) {
            Toast.makeText(this, this.getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
            return;
        }
		
		// A fresh one-element array replaces any earlier destinations, so the route has this place
		// as its only target.
		Start.getInstance().mNavDest = new NavFrameSDK.NavDest[1];
		
		Start.getInstance().mNavDest[0] = NavFrameSDK.getInstance().new NavDest();
		Start.getInstance().mNavDest[0].pos.lon = mData.lng;
		Start.getInstance().mNavDest[0].pos.lat = mData.lat;
		Start.getInstance().mNavDest[0].name = mData.name;
		Start.getInstance().mNavDest[0].eid = 0;
		// The destination is filled in before the start is cleared and the car route option
		// applied. Result 106 then tells the caller to begin routing.
		Start.getInstance().clearNavStart();
		Start.getInstance().setCarRouteOption();
		setResult(106);
		finish();
	}
	/**
	 * Returns 105 so the caller knows the user left without choosing an action.
	 */
	public void onBack(View view) {
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		setResult(105);
		finish();
	}	
	public void onDelfav(View view) {
		if( mIsdemo ){
			demoTip();
			return;
		}
		
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		boolean error = mData == null || mData.lng > 179.9 || mData.lat > 89.9;
        if (error) {
            Toast.makeText(this, this.getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if( !Utils.isFastDoubleClick() ){		
        	Log.d("THZ", " doAddFav");
			    // The record is built with the same revert call and the same fields as in
			    // checkIsFav and onAddfav, so delete can match the stored entry. save then writes
			    // the change to the favorites file.
			    FavoriteData fav = new FavoriteData();
				fav.revert();
				fav.lon = mData.lng;
				fav.lat = mData.lat;
				
				fav.setName(mData.name);
				fav.setAddress(mData.address);
				fav.setPhoneNum(mData.telephone);
				
				FavoriteFileHandle.getInstance().delete(fav);
				
				FavoriteFileHandle.getInstance().save();
				Toast.makeText(CCIntroActivity.this, getString(R.string.fav_uncollect), Toast.LENGTH_SHORT).show();
				mBtnAddFav2.setVisibility(View.GONE);
				mBtnAddFav.setVisibility(View.VISIBLE);
		}
	}				
			
	public void onAddfav(View view) {

		if( mIsdemo ){
			demoTip();
			return;
		}
		
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		
		boolean error = mData == null || mData.lng > 179.9 || mData.lat > 89.9;
        if (error) {
            Toast.makeText(this, this.getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
            return;
        }

			FavoriteData fav = new FavoriteData();
			fav.revert();
			fav.lon = mData.lng;
			fav.lat = mData.lat;
			
			fav.setName(mData.name);
			fav.setAddress(mData.address);
			fav.setPhoneNum(mData.telephone);		
			
			// Lodging entries ("住宿") get a country-specific pcode: "P951" when the selected
			// country is "twn", else "P441". Other classes keep whatever pcode revert left.
			// countryID must be non-null here because length() is called on it.
			fav.countryID = Start.getInstance().mSelectedCountryID;						
			if( mData.masterClass.compareToIgnoreCase("住宿")==0 ){
				if( fav.countryID.length()>1 && fav.countryID.compareToIgnoreCase("twn")==0 ){
					fav.pcode = "P951";
				}				
				else{
					fav.pcode = "P441";
				}				
			}
			fav.setIcon(mData.masterClass);
				
			
			// The entry is added and saved right away, then the buttons are swapped so the
			// "remove" button shows.
			FavoriteFileHandle.getInstance().add(fav);
			
			FavoriteFileHandle.getInstance().save();
			Toast.makeText(CCIntroActivity.this, getString(R.string.fav_collectsuccess), Toast.LENGTH_SHORT).show();
			mBtnAddFav.setVisibility(View.GONE);
			mBtnAddFav2.setVisibility(View.VISIBLE);
			
	}				
	/**
	 * Not gated by demo mode. The coordinate check still runs, although only mData.url is passed
	 * on, under request code 3.
	 */
	public void onUrl(View view) {
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		boolean error = mData == null || mData.lng > 179.9 || mData.lat > 89.9;
        if (error) {
            Toast.makeText(CCIntroActivity.this, this.getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
            return;
        }
			Intent intent = new Intent(CCIntroActivity.this,NewShareWebActivity.class);
			intent.putExtra("url", mData.url);
			startActivityForResult(intent,3);	
	}				
	public void onMap(View view) {
		if( mIsdemo ){
			demoTip();
			return;
		}
		
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		boolean error = mData == null || mData.lng > 179.9 || mData.lat > 89.9;
        if (error) {
            Toast.makeText(CCIntroActivity.this, this.getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
            return;
        }
		// Coordinates are widened to double for the extras. showOnmap and fromSpotIntro let
		// NaviActivity center on this place and know it was opened from here.
		Intent intent = new Intent(CCIntroActivity.this,NaviActivity.class);
		intent.putExtra("mapcenterlon", (double)mData.lng);
		intent.putExtra("mapcenterlat", (double)mData.lat);
		intent.putExtra("poiname", mData.name);
		intent.putExtra("layertype", mData.masterClass);
		intent.putExtra("showOnmap", true); 
		intent.putExtra("fromSpotIntro", true); 
		startActivityForResult(intent,3);
			        
        
	}				
			
	
	/**
	 * Only a null mData is rejected; coordinates are not range-checked. Fields are set directly
	 * without revert. putExtra needs FavoriteData to be Parcelable or Serializable.
	 */
	public void onAddNote(View view) {		
		if( mIsdemo ){
			demoTip();
			return;
		}
		
		if( Utils.isFastDoubleClick() ){
    		return;
    	}
		if (mData == null) {
			Toast.makeText(this, this.getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
			return;
		}
		FavoriteData fav = new FavoriteData();
		fav.lon = mData.lng;
		fav.lat = mData.lat;
		fav.name = mData.name;
		fav.address = mData.address;
		fav.phoneNum = mData.telephone;			
		
		Intent intent = new Intent(this,ShowWenluActivity.class);
		intent.putExtra("favdata", fav);
		
		startActivityForResult(intent,1);		
	}					
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b_return = false ;
		// Key code 4 is KEYCODE_BACK. It returns 105 like onBack but skips the double-click guard,
		// and returning true consumes the event.
		if(event.getKeyCode()==4){
			setResult(105);
			finish();
			b_return = true ;
		}else {
			b_return = super.onKeyDown(keyCode, event);
		}
		return b_return ;
	}
	
	/**
	 * Compares a record built from mData with the favorites file and shows the matching button. It
	 * runs in onCreate and after each child screen returns, so changes made elsewhere are
	 * reflected.
	 */
	private void checkIsFav(){
		boolean error = mData == null || mData.lng > 179.9 || mData.lat > 89.9;
        if (error) {
            Toast.makeText(this, getString(R.string.longlat_is_error), Toast.LENGTH_SHORT).show();
            return;
        }
			
			FavoriteData fav = new FavoriteData();
			fav.revert();
			fav.lon = mData.lng;
			fav.lat = mData.lat;
			
			fav.setName(mData.name);
			fav.setAddress(mData.address);
			fav.setPhoneNum(mData.telephone);
			
			if( FavoriteFileHandle.getInstance().haveSameFav(fav) ){
				mBtnAddFav.setVisibility(View.GONE);
				mBtnAddFav2.setVisibility(View.VISIBLE);
			}
			else{
				mBtnAddFav2.setVisibility(View.GONE);
				mBtnAddFav.setVisibility(View.VISIBLE);				
			}									
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results 102, 106 and 113 are passed up to the caller and this screen finishes. For 102
		// the code goes on to the 113 test, whose else branch still calls checkIsFav and super.
		// Only 106 returns at once.
		if( resultCode == 102 ){   
			setResult( resultCode );
			finish();
        }  
		if( resultCode == 106 ){   
			setResult( resultCode );
			finish();
			return;
        }  
		   
		if( resultCode == 113 ){
			setResult( resultCode );
			finish();						
        }
		else {
			checkIsFav();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Umeng analytics session tracking. onResume and onPause must stay paired so each visit is
	 * counted.
	 */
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
