/*
 * Shows one day of a recommended tour at a time: a row of day tabs, the day's text or a list of
 * its spot names, a column of spot views, and a column of suggested time slots with travel mode
 * and time between consecutive spots. Day tabs and spot views get mHandler; message 17899 with a
 * day index in arg1 switches day, and 27899 with a spot index opens that spot. mSpDataList holds
 * the resolved spots of the shown day and drives the spot views, the time slots, the map view
 * (through the Start singleton) and the route plan. finish clears the list shared on Start.
 */
package com.dordero.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordero.adapters.DayAdapter;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavTourData;
import com.dordero.model.HistoryData;
import com.dordero.model.LonLat;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.dordero.view.DayInfoView;
import com.dordero.view.DayLeftView;
import com.dordero.view.DayView;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Through DayItemListener, onShowthis opens a spot's detail the same way as message 27899.
 */
public class CommendJourneyIntroActivity extends BaseActivity implements DayAdapter.DayItemListener {


    private FavTourData mData = null;
    
    private DayAdapter mListAdapter;
	private ListView mListView;
	private TextView tvContent;

    @SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 17899: {
            	updataDD(msg.arg1);
                break;
            }
            case 27899: {
            	onSelectedData(msg.arg1);
                break;
            }
            default: {
                break;
            }
			}
		}
	};
 	/**
 	 * One tab per day, in day order, so list index equals day index for updataDD.
 	 */
 	private ArrayList<DayView> vDayList = new ArrayList<DayView>();
    /**
     * Spots resolved for the shown day, rebuilt on each showOneDay; spot views and time slots
     * index into it.
     */
    ArrayList<CommendFeatureSpotData> mSpDataList = new ArrayList<CommendFeatureSpotData>();

    private ArrayList<DayInfoView> vDayInfoList = new ArrayList<DayInfoView>();
    private LinearLayout dayInfoListLayout = null;
    private LinearLayout dayLeftListLayout = null;
	/**
	 * Starts at -1 so the first showOneDay(0) is not skipped by the same-day check.
	 */
	private int showIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_commend_journey_intro);

		Bundle b = getIntent().getExtras();
        mData = (FavTourData) b.getSerializable("favtour"); // 获取传递过来的值
        if (mData != null) {
        	mData.parseJson();
        	
            TextView tvName = (TextView) findViewById(R.id.tourbook_intro_name);
    		tvName.setText(mData.name);
    		
    		LinearLayout daysLayout = (LinearLayout) findViewById(R.id.ctrl_dd);
    		int size = mData.days.size();
    		for (int i=0; i<size; i++) {
    			DayView vDay = new DayView(this, i, mHandler);
    			daysLayout.addView(vDay);
    			vDayList.add(vDay);
    		}
    		
    		tvContent = (TextView) findViewById(R.id.journey_feature_content);
    		
            // Day 0 is shown first; tab selection is changed only through updataDD.
            showOneDay(0);
        }
    }
    
	public void onIntro(View v) {
		Intent intent = new Intent(this, CommendJourneyBriefActivity.class);
		intent.putExtra("favtour", mData);
		CommendJourneyIntroActivity.this.startActivityForResult(intent, 10);
	}
    
    
    void initList() {
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setVerticalScrollBarEnabled(false);
        mListAdapter = new DayAdapter(this);
		mListAdapter.setListener(this);
        mListView.setAdapter(mListAdapter);
    }
    
    protected void onSelectedData(int position) {
		// The index must be within mSpDataList, so it has to come from the views built for the day
		// now shown.
		CommendFeatureSpotData data = mSpDataList.get(position);
		Intent intent = new Intent(this, FeatureSpotIntroActivity.class);
		intent.putExtra("intro", data);
		CommendJourneyIntroActivity.this.startActivityForResult(intent, 0);
	}
    
	@SuppressLint("DefaultLocale") 
	void showOneDay(int index) {
    	// Returns early on a bad index or on the day already shown, so tapping the current tab
    	// rebuilds nothing.
    	if (mData == null || mData.days == null || index < 0 || index >= mData.days.size() || showIndex == index) {
    		return;
    	}
    	showIndex = index;
    	
    	FavTourData.FavDay favDay = mData.days.get(index);
    	String intro = favDay.info.trim();
    	String introR = "";
    	int i = 0;
    	
    	mSpDataList.clear();
    	if (favDay.pois != null) {
			for (FavTourData.FavPoiInfo fInfo : favDay.pois) {
				String name = fInfo.zname;
				if (name == null || name.length() < 1) {
					name = fInfo.pname;
				}
				// i counts only resolved spots, so while none has resolved each name replaces
				// introR instead of being appended; for points A (unresolved) then B (resolved)
				// introR ends as "B".
				if (i==0) {
					introR = name;
				} else {
					introR += "\n" + name;
				}
				
				CommendFeatureSpotData data = CommendFeatureSpotList.getInstance().getByPIDandName(fInfo.pid, name);
				if (data != null) {
					mSpDataList.add(data);
					i++;
				}
			}
		}
    	
    	// With no day text the name list is shown instead, and fewer than two resolved spots add
    	// two blank lines, so one spot "X" shows "X\n\n".
    	if (intro.length() < 1) {
	    	if (i<2) {
	        	introR += "\n\n";
	    	} 
    		intro = introR;
		}
		
    	tvContent.setText(intro);
    	
    	// The layouts are looked up only on first use and then reused for every day.
    	if (dayInfoListLayout == null) {
    		dayInfoListLayout = (LinearLayout) findViewById(R.id.ctrl_right);
    	}
    	vDayInfoList.clear();
		dayInfoListLayout.removeAllViews();
		int size = mSpDataList.size();
		for (int j=0; j<size; j++) {
			boolean isTheLast = false;
			// Only the final spot view gets isTheLast set to true.
			if (j==(size-1)) {isTheLast=true;}
			
			DayInfoView vDayInfo = new DayInfoView(this, j, mSpDataList.get(j), mHandler, isTheLast);
			dayInfoListLayout.addView(vDayInfo);
		}
		
		if (dayLeftListLayout == null) {
			dayLeftListLayout = (LinearLayout) findViewById(R.id.ctrl_left);
		}
		dayLeftListLayout.removeAllViews();
		
		// With one spot there is a single 9:30 to 16:00 slot with no travel leg; with zero spots
		// no slot is added, since none of the size cases match and the loop below does not run.
		if (size == 1) {
			DayLeftView vDayLeft = new DayLeftView(this, "9:30", "16:00", 0, "", false);
			dayLeftListLayout.addView(vDayLeft);
			return ;
		}
		
		// Two spots get a morning slot with the travel leg from spot 0 to spot 1, and an afternoon
		// slot without one.
		if (size == 2) {
			LonLat A = new LonLat(mSpDataList.get(0).dLon,mSpDataList.get(0).dLat);
			LonLat B = new LonLat(mSpDataList.get(1).dLon,mSpDataList.get(1).dLat);
			int distance = (int) Start.getInstance().getDistance(A, B);
			ModeRoadTime m = doModetime(distance);
			DayLeftView vDayLeft = new DayLeftView(this, "9:30", "12:00", m.mode, m.roadtime, true);
			dayLeftListLayout.addView(vDayLeft);
			
			DayLeftView vDayLeft1 = new DayLeftView(this, "13:00", "16:00", 0, "", false);
			dayLeftListLayout.addView(vDayLeft1);
			
			return;
		}
		
		if (size == 3) {
			LonLat A = new LonLat(mSpDataList.get(0).dLon,mSpDataList.get(0).dLat);
			LonLat B = new LonLat(mSpDataList.get(1).dLon,mSpDataList.get(1).dLat);
			int distance = (int) Start.getInstance().getDistance(A, B);
			ModeRoadTime m = doModetime(distance);
			DayLeftView vDayLeft = new DayLeftView(this, "9:30", "12:00", m.mode, m.roadtime, true);
			dayLeftListLayout.addView(vDayLeft);
			
			// Reuses A and B for the second leg, from spot 1 to spot 2.
			A.SetLonLat(mSpDataList.get(1).dLon, mSpDataList.get(1).dLat);
			B.SetLonLat(mSpDataList.get(2).dLon, mSpDataList.get(2).dLat);
			distance = (int) Start.getInstance().getDistance(A, B);
			m = doModetime(distance);
			DayLeftView vDayLeft1 = new DayLeftView(this, "13:00", "15:00", m.mode, m.roadtime, true);
			dayLeftListLayout.addView(vDayLeft1);
			
			DayLeftView vDayLeft2 = new DayLeftView(this, "15:00", "17:00", 0, "", false);
			dayLeftListLayout.addView(vDayLeft2);
			
			return;
		}
		
		// Four or more spots get hourly slots: the first two at half past in the morning and the
		// rest on the hour from 13. Size 4 gives 9:30-10:30, 10:30-11:30, 13:00-14:00 and
		// 14:00-15:00, and only the last slot has no travel leg.
		int morning = 9, afternoon = 13;
		for (int k=0; k<size; k++) {
			DayLeftView vDayLeft = null;
			
			String fromtime = "", totime = "";
			if (k < 2) {
				fromtime = String.format("%d:30", morning);
				totime = String.format("%d:30", morning+1);
				morning++;
			} else {
				fromtime = String.format("%d:00", afternoon);
				totime = String.format("%d:00", afternoon+1);
				afternoon++;
			}
			if (k == (size-1)) {
				vDayLeft = new DayLeftView(this, fromtime, totime, 0, "", false);
			} else {
				LonLat A = new LonLat(mSpDataList.get(k).dLon,mSpDataList.get(k).dLat);
				LonLat B = new LonLat(mSpDataList.get(k+1).dLon,mSpDataList.get(k+1).dLat);
				int distance = (int) Start.getInstance().getDistance(A, B);
				ModeRoadTime m = doModetime(distance);
				vDayLeft = new DayLeftView(this, fromtime, totime, m.mode, m.roadtime, true);
			}
			dayLeftListLayout.addView(vDayLeft);
		}
    }
	
	/**
	 * Result of doModetime: a mode value passed to DayLeftView and a ready-made travel-time
	 * string.
	 */
	public class ModeRoadTime {
		int mode = 0;
		String roadtime = "";
	}
	
	/**
	 * Distances under 1000, 2000 and 3000 give mode 0 with fixed 10, 20 or 30 minute labels;
	 * anything larger gives mode 1 and a time derived from the distance.
	 */
	private ModeRoadTime doModetime(int distance) {
		ModeRoadTime m = new ModeRoadTime();
		if (distance < 1000) {
			m.mode = 0;
			m.roadtime = "10 分钟";
		}
		else if (distance < 2000) {
			m.mode = 0;
			m.roadtime = "20 分钟";
		}
		else if (distance < 3000) {
			m.mode = 0;
			m.roadtime = "30 分钟";
		}
		else {
			m.mode = 1;
			// Integer division plus one, so 4500 gives 5 and shows "5 分钟", while 59000 gives 60
			// and shows "1.0 小时".
			int min = (distance / 1000) + 1;
			if (min < 60) {
				m.roadtime = String.format("%d 分钟", min);
			} else {
				m.roadtime = String.format("%.1f 小时", min/60.0f);
			}
		}
        return m;
	}
	
	
	/**
	 * Only the tab at the given index is marked selected, then that day is shown.
	 */
	protected void updataDD(int index) {
		int i = 0;
		for (DayView vDay : vDayList) {
			if (index == i) {
				vDay.setSelected(true);
			} else {
				vDay.setSelected(false);
			}
			i++;
		}
		
		showOneDay(index);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // 102 and 106 are passed to the caller and close the screen; only the 106 branch returns,
		 // so 102 also reaches the super call below.
		 if (resultCode == 102) {
			setResult(resultCode);
			finish();
		} else if (resultCode == 106) {
			setResult(resultCode);
			finish();
			return;
		}
		 
		// Result 113 from a child screen opens the search-around screen.
		if (resultCode == 113) {
			searchArround();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	public void searchArround() {
		Intent intent = new Intent(this, SearchAroundActivity.class);
		startActivityForResult(intent, 1);
	}
	
	public void onBack(View v) {
		if (!Utils.isFastDoubleClick()) {
			finish();
		}
	}
	public void onToMapView(View v) {
		if (!Utils.isFastDoubleClick()) {
			// Shares the shown day's spots on the Start singleton for NaviActivity; finish sets it
			// back to null.
			Start.getInstance().mSpDataList = mSpDataList;
			Intent intent = new Intent(this, NaviActivity.class);
			intent.putExtra("showOnmap", true);
			intent.putExtra("fromSpotIntro", true);
			intent.putExtra("poiname", mData.name);
			CommendJourneyIntroActivity.this.startActivityForResult(intent, 3);
		}
	}
	public void onAddRoute(View v) {
		if (!Utils.isFastDoubleClick()) {
			// Resets the route start and destinations, then adds the day's spots as destinations.
			RoutePlanDataHandle.getInstance().setStart(null);
			// Starts at 10000 so the first spot always passes the distance check below.
			int distance = 10000;
			LonLat lastLL = new LonLat();
			
			RoutePlanDataHandle.getInstance().clearDests();
			for (int i=0; i<mSpDataList.size(); i++) {
				CommendFeatureSpotData Fdata = mSpDataList.get(i);
				if (Fdata != null) {
					HistoryData data = new HistoryData();
					data.revert();
					data.lon = Fdata.dLon;
					data.lat = Fdata.dLat;
					data.name = Fdata.strZName;
					data.address = Fdata.strAddr;
					data.phoneNum = Fdata.strPhone;
					data.currentTimeMillis = System.currentTimeMillis();
					if (i>0) {
						distance = (int) Start.getInstance().getDistance(lastLL, data.getLl());
					}
					// lastLL moves on even when a spot is skipped, so each spot is compared with
					// the spot just before it, not with the last added destination.
					lastLL = data.getLl();
					// skip a destination within 100 of the previous one
					if (distance > 100) {
						RoutePlanDataHandle.getInstance().addDest(data);					}
				}
			}
	
			Intent intent = new Intent(this, RoutePlanActivity.class);
			intent.putExtra("multiMode", true);
			CommendJourneyIntroActivity.this.startActivityForResult(intent, 3);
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

	@Override
	public void onShowthis(int pos) {
		onSelectedData(pos);
	}


	@Override
	public void finish() {
		// Drops the list shared by onToMapView so Start does not keep this day's spots after the
		// screen closes.
		Start.getInstance().mSpDataList = null;
		
		super.finish();
	}
	
}
