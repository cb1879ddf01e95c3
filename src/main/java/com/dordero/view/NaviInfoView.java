/*
 * Guidance panel inflated from a layout, showing a turn icon, the current and next road names, the
 * distance to the next turn, the remaining distance and an estimated arrival time. setHavepath
 * switches between a no-route mode, where only the current road name stays visible, and a route
 * mode that shows the other widgets and the end-navigation button. setNavInfo reads the same flag
 * to decide which widgets to fill from each NavInfo and NavPosition update. The turn icon is
 * chosen in two passes, first by turn direction and then by road-category change.
 */
package com.dordero.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordero.NavFrameSDK.CategoryChangeType;
import com.dordero.NavFrameSDK.NavInfo;
import com.dordero.NavFrameSDK.NavPosition;
import com.dordero.NavFrameSDK.TurnDirection;
import com.dordero.model.LonLat;
import com.dordero.naviframe.Start;
import com.besttone.igogo.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NaviInfoView extends RelativeLayout {
	
	public ImageView mTurn ;//id_iv_turnicon
	private TextView mToroadname;//id_tv_toroad
	private TextView mCurroadname;//id_tv_curroad
	private TextView mTDistance;//id_tv_toldistance
	private TextView mDistance;//id_iv_turndis
	private TextView mTTime;//id_tv_toltime
	
	private ImageButton overNavibtn;
	
	private NavInfo mNavInfo = null;
	
	/**
	 * Mode flag read by setNavInfo; change it only through setHavepath so that widget visibility
	 * stays in step with it.
	 */
	private boolean havepath_ = false;
	
	
	/**
	 * Both constructors run initialViews, so the view works whether it is inflated from XML or
	 * created in code.
	 */
	public NaviInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialViews();
	}	
	
	public NaviInfoView(Context context) {
		super(context);
		initialViews();
	}	
	
	private void initialViews()
	{
		LayoutInflater inflater = 
				(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ud_rl_naviinfoview, this, true);
		
		mTurn = (ImageView)findViewById(R.id.id_iv_turnicon);
		mToroadname = (TextView)findViewById(R.id.id_tv_toroad);
		mCurroadname = (TextView)findViewById(R.id.id_tv_curroad);
		mTDistance = (TextView)findViewById(R.id.id_tv_toldistance);
		mDistance = (TextView)findViewById(R.id.id_iv_turndis);
		mTTime = (TextView)findViewById(R.id.id_tv_toltime);
		mTTime = (TextView)findViewById(R.id.id_tv_toltime);
		
		overNavibtn = (ImageButton)findViewById(R.id.btnnaviover);
		// setOnClickListener also marks each TextView clickable; the handlers themselves do
		// nothing.
		mDistance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		mTTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});	
		mTDistance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		mToroadname.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		mCurroadname.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// Starts in no-route mode, with the path widgets gone.
		setHavepath(false);
	}
	
	public void show()
	{
		this.setVisibility(View.VISIBLE);
	}
	/**
	 * INVISIBLE keeps the panel's layout space, unlike GONE.
	 */
	public void hide()
	{
		this.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Toggles every path widget and the end-navigation button together; mCurroadname is in neither
	 * branch, so it stays visible in both modes.
	 */
	public void setHavepath(boolean havepath)
	{
		havepath_ = havepath;
		if(havepath)
		{
			mTurn.setVisibility(View.VISIBLE);
			mToroadname.setVisibility(View.VISIBLE);			
			mTDistance.setVisibility(View.VISIBLE);
			mDistance.setVisibility(View.VISIBLE);
			mTTime.setVisibility(View.VISIBLE);
			
			overNavibtn.setVisibility(View.VISIBLE);
		}else
		{
			overNavibtn.setVisibility(View.GONE);
			mTurn.setVisibility(View.GONE);
			mToroadname.setVisibility(View.GONE);			
			mTDistance.setVisibility(View.GONE);
			mDistance.setVisibility(View.GONE);
			mTTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Last remaining-distance and arrival-time strings formatted by setNavInfo, kept after the
	 * call returns.
	 */
	String strTolDistance;
	String strArrivalTime;
	
	
	/**
	 * Fills the panel from one guidance update. In no-route mode only the current road name is
	 * set. In route mode, 666 in nCrossCount shows the subway text and clears the other texts.
	 * Otherwise every widget is refreshed unless remainDistance is 0, in which case the widgets
	 * keep their previous content.
	 */
	public void setNavInfo(NavInfo navInfo, NavPosition navpos)
	{		
		mNavInfo = navInfo;
		String uName = "";
		if(!havepath_)
		{
			//导航中，没路径
			uName = (mNavInfo.guidInfo.fromRoadName ==null)? "":mNavInfo.guidInfo.fromRoadName;
			if(uName.length() < 1)
			{
				LonLat mapPt= new LonLat(navpos.pos.lon,navpos.pos.lat);
				uName = Start.getInstance().getRoadnamebypos(mapPt);				
			}
			if(uName.length() < 1)
				uName = "无名道路";
			mCurroadname.setText(uName);
		}else
		{
			//地铁
			if(mNavInfo.turnInfo.nCrossCount == 666)
			{
				mCurroadname.setText("");
				mToroadname.setText("正在搭乘地铁");
				mTDistance.setText("");
				mDistance.setText("");
				mTTime.setText("");
				mTurn.setBackgroundResource(R.drawable.turn_subway1);
				
			}else if(mNavInfo.guidInfo.remainDistance != 0)
			{
				uName = (mNavInfo.guidInfo.fromRoadName ==null)? "":mNavInfo.guidInfo.fromRoadName;
				// Names over 20 characters are cut to the first 20 plus three dots, so a
				// 25-character name becomes 23 characters.
				if(uName.length() > 20)
					uName = uName.substring(0, 20) +"...";
				if(uName.length() < 1)
					uName = "无名道路";
				mCurroadname.setText(uName);
				
				uName = mNavInfo.turnInfo.toRoadName;
				// The destination check runs first, so a destination name is replaced by the
				// arrival-near text before the empty and length checks run.
				if(uName.contains("目的地"))
					uName = "到达目的地附近";
				if(uName.length() < 1)
					uName = "无名道路";
				
				if(uName.length() > 20)
					uName = uName.substring(0, 20) +"...";
				mToroadname.setText(uName);
				mDistance.setText(Start.getInstance().getDistanceString((int) mNavInfo.guidInfo.distanceToTurn));	
				
				
				// Arrival speed is the larger of 40 km/h and the current velocity, converted to
				// m/s, or a flat 3 m/s when the route is not a car route. Example: 12000 m left at
				// 40 km/h is about 11.1 m/s, giving 1080 s, so the time shown is 18 minutes from
				// now; at 3 m/s it is 4000 s.
				double speedcal = 40; //km/h
				if(speedcal < navpos.vel)
				{
					speedcal = navpos.vel;
				}
				
				speedcal = speedcal * 1000/3600; //m/s
				
				if(!Start.getInstance().isCarRouteOption())
				{
					speedcal = 3; //m/s
				}			
				
				long ArrivalTime = (long)(mNavInfo.guidInfo.remainDistance/speedcal);
				// Seconds become milliseconds and are added to the current time, then formatted as
				// HH:mm in the device's default time zone.
				ArrivalTime = 1000*ArrivalTime + System.currentTimeMillis();

				
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");//实例化SimpleDateFormat对象
			    Date date = new Date(ArrivalTime);//实例化Date类的一个对象，作为SimpleDateFormat类中format()方法的参数
		
				 strArrivalTime = formatter.format(date);//预计到达时间
				 
				 mTTime.setText(strArrivalTime);
					
				strTolDistance =Start.getInstance().getDistanceString( (int) mNavInfo.guidInfo.remainDistance);
				mTDistance.setText(strTolDistance);
				
				// Set for turns whose icon must not be replaced by the service-road icons below.
				boolean haveTrueDir = false;
				
				// A direction not listed in this chain leaves the icon from the previous update.
				if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_STRAIGHT_SAME ) //直行
				{
					mTurn.setBackgroundResource(R.drawable.turn_straight);
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_UTURN ) //掉头	
				{
					// For these four country IDs, matched ignoring case, the right-hand U-turn
					// icon is used; every other country gets the left-hand one.
					if(Start.getInstance().mSelectedCountryID.compareToIgnoreCase("HKG") ==0 ||
							Start.getInstance().mSelectedCountryID.compareToIgnoreCase("SGP") ==0 		||
							Start.getInstance().mSelectedCountryID.compareToIgnoreCase("Tha") ==0 		||
							Start.getInstance().mSelectedCountryID.compareToIgnoreCase("MAC") ==0 )
					{
						mTurn.setBackgroundResource(R.drawable.turn_uturnright);
					}else
					{
						mTurn.setBackgroundResource(R.drawable.turn_uturnleft);						
					}
					haveTrueDir = true;
				} else if(mNavInfo.turnInfo.dirType == TurnDirection.TURN_ONLYLEFT) //仅左
				{
					mTurn.setBackgroundResource(R.drawable.turn_keepleft);
				} else if(mNavInfo.turnInfo.dirType == TurnDirection.TURN_ONLYRIGHT) //仅右
				{
					mTurn.setBackgroundResource(R.drawable.turn_keepright);
				} else if ( mNavInfo.turnInfo.dirType ==TurnDirection.TURN_LEFTBEAR) ///左前
				{
					mTurn.setBackgroundResource(R.drawable.turn_bearleft);
					haveTrueDir = true;
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_RIGHTBEAR) ///右前
				{
					mTurn.setBackgroundResource(R.drawable.turn_bearright);
					haveTrueDir = true;
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_LEFT) ///左转
				{
					mTurn.setBackgroundResource(R.drawable.turn_turnleft);			
					haveTrueDir = true;
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_RIGHT) //右转
				{
					mTurn.setBackgroundResource(R.drawable.turn_turnright);
					haveTrueDir = true;
				} else if ( mNavInfo.turnInfo.dirType ==TurnDirection.TURN_LEFTFRONT)
				{
					mTurn.setBackgroundResource(R.drawable.turn_turnleft);
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_RIGHTFRONT)
				{
					mTurn.setBackgroundResource(R.drawable.turn_turnright);
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_END) ///到达目的地
				{
					mTurn.setBackgroundResource(R.drawable.turn_arriveend);
					haveTrueDir = true;
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_3FORK)
				{
					mTurn.setBackgroundResource(R.drawable.turn_keepstraight);			
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_3FORKONLYLEFT) ///仅左
				{
					mTurn.setBackgroundResource(R.drawable.turn_keepleft2);
					haveTrueDir = true;
				} else if (mNavInfo.turnInfo.dirType == TurnDirection.TURN_3FORKONLYRIGHT) ///仅右
				{
					mTurn.setBackgroundResource(R.drawable.turn_keepright2);
					haveTrueDir = true;
				}
				
				// In the second pass, entering or leaving a service road replaces only direction
				// icons without haveTrueDir, while highway entry, ferry, services, toll, tunnel
				// and roundabout changes always replace the icon. Example: TURN_LEFT with
				// TURN_ENTERCIRCLE shows the roundabout icon, but TURN_LEFT with TURN_MAIN2AUX
				// keeps the left-turn icon.
				if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_MAIN2AUX )
				{
					if(!haveTrueDir)//进入辅路
					{
						mTurn.setBackgroundResource(R.drawable.turn_enterserviceroad);
					}
				} else if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_AUX2MAIN ) ///辅路转入主路
				{
					if(!haveTrueDir)//离开辅路
					{
						mTurn.setBackgroundResource(R.drawable.turn_leaveserviceroad);
					}				
				} else if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_ENTERRAMP ) ///进入匝道
				{
					
				} else if(mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_ENTERHWY ) ///进入高速公路
				{
					mTurn.setBackgroundResource(R.drawable.turn_freeway);
				} else if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_EXITFERRY ) ///离开渡轮
				{
					mTurn.setBackgroundResource(R.drawable.turn_leaveferry);
				} else if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_ENTERSERVICES ) ///进入服务站
				{
					mTurn.setBackgroundResource(R.drawable.turn_enterservice);
				} else if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_EXITHWY ) ///离开高速公路
				{
					
				} else if (mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_TOLL ) ///收费站
				{
					mTurn.setBackgroundResource(R.drawable.turn_toll);
				}else if ( mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_ENTERFERRY) ///进入渡轮
				{
					
					mTurn.setBackgroundResource(R.drawable.turn_enterferry);
					
				} else if( mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_ENTERTUNNEL ) ///进入隧道
				{
					
					mTurn.setBackgroundResource(R.drawable.turn_tunnel);
					
				} else if ( mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_ENTERCIRCLE) ///进入环岛
				{
					
					mTurn.setBackgroundResource(R.drawable.turn_roundabout);
					 
				} else if( mNavInfo.turnInfo.categoryChange == CategoryChangeType.TURN_EXITCIRCLE) ///离开环岛
				{
					mTurn.setBackgroundResource(R.drawable.turn_roundabout);
			
				}							
			}
		}
		
	}
}
