/*
 * Draws one row of up to two tour points of interest, and each name can be tapped to open that
 * spot's introduction screen. setData fills the row after construction. Leaving out the second POI
 * hides the second name and both arrows, and each tap looks its spot up in CommendFeatureSpotList.
 */
package com.dordero.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.activitys.FeatureSpotIntroActivity;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavTourData;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

public class JourPoiView extends LinearLayout {

	private Context mContext = null;
	private TextView tvZname2 = null;
	private TextView tvZname = null;
	private FavTourData.FavPoiInfo mPoiInfo = null;
	private FavTourData.FavPoiInfo mPoiInfo2 = null;
	private ImageView mArrow = null;
	private ImageView mArrow2 = null;

	public JourPoiView(Context context) {
		super(context);

		mContext = context;
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_jour_poi, this, true);

		tvZname = (TextView)findViewById(R.id.journey_poi_zname);
		tvZname2 = (TextView)findViewById(R.id.journey_poi_zname2);
		mArrow = (ImageView)findViewById(R.id.journey_arrow);
		mArrow2 = (ImageView)findViewById(R.id.journey_arrow2);

		// Taps that Utils reports as fast repeats are ignored.
		tvZname.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					onPoiInfo(v);
                }

			}});

		tvZname2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					onPoiInfo2(v);
                }

			}});
	}

	/**
	 * p must be non-null. Passing null for p2 hides the second name and both
	 * arrows.
	 */
	public void setData(FavTourData.FavPoiInfo p,FavTourData.FavPoiInfo p2){
		mPoiInfo = p;
		mPoiInfo2 = p2;

		// The label is the pname alone, or pname and zname on two lines when zname is non-empty.
		if(mPoiInfo.zname==null || mPoiInfo.zname.length()<1) tvZname.setText(mPoiInfo.pname);
		else tvZname.setText(mPoiInfo.pname+"\n"+mPoiInfo.zname);

		if(mPoiInfo2==null){
			mArrow.setVisibility(View.GONE);
			mArrow2.setVisibility(View.GONE);
			tvZname2.setVisibility(View.GONE);
		}
		else if(mPoiInfo2.zname==null || mPoiInfo2.zname.length()<1) tvZname2.setText(mPoiInfo2.pname);
		else tvZname2.setText(mPoiInfo2.pname+"\n"+mPoiInfo2.zname);
	}

	public void onPoiInfo(View v)
	{
		// The spot is looked up by pid with an empty name, and the tap does nothing when no spot
		// matches. Otherwise FeatureSpotIntroActivity opens with the spot as the intro extra, so
		// the context must be an Activity.
		CommendFeatureSpotData data = CommendFeatureSpotList.getInstance().getByPIDandName(mPoiInfo.pid, "");
		if (data!=null)
		{
			Intent intent = new Intent(mContext, FeatureSpotIntroActivity.class);
			intent.putExtra("intro", data);
			((Activity)mContext).startActivityForResult(intent,0);

		}
    }

    public void onPoiInfo2(View v)
    {
    	// The second slot may be empty, in which case the tap does nothing.
    	if(mPoiInfo2!=null){
			CommendFeatureSpotData data = CommendFeatureSpotList.getInstance().getByPIDandName(mPoiInfo2.pid, "");
			if (data!=null)
			{
				Intent intent = new Intent(mContext, FeatureSpotIntroActivity.class);
				intent.putExtra("intro", data);
				((Activity)mContext).startActivityForResult(intent,0);
			}
    	}
    }
    
    /**
     * Hides only the second arrow. JourDayInfoView calls it for the final row when that row holds
     * a full pair.
     */
    public void isEnd(){
    	mArrow2.setVisibility(View.GONE);
    }
}
