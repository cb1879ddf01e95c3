/*
 * Finds points of interest near a coordinate and returns them nearest first. It uses the Start
 * singleton's query-then-iterate calls: a prepare call, then getNextPOI until it returns false.
 * seach grows a square box outward, one ring of four strips at a time, until more than minResult
 * results exist or the box spans the whole globe. seach2 instead repeats a point query at growing
 * radii. Both fill the single shared mPoiList, whose rank field drives the sort, and return that
 * same list, so each call clears what the previous call returned.
 */
package com.dordero.naviframe;

import com.dordero.NavFrameSDK;
import com.dordero.NavFrameSDK.CLonLat;
import com.dordero.NavFrameSDK.POIDescription;
import com.dordero.model.LonLat;
import com.dordero.model.SearchParm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NearSearch
{
	private static NearSearch instance = new NearSearch();

	public static NearSearch getInstance()
	{
		return instance;
	}

	/**
	 * Side length in degrees of the starting box, and the width of each strip added per expansion
	 * ring.
	 */
	double step = 0.01;
	/**
	 * Expansion stops once the result count exceeds this value, not when it equals it.
	 */
	int minResult = 20;

	/**
	 * Search centre in units of 0.00001 degree, stored by seach so searchOne can rank each hit
	 * against it.
	 */
	int mllon = 0;
	int mllat = 0;

	public void setRectStep(double rectStep)
	{
		step = rectStep;
	}
	
	public void setMinResult(int num)
	{
		minResult = num;
	}

	public ArrayList<POIDescription> seach(SearchParm sp)
	{
		// The cast truncates; e.g. 116.123456 becomes 11612345.
		int llon = (int) (sp.dLon * 100000);
		int llat = (int) (sp.dLat * 100000);

		mllon = llon;
		mllat = llat;

		// Builds a box of side step centred on the point; e.g. step 0.01 around (116.0, 39.0)
		// gives lon 115.995..116.005 and lat 38.995..39.005.
		CLonLat low = NavFrameSDK.getInstance().new CLonLat();
		low.lon = sp.dLon - step / 2;
		low.lat = sp.dLat - step / 2;

		CLonLat up = NavFrameSDK.getInstance().new CLonLat();
		up.lon = sp.dLon + step / 2;
		up.lat = sp.dLat + step / 2;

		mPoiList.clear();

		searchOne(low, up, sp.poiType);

		if( mPoiList.size() <= minResult )
		{
			// Each pass searches the four strips around the current box. Top and bottom span the
			// full widened width, corners included, while left and right cover only the old box's
			// height, so the ring has no gaps. In the example above, the first top strip is lon
			// 115.985..116.015, lat 39.005..39.015.
			while( true )
			{
				// TOP
				CLonLat topLow = NavFrameSDK.getInstance().new CLonLat();
				topLow.lon = (double) (low.lon - step);
				topLow.lat = (double) up.lat;

				CLonLat topUp = NavFrameSDK.getInstance().new CLonLat();
				topUp.lon = (double) (up.lon + step);
				topUp.lat = (double) (up.lat + step);

				searchOne(topLow, topUp, sp.poiType);

				// LEFT
				CLonLat leftLow = NavFrameSDK.getInstance().new CLonLat();
				leftLow.lon = (double) (low.lon - step);
				leftLow.lat = (double) (low.lat);

				CLonLat leftUp = NavFrameSDK.getInstance().new CLonLat();
				leftUp.lon = (double) (low.lon);
				leftUp.lat = (double) (up.lat);

				searchOne(leftLow, leftUp, sp.poiType);

				// RIGHT
				CLonLat rightLow = NavFrameSDK.getInstance().new CLonLat();
				rightLow.lon = (double) (up.lon);
				rightLow.lat = (double) (low.lat);

				CLonLat rightUp = NavFrameSDK.getInstance().new CLonLat();
				rightUp.lon = (double) (up.lon + step);
				rightUp.lat = (double) (up.lat);

				searchOne(rightLow, rightUp, sp.poiType);

				// BOTTOM
				CLonLat bottomLow = NavFrameSDK.getInstance().new CLonLat();
				bottomLow.lon = (double) (low.lon - step);
				bottomLow.lat = (double) (low.lat - step);

				CLonLat bottomUp = NavFrameSDK.getInstance().new CLonLat();
				bottomUp.lon = (double) (up.lon + step);
				bottomUp.lat = (double) (low.lat);

				searchOne(bottomLow, bottomUp, sp.poiType);

				// The second condition ends the loop once the box covers every longitude and
				// latitude; without it, a region with too few points would expand forever.
				if( mPoiList.size() > minResult
						|| ( bottomLow.lon <= -180 && topUp.lon >= 180 && bottomLow.lat <= -90 && topUp.lat >= 90 ) )
				{
					Collections.sort(mPoiList, poiResultFunc);

					return mPoiList;
				}

				// The ring's outer corners become the new box, so the box grows by step on every
				// side per pass.
				low.lon = bottomLow.lon;
				low.lat = bottomLow.lat;

				up.lon = topUp.lon;
				up.lat = topUp.lat;
			}
		}
		else
		{
			Collections.sort(mPoiList, poiResultFunc);

			return mPoiList;
		}
	}

	/**
	 * Shared result list, filled by searchOne and seach2 and handed to callers directly.
	 */
	ArrayList<POIDescription> mPoiList = new ArrayList<POIDescription>();

	/**
	 * Appends the POIs returned for one rectangle to mPoiList, keeping only those inside its
	 * inclusive bounds. A point on an edge shared by two strips passes both bounds tests, so any
	 * entry the list already contains by equals is skipped.
	 */
	void searchOne(CLonLat low, CLonLat up, String poiType)
	{
		if( Start.getInstance().preparePOIByRect(low, up, poiType) )
		{
			while( true )
			{
				POIDescription data = NavFrameSDK.getInstance().new POIDescription();

				if( !Start.getInstance().getNextPOI(data) )
				{
					break;
				}
				else
				{
					if( data.position.lon > up.lon || data.position.lon < low.lon )
					{
						continue;
					}

					if( data.position.lat > up.lat || data.position.lat < low.lat )
					{
						continue;
					}

					if( mPoiList.contains(data) )
						continue;

					int llon = (int) (data.position.lon * 100000);
					int llat = (int) (data.position.lat * 100000);

					// Rank is the Manhattan distance in 0.00001-degree units; e.g. a hit at
					// (116.001, 39.002) from centre (116.0, 39.0) ranks 100 + 200 = 300.
					data.rank = Math.abs(llon - mllon) + Math.abs(llat - mllat);

					mPoiList.add(data);
				}
			}
		}
	}

	/**
	 * Sorts ascending by rank, so nearest comes first; the difference is cast to int.
	 */
	private final static Comparator<POIDescription> poiResultFunc = new Comparator<POIDescription>() {
		public int compare(POIDescription object1, POIDescription object2) {
			return (int) (object1.rank - object2.rank);		
		}
	};
	/**
	 * Queries around the point, with the keyword, at each radius in DIS, clearing the list before
	 * every pass. It keeps the first pass that returns more than minResult hits, or else the last
	 * one tried. If a prepare call fails, the loop ends on a just-cleared list, so the result is
	 * empty. Rank here is getDistance to the centre, truncated to int.
	 */
	public ArrayList<POIDescription> seach2(SearchParm sp)
	{
		CLonLat low = NavFrameSDK.getInstance().new CLonLat();
		low.lon = sp.dLon;
		low.lat = sp.dLat;
		
		LonLat llCenter = new LonLat( sp.dLon, sp.dLat);
		double []DIS = { 500, 1000, 5 * 1000, 10 * 1000, 200 * 1000  };
		for( int i = 0 ; i < 5 ;i++ )
		{
			mPoiList.clear();
			if( !Start.getInstance().preparePOIByPoint(low, sp.poiType, sp.keyword, DIS[i]) )
			{
				break;
			}
			while( true )
			{
				POIDescription data = NavFrameSDK.getInstance().new POIDescription();

				if( !Start.getInstance().getNextPOI(data) )
				{
					break;
				}
				else
				{
					LonLat pos = new LonLat( data.position.lon, data.position.lat );
					data.rank = (int)Start.getInstance().getDistance(pos, llCenter);;

					mPoiList.add(data);
				}
			}
			
			if( mPoiList.size() > minResult )
			{
				break;
			}
		}
		
		if( mPoiList.size() > 0 )
		{
			Collections.sort(mPoiList, poiResultFunc);
		}

		return mPoiList;		
	}
	
}
