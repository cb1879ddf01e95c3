/*
 * Stores a saved tour whose day and stop structure arrives as JSON text in detail and is expanded
 * lazily into days. parseJson fills days once, only when detail is non-empty and days is still
 * empty. getFirstFavPid triggers that parse and returns the first stop's pid of the first day.
 */
package com.dordero.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavTourData implements Serializable {

	/**
	 * 收藏数据
	 */
	private static final long serialVersionUID = 1L;
	public String name ;
	public String city;
	public String intro;
	public int day;
	public int distocitycenter=0;
	
	/**
	 * Returns an empty string when no day was parsed or the first day has no stops.
	 */
	public String getFirstFavPid()
	{
		parseJson();
		if (days.size()<1)
			return "";
		FavDay fDay = days.get(0);
		if (fDay.pois.size()<1)
			return "";
		return fDay.pois.get(0).pid;

	}
	
	public class FavPoiInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int index;
		public String pid;
		public String pname;
		public String zname;
	}

	public class FavDay implements Serializable {
		private static final long serialVersionUID = 1L;
		public int dayid;
		public String info;

		public ArrayList<FavPoiInfo> pois = new ArrayList<FavPoiInfo>();
	}
	public ArrayList<FavDay> days = new ArrayList<FavDay>();
	public String detail; //json
	public String pic;
	
	public void parseJson()
	{
		if (detail == null)
		{
			return;
		}
		if (detail.length()<=0)
		{
			return;
		}
		
		// Because a non-empty days list blocks any later parse, changing detail afterwards does
		// not refresh days.
		if (days.size()>0)
		{
			return;
		}
		
		JSONObject jsonObject;
		try
		{
			jsonObject = new JSONObject(detail);
			// The count value is read and discarded, but if it is absent the call still throws and
			// aborts the whole parse.
			jsonObject.getInt("count");
			
			JSONArray daysJson = jsonObject.getJSONArray("days");
			for(int i=0; i<daysJson.length(); i++)
			{
				JSONObject jday = daysJson.getJSONObject(i);
				FavDay fd = new FavDay();
				fd.dayid = jday.getInt("dayid");
				fd.info =  jday.getString("info");
				
				//pois
				JSONArray poisJson = jday.getJSONArray("pois"); 
				for(int j=0; j<poisJson.length(); j++)
				{
					JSONObject jpoi = poisJson.getJSONObject(j);
					FavPoiInfo fpi = new FavPoiInfo();
					fpi.index = jpoi.getInt("index");
					fpi.pid = jpoi.getString("pid");
					fpi.pname = jpoi.getString("pname");
					fpi.zname = jpoi.getString("zname");
					fd.pois.add(fpi);
				}
				
				// A day is added only after all its stops parse, so a failure partway through a
				// day keeps the earlier days and drops that one.
				days.add(fd);
				
			}
			
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}
}
