/*
 * Builds and draws the points of interest shown on top of the map. setSpotTypeIndex fills the
 * static list mShowspotlist from one of three sources: newest-hot POIs, saved favorites, or the
 * recommended-spot singleton. Each entry gets a type name and a distance from the preview
 * position. draw and drawSelected project each spot with Start's LL2XY, choose an icon by type
 * name and paint it, while getTipSpotPoi hit-tests a position against the same list. setMapsize
 * must be called before drawing, since its bounds decide which points are painted.
 */
package com.dordero.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.dordero.activitys.AppContext;
import com.dordero.model.CommendFeatureSpotData;
import com.dordero.model.CommendFeatureSpotList;
import com.dordero.model.FavoriteData;
import com.dordero.model.FavoriteFileHandle;
import com.dordero.model.LonLat;
import com.dordero.model.NewestHot;
import com.dordero.model.NewestHotList;
import com.dordero.model.SystemSetFileHandle;
import com.dordero.naviframe.Start;
import com.dordero.util.ImgFileToBitmap;
import com.besttone.igogo.R;

import java.util.ArrayList;
import java.util.List;

public class MapLayer {
	
	/**
	 * Shared singleton; the constructor hands it the type names before any load runs.
	 */
	private CommendFeatureSpotList mCommendFeatureSpotList = CommendFeatureSpotList.getInstance();
	
	/**
	 * Icons kept in step with mSpotTypes: draw finds the position of a spot's type name in that
	 * array and uses it as the index here.
	 */
	private static int  mSpotResId[] = {R.drawable.poitonmapicon01, //hotel
		R.drawable.poitonmapicon03,// gas  //1:加油站
		R.drawable.poitonmapicon04, //2:餐饮
		R.drawable.poionmapicon07, //3:公交  //地铁
		R.drawable.poionmapicon02, //4:收藏
		R.drawable.poionmapicon08, //5:服务站点	
		R.drawable.poitonmapicon06, //6:热点
		R.drawable.poitonmapicon05  //7:景点
	};
	
	Context mContext;
	private String [] mSpotTypes;
	
	private int mapWidth_ = 0;
	private int mapHeight_ = 0;
	
	/**
	 * Static, so one selection is shared by every instance; drawSelected paints it apart from the
	 * list and does nothing while it is null.
	 */
	public static CommendFeatureSpotData selectedData = null;
	
	/**
	 * Static and shared: whatever setSpotTypeIndex built last is what every instance draws and
	 * hit-tests.
	 */
	public static ArrayList<CommendFeatureSpotData> mShowspotlist = new ArrayList<CommendFeatureSpotData>();
	
	public MapLayer(Context context)
	{
		mContext = context;
		mFavParamsList = new ArrayList<MapLayer.FavParams>();
		
		// strType values are taken from this array and later matched back against it by exact
		// string comparison to choose an icon.
		mSpotTypes = context.getResources().getStringArray(R.array.overlay_type_names);
		mCommendFeatureSpotList.setType(mSpotTypes);
	}
	
