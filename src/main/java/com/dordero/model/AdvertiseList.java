/*
 * Builds a fresh ad list from a JSON object whose "list" array holds content, link and title for
 * each item, prefixing each content path with a fixed server base to form the image address.
 * Parsing stops at the first JSON error but keeps the ads read so far, and the error is logged
 * rather than thrown.
 */
package com.dordero.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseList extends Entity {

	private static final long serialVersionUID = 1L;
	
	private List<Advertise> ads = new ArrayList<Advertise>();

	public List<Advertise> getAds() {
		return ads;
	}
	
	public boolean isEmpty()
	{
		return (ads.size()==0);
	}
	
	public static AdvertiseList parse(String jsonStr)
	{
		AdvertiseList adlist = new AdvertiseList();
		{
			JSONObject adjson;
			try {
				adjson = new JSONObject(jsonStr);
				JSONArray jArr = adjson.getJSONArray("list");
				int count = jArr.length();
				for(int i=0; i<count; i++)
				{
					JSONObject jAd = jArr.getJSONObject(i);
					Advertise ad = new Advertise();
					
					String imgurl = "http://ads.example:8080" + jAd.getString("content");
					ad.setImgurl(imgurl);
					
					ad.setUrl(jAd.getString("link"));
					ad.setTitle( jAd.getString("title"));
					adlist.getAds().add(ad);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return adlist;
	}
	
}
