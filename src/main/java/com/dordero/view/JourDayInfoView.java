/*
 * Shows one day of a saved tour as a card: a numbered day title, the day's description, and its
 * points of interest laid out two per JourPoiView row. Its button turns the day's points into a
 * multi-stop route by filling the shared RoutePlanDataHandle, then opens RoutePlanActivity for a
 * result.
 */
package com.dordero.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordero.activitys.RoutePlanActivity;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavTourData;
import com.dordero.model.HistoryData;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;

public class JourDayInfoView extends LinearLayout {
	
	private Context mContext;
	private TextView tvDay = null;
	private Button tvAddRoute = null;
	private TextView tvContent = null;
	private FavTourData.FavDay mFavDay = null;
	
	public JourDayInfoView(Context context,FavTourData.FavDay data){
		super(context);
		
		mContext = context;
		mFavDay = data;
		
		init();
	}
	
	private void init(){
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_commend_jour_day, this, true);
		
		tvDay = (TextView)findViewById(R.id.journey_day_x_tv);
		tvAddRoute = (Button)findViewById(R.id.journey_add_route_tv);
		tvContent = (TextView)findViewById(R.id.journey_day_x_content);

		// The title uses the one-based day, so dayid 0 is shown as day 1.
		String temp = mContext.getString(R.string.jour_day_text, mFavDay.dayid+1);
		tvDay.setText(temp);
		tvContent.setText(mFavDay.info);
		
		int nPoiCount = mFavDay.pois.size();
		LinearLayout daysLayout = (LinearLayout)findViewById(R.id.id_layout_pois);
		// POIs are paired per row. With 4 POIs the rows are (0,1) and (2,3), and isEnd hides the
		// last row's second arrow. With 5 POIs the rows are (0,1), (2,3) and (4, null), and
		// setData hides both arrows of the last row.
		for(int i=0;i<nPoiCount;i+=2){
			JourPoiView vPoi = new JourPoiView(mContext);
			if(i+1<nPoiCount){
				vPoi.setData(mFavDay.pois.get(i), mFavDay.pois.get(i+1));
				
				if(i==nPoiCount-2){
					vPoi.isEnd();
				}
			}else{
				vPoi.setData(mFavDay.pois.get(i), null);
			}
			daysLayout.addView(vPoi);
		}

		tvAddRoute.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					onAddRoute(v);
	                }

			}});
	}


	// 将本天行程中的POI串联
    public void onAddRoute(View v)
    {
    	Log.d("THZ", "onAddRoute: "+mFavDay.dayid);
    	// The start and earlier destinations are cleared so the route holds only this day's
    	// points.
    	RoutePlanDataHandle.getInstance().setStart(null);
    	LonLat lastLL=new LonLat();
    	// distance starts at 10000 so the POI at index 0 passes the check below.
    	int distance=10000;
    	RoutePlanDataHandle.getInstance().clearDests();
     	for(int i=0;i<mFavDay.pois.size();i++){
     		String name = mFavDay.pois.get(i).zname;
     		// A POI is looked up by pid and its zname, or by pname when zname is empty. POIs with
     		// no matching spot are skipped.
     		if(name==null || name.length()<1)name=mFavDay.pois.get(i).pname;
     		CommendFeatureSpotData Fdata = CommendFeatureSpotList.getInstance().getByPIDandName(mFavDay.pois.get(i).pid, name);
     		if(Fdata==null){
     	    	continue;
     	    }
     		HistoryData data = new HistoryData();
     		data.revert();
     		data.lon = Fdata.dLon;
     		data.lat = Fdata.dLat;
     		data.name = Fdata.strZName;
     		data.address = Fdata.strAddr;
     		data.phoneNum = Fdata.strPhone;
     		data.currentTimeMillis = System.currentTimeMillis();
     		if(i>0)
     			distance=(int)Start.getInstance().getDistance(lastLL, data.getLl());
     		// lastLL advances on every resolved POI, including one that is dropped. A point is
     		// therefore added only when getDistance from the previous resolved point exceeds 100.
     		lastLL=data.getLl();
     		if(distance>100)
     			RoutePlanDataHandle.getInstance().addDest(data);
    	}
     	// The context must be an Activity; RoutePlanActivity gets multiMode true and request code
     	// 3.
     	Intent intent = new Intent(mContext,RoutePlanActivity.class);
     	intent.putExtra("multiMode", true);
     	((Activity)mContext).startActivityForResult(intent, 3);
    }

}
