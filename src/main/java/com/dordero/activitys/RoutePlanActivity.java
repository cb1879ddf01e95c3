/*
 * Runs the route-planning screen, where the user edits a start point and a list of destinations
 * kept in the shared RoutePlanDataHandle singleton. Adapter listeners and the history list change
 * that shared list in place and then refresh the adapters. Editing a single point is handed to
 * AddRoutePointActivity, and its result triggers another refresh. onFindPath copies the start and
 * destinations into NavFrameSDK structures on the Start singleton, clears the shared plan and
 * finishes with result 106. onBack clears the plan, after confirmation when something was set, and
 * finishes with 105.
 */
package com.dordero.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dordero.NavFrameSDK;
import com.dordero.adapters.MidDestAdapter;
import com.dordero.adapters.PlanDestAdapter;
import com.dordero.adapters.PlanHistoryAdapter;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.HistoryData;
import com.dordero.model.HistoryFileHandle;
import com.dordero.model.RoutePlanDataHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.Utils;
import com.besttone.igogo.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RoutePlanActivity extends BaseActivity {
	ListView mListviewDests;
	ListView mListViewMidDest;
	ImageView mMidMode;
	ListView mListHistory;
	PlanDestAdapter mDestAdapter;
	PlanDestAdapter.DestItemListener mDestItemListener;
	PlanHistoryAdapter mHistoryAdapter;
	RadioGroup mGroupRouteMethod;
	RadioButton mRadioCar;
	RadioButton mRadioWalk;
	MidDestAdapter mMidDestAdapter;
	/**
	 * Forced to true in onCreate, so the multi-destination list is the one shown and the one
	 * updateList refreshes.
	 */
	boolean multiMode = false;
	/**
	 * True while slot 0 of the shared destination list holds the waypoint placeholder that
	 * onMidMode inserted; onDel and onMidMode reset it when that slot is removed.
	 */
	boolean hasMid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routeplan);
		
		mListviewDests = (ListView) findViewById(R.id.listview_dests);
		mListviewDests.setVerticalScrollBarEnabled(false);
		
		FrameLayout destsController = (FrameLayout) findViewById(R.id.dests_controller);
		
		// Setting the flag before the check hides the single-destination controller and shows the
		// destination list instead.
		multiMode = true;
		if(multiMode) {
			destsController.setVisibility(View.GONE);
			mListviewDests.setVisibility(View.VISIBLE);
		} 

		mMidMode = (ImageView)findViewById(R.id.dests_mid_button);
		
		mListViewMidDest = (ListView) findViewById(R.id.listview_dests3);
		
		mListHistory = (ListView) findViewById(R.id.listview_history);
		mListHistory.setVerticalScrollBarEnabled(false);

		mGroupRouteMethod = (RadioGroup) findViewById(R.id.radioGroupRouteMethod);
		mRadioCar = (RadioButton) findViewById(R.id.radioCar);
		mRadioWalk = (RadioButton) findViewById(R.id.radioWalk);
		// Applies car routing options on the navigation singleton as the default when the screen
		// opens.
		onCarRoute(null);
		
		mDestItemListener = new PlanDestAdapter.DestItemListener() {
			@Override
			public void onChangeStart() {
				AddRoutePointActivity.launch(RoutePlanActivity.this,
						AddRoutePointActivity.SET_START);
			}

			@Override
			public void onAdd() {
				AddRoutePointActivity.launch(RoutePlanActivity.this,
						AddRoutePointActivity.ADD_DEST);
			}

			@Override
			public void onDel(int pos) {
				int count = RoutePlanDataHandle.getInstance().getDests().size();
				// Positions outside the current list are ignored, so a tap on a row that is out of
				// date removes nothing.
				if (pos >= 0 && pos < count) {
					RoutePlanDataHandle.getInstance().getDests().remove(pos);
					// Removing index 0 while a waypoint is active deletes the waypoint slot
					// itself, so the flag, the mid adapter and the icon are reset to match.
					if (hasMid && pos == 0) {
						hasMid = false;
						mMidDestAdapter.setHasMid(hasMid);
						mMidMode.setBackgroundResource(R.drawable.route_point1);
					}
					mDestAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSoundInput() {
			}

			@Override
			public void onChangeDest(int pos) {
				ArrayList<HistoryData> hisDests = RoutePlanDataHandle
						.getInstance().getDests();
				// The index and the entry's current name are both passed to the picker opened in
				// SET_DEST mode.
				String preName = hisDests.get(pos).name;
				AddRoutePointActivity.launchChangeDest(RoutePlanActivity.this,
						AddRoutePointActivity.SET_DEST, pos, preName);
			}

			@Override
			public void onSwitch() {
				// A swap needs a first destination; with an empty list only a toast is shown.
				if(RoutePlanDataHandle.getInstance().getDests().size()==0){
					alert("请先设置目的地");
					return;
				}
					
				HistoryData dest0 = 
						RoutePlanDataHandle.getInstance().getDests().get(0);

				HistoryData start = RoutePlanDataHandle.getInstance().getStart();
				// Start and first destination trade places. For example, start A with dests [B, C]
				// becomes start B with dests [A, C].
				RoutePlanDataHandle.getInstance().getDests().set(0, start);
				RoutePlanDataHandle.getInstance().setStart(dest0);
				mDestAdapter.notifyDataSetChanged();
			}
		};

		mDestAdapter = new PlanDestAdapter(this);
		mDestAdapter.setListener(mDestItemListener);
		mListviewDests.setAdapter(mDestAdapter);

		mHistoryAdapter = new PlanHistoryAdapter(this);
		mHistoryAdapter
				.setListener(new PlanHistoryAdapter.HistoryItemListener() {
					@Override
					public void onItem(HistoryData data) {
						// Caps the list at eight entries; a ninth pick from history shows a toast
						// and is not added.
						if (RoutePlanDataHandle.getInstance().getDests().size() >= 8) {
							alert("最多只能添加8个目的地！");
						} else {
							RoutePlanDataHandle.getInstance().getDests()
									.add(data);
							updateList();
						}
					}

					@Override
					public void onAddFav(HistoryData data) {
						// The favorite is stored through FavoriteFileHandle, and the history list
						// is redrawn so the row shows the new state.
						FavoriteFileHandle.getInstance().addByHist(data);
						mHistoryAdapter.notifyDataSetChanged();
					}

					@Override
					public void onDelFav(HistoryData data) {
						FavoriteFileHandle.getInstance().deleteByHist(data);
						mHistoryAdapter.notifyDataSetChanged();
					}

					@Override
					public void onEmpty() {
						alertClearHistory();
					}
				});
		mListHistory.setAdapter(mHistoryAdapter);
		mMidDestAdapter = new MidDestAdapter(this);
		// Performs the same swap as the destination listener's onSwitch, but redraws the
		// mid-destination list instead.
		mMidDestAdapter.setListener(new MidDestAdapter.MidSwitchDestListener() {
			@Override
			public void onSwitch() {
				if(RoutePlanDataHandle.getInstance().getDests().size()==0){
					alert("请先设置目的地");
					return;
				}
					
				HistoryData dest0 = 
						RoutePlanDataHandle.getInstance().getDests().get(0);

				HistoryData start = RoutePlanDataHandle.getInstance().getStart();
				RoutePlanDataHandle.getInstance().getDests().set(0, start);
				RoutePlanDataHandle.getInstance().setStart(dest0);
				mMidDestAdapter.notifyDataSetChanged();
			}
		});
		
		mListViewMidDest.setAdapter(mMidDestAdapter);
		mListViewMidDest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 edits the start. Row 1 edits destination 0, or adds one when there is no
                // waypoint and the list is empty. Later rows edit destination 1, or add one when
                // exactly one destination exists.
                if (position == 0) {
                    AddRoutePointActivity.launch(RoutePlanActivity.this, AddRoutePointActivity.SET_START);
                } else if (position == 1) {
                	if(hasMid)
                		AddRoutePointActivity.launchChangeDest(RoutePlanActivity.this, AddRoutePointActivity.SET_DEST, 0,"");
                	else{
                		if(RoutePlanDataHandle.getInstance().getDests().size()==0)
                			AddRoutePointActivity.launch(RoutePlanActivity.this, AddRoutePointActivity.ADD_DEST);
                		else
                        AddRoutePointActivity.launchChangeDest(RoutePlanActivity.this, AddRoutePointActivity.SET_DEST, 0,"");
                	}
                } else {
        			if(RoutePlanDataHandle.getInstance().getDests().size()==1)
        				AddRoutePointActivity.launch(RoutePlanActivity.this, AddRoutePointActivity.ADD_DEST);
        			else
        				AddRoutePointActivity.launchChangeDest(RoutePlanActivity.this, AddRoutePointActivity.SET_DEST, 1,"");
                }
            }
        });
	}

	public void onMidMode(View v) {
		// Debounces taps so a double click cannot toggle the waypoint twice.
		if(Utils.isFastDoubleClick()){
			return;
		}
		if(hasMid){//有途经点
			hasMid = false;
			mMidDestAdapter.setHasMid(hasMid);
			// Removes the placeholder at index 0 that the other branch inserted.
			RoutePlanDataHandle.getInstance().delDest(0);
			mMidMode.setBackgroundResource(R.drawable.route_point1);
			updateList();
		}
		else{
			hasMid = true;
			mMidDestAdapter.setHasMid(hasMid);
			// Inserts an empty HistoryData at index 0 as the waypoint slot and pushes the existing
			// entries down, so [B] becomes [empty, B].
			RoutePlanDataHandle.getInstance().getDests().add(0,new HistoryData());
			mMidMode.setBackgroundResource(R.drawable.route_point2);
			updateList();
		}
	}
	
	protected void alertClearHistory() {
		// With no stored history the request is ignored and no dialog appears.
		int count = HistoryFileHandle.getInstance().getNativeHistory().size();
		if (count > 0) {
			// 清空？
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dlg_title))
					.setMessage("您确认清空所有历史记录吗？")
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// History is cleared only when the positive button is pressed;
									// cancel dismisses the dialog without changes.
									HistoryFileHandle.getInstance()
											.clearNativeHistory();
									mHistoryAdapter.notifyDataSetChanged();
								}
							}).setNegativeButton(getString(R.string.cancel),
							null).show();
		}
	}

	protected void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Opens for a result, so the caller receives 105 after back or 106 after the route is handed
	 * to navigation.
	 */
	public static void launch(Activity context, int requestCode) {
		Intent intent = new Intent(context, RoutePlanActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Because multiMode is set true in onCreate, the first branch is the one taken; the history
	 * list is refreshed in every case.
	 */
	public void updateList() {
		if(multiMode){
			mDestAdapter.notifyDataSetChanged();
		}
		else{
			mMidDestAdapter.notifyDataSetChanged();
		}
		mHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 604 and 107 from the screens opened here both just refresh the lists.
		if (resultCode == 604)
			updateList();
		else if(resultCode==107){
			updateList();
		}

		// Request code 3 resets the change-start flag, whatever result came back.
		if (requestCode == 3) {
			RoutePlanDataHandle.getInstance().setChangeStart(false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onLoadRoute(View v) {
		if(Utils.isFastDoubleClick()){
			return;
		}
		Intent intent = new Intent(this, MyRoutePathActivity.class);
		// Request code 0 gets no handling in onActivityResult beyond the result-code refresh.
		startActivityForResult(intent, 0);
	}

	/**
	 * Returns false only when there are no destinations and the start's name equals the
	 * current-location label. Any other state counts as a plan that going back would discard.
	 */
	private boolean hasModified() {
		boolean modified = true;
		if (RoutePlanDataHandle.getInstance().getDests().size() <= 0) {
			HistoryData start = RoutePlanDataHandle.getInstance().getStart();
			if (start.getName().compareTo("当前位置") == 0) {
				modified = false;
			}
		}

		return modified;
	}
	
	public void onCarRoute(View v) {
		Start.getInstance().setCarRouteOption();
	}

	public void onWalkRoute(View v) {
		Start.getInstance().setWalkRouteOption();
	}
	
	public void onBack(View v) {
		if (hasModified()) {
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dlg_title))
					.setMessage("返回操作会清空您已设置的起点和目的地，确认要返回吗？")
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									RoutePlanDataHandle.getInstance()
											.clearDests();
									RoutePlanDataHandle.getInstance()
											.clearStart();
									// Result 105 is set both after confirmation and, below, when
									// nothing had been set.
									setResult(105);
									finish();
								}
							}).setNegativeButton(getString(R.string.cancel),
							null).show();
		} else {
			setResult(105);
			finish();
		}
	}

	public void onFindPath(View v) {
		ArrayList<HistoryData> hisDests = RoutePlanDataHandle.getInstance()
				.getDests();
		int count = hisDests.size();
		// At least one destination is required; otherwise a toast is shown and the plan is left
		// untouched.
		if (count <= 0) {
			alert(getString(R.string.routemanagement_requires_at_least_one_destination));
			return;
		}
		// 规划用户当前位置到目的地
		HistoryData start = RoutePlanDataHandle.getInstance().getStart();
		// Without a start, the navigation start is cleared and a toast says navigation begins from
		// the current location.
		if (start == null) {
			// 设置当前位置为起点
			Start.getInstance().clearNavStart();
			alert(getString(R.string.routemanagement_not_set_outset_start_navi_to_the_current_location));
		} else {
			Start.getInstance().mNavStart.pos.lon = start.getLl().GetLon();
			Start.getInstance().mNavStart.pos.lat = start.getLl().GetLat();
			Start.getInstance().mNavStart.pname = 0;
			Start.getInstance().mNavStart.name = start.getName();
		}

		// Replaces the destination array with one entry per planned destination, in list order, so
		// index 0 is the first stop.
		Start.getInstance().mNavDest = new NavFrameSDK.NavDest[count];
		for (int i = 0; i < count; ++i) {
			Start.getInstance().mNavDest[i] = toNavDest(hisDests.get(i));
			
			// 名称为空或为当前位置时，使用附近POI名称，没有的使用经纬度串
			HistoryData data = hisDests.get(i);
			// Destinations that are unnamed or carry the current-location label take the nearest
			// POI's name. If none is found, they take a "lon lat" string built from float-cast
			// coordinates, such as "116.4 39.9".
			if (data.name == null || data.name.length() < 1
					|| data.name.compareTo("当前位置") == 0) {
			    // The nearby-POI result is also kept in mTipPoiList on the singleton and is
			    // overwritten on each matching iteration.
			    Start.getInstance().mTipPoiList = Start.getInstance().getNearPoi(data.getLl(), false);
			    if(Start.getInstance().mTipPoiList.size()>0){
			    	NavFrameSDK.POIDescription poiData = Start.getInstance().mTipPoiList.get(0);
			    	Start.getInstance().mNavDest[i].name = poiData.name;
			    }
			    else
			    	Start.getInstance().mNavDest[i].name = (float)data.getLl().GetLon() + " " + (float)data.getLl().GetLat();
			}
		}

		// The shared plan is cleared only after every entry has been copied into Start, because
		// the loop above reads from it.
		RoutePlanDataHandle.getInstance().clearStart();
		RoutePlanDataHandle.getInstance().clearDests();

		// 后退
		setResult(106);
		finish();
	}

	/**
	 * Builds a NavDest inner instance bound to the SDK singleton and copies latitude, longitude
	 * and name from the history entry.
	 */
	private NavFrameSDK.NavDest toNavDest(HistoryData data) {
		NavFrameSDK.NavDest dest = NavFrameSDK.getInstance().new NavDest();
		dest.pos.lat = data.getLl().GetLat();
		dest.pos.lon = data.getLl().GetLon();
		dest.name = data.getName();
		dest.pname = 0;
		return dest;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking here is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		// Sends the hardware back key through the same confirm-and-clear path as the on-screen
		// back button.
		onBack(null);
	}
}
