/*
 * Keeps the car's 2D/3D state, the map's view mode and the map rotation in step, and shows a
 * compass frame for the car's heading. Mode numbers go from change or changeNavimode into the car
 * and the Start singleton, then into setCompass. The mode is static, so all instances share it,
 * and nothing happens until setCar supplies a car.
 */
package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

public class NaviModeCtrlView extends LinearLayout{
	private Context mContext;
	
	private ImageButton mbtn2D = null;
	private ImageButton mbtn3D = null;
	private ImageButton mbtnNorth = null;
	protected ImageView mCompass = null;
	private Car mCar = null;
	private static int navimode_ = 0;  //0为2D

	
	public NaviModeCtrlView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public NaviModeCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
	}
	
	private void init() {
		
		View.inflate(mContext, R.layout.navimodectrl_view, this);
		mbtn2D = (ImageButton) findViewById(R.id.btn2D);
		mbtn3D = (ImageButton) findViewById(R.id.btn3D);
		mbtnNorth = (ImageButton) findViewById(R.id.btnNorth);
		mCompass = (ImageView) findViewById(R.id.compass_id);
		mCompass.setImageResource(R.drawable.compass00);
	}

	
	public void setCar(Car car){
		mCar = car;
		this.setCompass();
	}
	
	/**
	 * Mode 1 keeps the previous car position mode, so its rotation depends on that mode. Any other
	 * number is stored, but only the rotation and the compass update.
	 */
	public void changeNavimode(int mode){
		if(mCar != null){
			
			
			navimode_ = mode;
			if(mode == 0){
				mCar.set3D(false);
				mCar.setCarposMode(0);
				Start.getInstance().setMapViewMode(0);
			}else if(mode == 1){
				mCar.set3D(true);
				Start.getInstance().setMapViewMode(1);
			}else if( mode == 2){
				mCar.set3D(false);
				mCar.setCarposMode(1);
				Start.getInstance().setMapViewMode(0);
			}
			
			if(mCar.getCarposMode() == 0){
				double heading = mCar.getCarNavPos().dir;
				Start.getInstance().setRotation(heading);
			}else{
				Start.getInstance().setRotation(0.0);
			}
			
			setCompass();
		}
	}
	
	public void setCompass() {
		if(mCar != null){
			if(navimode_ == 2 || mCar.isFreeMoving()){
				mCompass.setImageResource(R.drawable.compass00);
			} else {
				
				// Adding 0.5 rounds to the nearest of 32 frames of 11.25 degrees each. Heading 90
				// gives 24.5, so frame 24; heading 5 gives 32.06, which wraps to frame 0.
				int nIndex = (int) (((double)360 - mCar.getCarNavPos().dir)/11.25 + 0.5);
				if (nIndex > 31)
					nIndex = 0;
				
				// the 32 compass frames are consecutive drawable ids starting at compass00
				int cid = R.drawable.compass00 + nIndex;
				mCompass.setImageResource(cid);
			}
			
		}
	}

	public void show() {
		this.setVisibility(View.VISIBLE);
		this.changeNavimode(navimode_);
	}

	/**
	 * Toggles between modes 0 and 2, and mode 1 falls back to 0. It does nothing while the car is
	 * free moving.
	 */
	public void change() {
		if(mCar != null && !mCar.isFreeMoving()){
			if(navimode_ == 0){
				navimode_ = 2;
			}else{
				navimode_ = 0;
			}
			this.changeNavimode(navimode_);
		}
	}
	

	
}