	/**
	 * Takes the last non-zero index in typeIndex as the single category to show, e.g.
	 * {0,1,0,1,0,0,0,0} gives 3. An all-zero array leaves the list empty. Indexes 6 and 7 have
	 * their own sources, and every other index loads from the recommended-spot list.
	 */
	public void setSpotTypeIndex(int [] typeIndex)
	{
		if(mShowspotlist == null)
		{
			mShowspotlist = new ArrayList<CommendFeatureSpotData>();
		}
		
		int showtype = -1;
		for(int i =0; i < typeIndex.length; i++)
		{
			if(typeIndex[i] != 0)
				showtype = i;
		}
		mShowspotlist.clear();
		if(showtype >=0)
		{
			// Distances are measured from the preview position stored in system settings, while
			// the category load below uses the current map center.
			LonLat carLL = new LonLat(SystemSetFileHandle.
					getInstance().getSystemSet().previewLon,
					SystemSetFileHandle.getInstance().getSystemSet().previewLat);
			LonLat center = Start.getInstance().getMapCenter();			
			if(showtype == 6) //最热
			{
				List<NewestHot> NHlist =
						((AppContext)((Activity)mContext).getApplication()).getNHlistincountry().getPois();
				// Falls back to fetching the selected country's newest-hot list with tag 0 when
				// the cached country list is null or empty.
				if(NHlist == null || NHlist.size()<1)
				{
					String country = Start.getInstance().mSelectedCountryID;
					NewestHotList list = ((AppContext)((Activity)mContext).getApplication()).getNewestHotListByTag(country, 0 , true);
					NHlist = list.getPois();
				}
				mShowspotlist.clear();
				LonLat nearll = null;
				int distance = 1000000;
				for(int i = 0; i < NHlist.size(); i++)
				{
					NewestHot data = NHlist.get(i);
					CommendFeatureSpotData cdata = new CommendFeatureSpotData();
					cdata.dLon = data.getPos().GetLon();
					cdata.dLat = data.getPos().GetLat();
					cdata.strIntro = data.getIntro();
					cdata.strName = data.getName();
					cdata.strZName = data.getEn_name();
					// A POI with no pictures gets an empty file name and the length check below
					// drops it, so only POIs with at least one picture are listed.
					cdata.strImgFile = data.getPics().isEmpty() ? "" : data.getPics().get(0);
					if(cdata.strImgFile.length() >=1)
					{
						cdata.distance = (int)Start.getInstance().getDistance(carLL, data.getPos());
						if(cdata.distance < distance)
						{
							distance = cdata.distance;
							nearll = data.getPos();
						}
						
						// Labelled with type name 6, so draw picks icon 6.
						cdata.strType = mSpotTypes[6];
						mShowspotlist.add(cdata);
					}
				}
			}else if(showtype == 7)  //收藏
			{
				mShowspotlist.clear();
				LonLat nearll = null;
				int distance = 1000000;
				ArrayList<FavoriteData> listFavorite = FavoriteFileHandle.getInstance().getListFavorite();
				int favcount = listFavorite.size();
				for(int j = 0; j < favcount; j++)
				{
					FavoriteData data = listFavorite.get(j);
					// Favorites saved for other countries are skipped; the ID match ignores case.
					if(data.countryID.compareToIgnoreCase(Start.getInstance().mSelectedCountryID) != 0)
						continue;
					
					CommendFeatureSpotData cdata = new CommendFeatureSpotData();
					cdata.dLon = data.lon;
					cdata.dLat = data.lat;
					cdata.strIntro = data.getName();
					cdata.strDetail = data.note;
					cdata.strName = data.getName();
					cdata.distance = (int)Start.getInstance().getDistance(carLL, data.getLl());
					if(cdata.distance < distance)
					{
						distance = cdata.distance;
						nearll = data.getLl();
					}					
					// Favorites take type name 4 and therefore icon 4.
					cdata.strType = mSpotTypes[4];
					mShowspotlist.add(cdata);				
				}
			}else
			{
				// The entries added here are the singleton's own objects, so writing distance into
				// them also changes the shared data.
				mCommendFeatureSpotList.loadByTypeIndexAndCenter(showtype, center);
				ArrayList<CommendFeatureSpotData> spList = mCommendFeatureSpotList.getDataList();
				mShowspotlist.clear();
				int i = 0;
				if(spList != null)
					for(CommendFeatureSpotData data : spList)
					{
						// Spots whose image file fails isBmfBitmap are skipped and do not count
						// toward the limit of 100.
						if(!ImgFileToBitmap.isBmfBitmap(data.strImgFile))
							continue;
						data.distance = (int)Start.getInstance().getDistance(carLL, new LonLat(data.dLon, data.dLat));
						mShowspotlist.add(data);
						i++;
						// show at most 100 spots
						if(i >= 100)
							break;						
					}
			}			
		}			
	}
	
