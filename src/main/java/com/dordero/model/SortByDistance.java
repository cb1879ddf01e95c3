/*
 * Orders POI descriptions by their distance from the current map center, nearest first. Both
 * arguments must be NavFrameSDK.POIDescription, or the casts throw ClassCastException.
 */
package com.dordero.model;

import com.dordero.NavFrameSDK;
import com.dordero.naviframe.Start;

import java.util.Comparator;

public class SortByDistance implements Comparator 
{
	@Override
	public int compare(Object arg0, Object arg1) 
	{
		NavFrameSDK.POIDescription p1 = (NavFrameSDK.POIDescription) arg0;
		NavFrameSDK.POIDescription p2 = (NavFrameSDK.POIDescription) arg1;
		
		boolean nPlus ;
		
		LonLat ll1 = new LonLat(p1.position.lon, p1.position.lat);
		LonLat ll2 = new LonLat(p2.position.lon, p2.position.lat);
		
		// The center is fetched on every comparison, so a consistent order relies on the map
		// center not moving during a sort.
		LonLat center = Start.getInstance().getMapCenter();
		
		nPlus = (Start.getInstance().getDistance(center, ll1) >
			Start.getInstance().getDistance(center, ll2));
		
		// Gives 1 when p1 is farther, -1 when p1 is nearer and 0 when both are equally far.
		return nPlus?1:(Start.getInstance().getDistance(center, ll1) <
			Start.getInstance().getDistance(center, ll2) ? -1 : 0);
	}

}
