/*
 * Holds recommended places, newest or popular, parsed from a server JSON object's "list" array,
 * and can reorder them by distance from the current city. sortItemDatas fills each entry's
 * distanceToCenter through getDistanceToCenter, which reads the city position and the distance
 * function from the Start singleton, then sorts ascending with sortByDistanceFunc. parse,
 * addNewNHlist and clear all act on the live list that getPois returns.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新推荐 热门推荐
 */
public class NewestHotList extends Entity {

	private static final long serialVersionUID = 1L;
	
	private List<NewestHot> pois = new ArrayList<NewestHot>();

	public List<NewestHot> getPois() {
		return pois;
	}

	public boolean isEmpty() {
		return pois.size() == 0;
	}
	
	public static NewestHotList parse(String jsonStr) {

		NewestHotList poilist = new NewestHotList();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jArr = json.getJSONArray("list");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = jArr.getJSONObject(i);
				NewestHot poi = new NewestHot();
				poi.setName(obj.getString("cn_name"));		
				poi.setEn_name(obj.getString("en_name"));
				ArrayList<String> pics = new ArrayList<String>();
				String pic1=obj.getString("pic");
				// Each ';'-separated path in pic gets the fixed server prefix, giving one URL per
				// path.
				String[] picss=pic1.split(";");
				for(int k=0; k<picss.length; k++)
				{
					String pname = (String) picss[k];
					pname = "http://tiles.example:8080"+pname;
					pics.add(pname);
				}
				poi.setPics(pics);
				poi.setIntro(obj.getString("content"));
				poi.setCountry(obj.getString("country"));
				LonLat pos = new LonLat();
				String pos1 = obj.getString("pos");
				// pos has the form 'lon,lat', so '116.4,39.9' gives lon 116.4 and lat 39.9. Any
				// other number of parts leaves the LonLat from its no-argument constructor.
				String[] posArr = pos1.split(",");
				if(posArr.length==2)
				{
					double lon = Double.parseDouble(posArr[0]);
					double lat = Double.parseDouble(posArr[1]);
					pos.SetLonLat(lon, lat);
				}
				poi.setPos(pos);
				
				poilist.getPois().add(poi);
			}
		} catch (JSONException e) {
			// Entries parsed before a JSON error remain in the returned list.
			e.printStackTrace();
		}
		return poilist;
	}

	public void clear() {
		pois.clear();
	}
	
	public void addNewNHlist(List<NewestHot> poisNew)
	{
		for(int i=0;i<poisNew.size();i++)
		{
			NewestHot data = poisNew.get(i);
			pois.add(data);
		}
	}
	
	
	public void sortItemDatas() {
		List<NewestHot> poisNew = new ArrayList<NewestHot>();
		Iterator<NewestHot> itCityData;
		NewestHot cityData;
		itCityData = pois.iterator();
		while (itCityData.hasNext())
		{
			cityData = itCityData.next();
			// Distances are recomputed on every call, so a change of city position takes effect on
			// the next sort.
			cityData.distanceToCenter = getDistanceToCenter(cityData.getPos());
			poisNew.add(cityData);
		}
		
		pois.clear();
		itCityData = poisNew.iterator();
		while (itCityData.hasNext())
		{
			cityData = itCityData.next();
			pois.add(cityData);
		}
		
		Collections.sort(pois, sortByDistanceFunc); 
	}

	int getDistanceToCenter(LonLat poipos)
	{
		LonLat center = new LonLat(Start.getInstance().mCityPosition.lon, Start.getInstance().mCityPosition.lat);
		// The distance is cast to int, which drops any fractional part.
		int distance = (int) Start.getInstance().getDistance(center, poipos);
		return distance;
	}
	private final static Comparator<NewestHot> sortByDistanceFunc = new Comparator<NewestHot>(){ // 比较并排序函数  
		// Nearer entries come first: distances 300 and 1200 give -900, so the 300 entry sorts
		// ahead.
		public int compare(NewestHot object1, NewestHot object2) {  
			return object1.distanceToCenter - object2.distanceToCenter;

		}};	
}