	/**
	 * Returns the shown spot nearest a position on screen. Both are projected with LL2XY, only
	 * spots inside a box 50 pixels either side qualify, and the smallest Manhattan distance wins.
	 * Example: target (100,100) and spot (130,90) score 40, while a spot at (160,100) falls
	 * outside the box. Because of <=, a later spot with an equal score replaces an earlier one;
	 * the result is null when none qualify.
	 */
	public CommendFeatureSpotData getTipSpotPoi(LonLat pos)
	{
		CommendFeatureSpotData returnpoi = null;
		if(mShowspotlist == null )
			return returnpoi;
		
		Point p = Start.getInstance().LL2XY(pos);
		int spotSize = mShowspotlist.size();
		// Any spot inside the box scores at most 100, so this start value never excludes one.
		int mindis = 1000;
		for(int i =0; i < spotSize; i++)
		{
			CommendFeatureSpotData item = mShowspotlist.get(i);
			LonLat ll = new LonLat(item.dLon, item.dLat);
			Point pt = Start.getInstance().LL2XY(ll);
			if(pt.x >= p.x-50 && pt.x <= p.x+50 
					&& pt.y >= p.y -50 && pt.y <= p.y+50)
			{
				int disTomid = Math.abs(pt.x - p.x)+
						Math.abs(pt.y - p.y);
			
					if(disTomid <= mindis)
					{
						mindis = disTomid;                               
						returnpoi = item;
					}
			}
		}
		
		return returnpoi;
	}

	/**
	 * Holds a screen position, an icon resource and a coordinate for one favorite marker; as an
	 * inner class, each instance is tied to a MapLayer.
	 */
	public class FavParams{
		public int x;
		public int y;
		public int resId;
		public LonLat ll = new LonLat();
	}
	
	public ArrayList<FavParams> mFavParamsList;
	
	/**
	 * Sets the unscaled bounds that draw and drawSelected clip against; while both stay 0, only a
	 * point projecting to exactly (0,0) passes.
	 */
	public void setMapsize(int nWidth, int nHeight)
	{
		mapWidth_ = nWidth;
		mapHeight_ = nHeight;
	}
	
	/**
	 * Draws the selected spot's icon centered on its projected point scaled by sx and sy; the
	 * off-map test uses the unscaled point. Example: point (200,100) with sx = sy = 1.5 and a
	 * 40x40 icon puts the icon's top-left at (280,130).
	 */
	public void drawSelected(Canvas canvas, float sx, float sy)
	{
		if(selectedData != null)
		{
			LonLat ll = new LonLat(selectedData.dLon, selectedData.dLat);
	        Point pt = Start.getInstance().LL2XY(ll);
	        if(pt.x < 0 || pt.x > mapWidth_ || pt.y < 0 || pt.y > mapHeight_)
	        {
	        	return;
	        }
	        
	        // Default icon when the type name matches no entry in mSpotTypes; the match is exact
	        // and case-sensitive.
	        int resId = R.drawable.poitonmapicon01;
	        for(int j = 0; j < mSpotTypes.length; j++)
	        {
	        	if(mSpotTypes[j].compareTo(selectedData.strType) == 0)
	        	{
	        		resId = mSpotResId[j]; 
	        		break;
	        	}
	        }
	        Bitmap bm = ((BitmapDrawable)(mContext.getResources().getDrawable(resId))).getBitmap();
	        
	        int x = (int)(pt.x*sx - bm.getWidth()/2);
	        int y = (int)(pt.y*sy - bm.getHeight()/2);
	        
	        canvas.drawBitmap(bm, x, y, null);
		}
	}
	/**
	 * Paints every listed spot the same way as drawSelected, in list order, so later spots overlap
	 * earlier ones; off-map points are skipped.
	 */
	public void draw(Canvas canvas, float sx, float sy)
	{
		if(mShowspotlist != null)
		{
			int spotSize = mShowspotlist.size();
			for(int i =0; i < spotSize; i++)
			{
				CommendFeatureSpotData item = mShowspotlist.get(i);
				LonLat ll = new LonLat(item.dLon, item.dLat);
				Point pt = Start.getInstance().LL2XY(ll);
		        if(pt.x < 0 || pt.x > mapWidth_ || pt.y < 0 || pt.y > mapHeight_)
		        {
		        	continue;
		        }
		        int resId = R.drawable.poitonmapicon01;
		        for(int j = 0; j < mSpotTypes.length; j++)
		        {
		        	if(mSpotTypes[j].compareTo(item.strType) == 0)
		        	{
		        		resId = mSpotResId[j]; 
		        		break;
		        	}
		        }
		        Bitmap bm = ((BitmapDrawable)(mContext.getResources().getDrawable(resId))).getBitmap();
		        
		        int x = (int)(pt.x*sx - bm.getWidth()/2);
		        int y = (int)(pt.y*sy - bm.getHeight()/2);
		        
		        canvas.drawBitmap(bm, x, y, null);
			}	
		}
	}	
}
