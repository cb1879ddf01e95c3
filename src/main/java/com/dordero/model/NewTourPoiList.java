/*
 * Collects NewTourPoi entries, either built by parse from a server JSON object's "list" array or
 * appended from other lists. getPois hands out the live list, so changes made by callers affect
 * this object.
 */
package com.dordero.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新攻略点列表
 */
public class NewTourPoiList extends Entity {

	private static final long serialVersionUID = 1L;
	
	private List<NewTourPoi> pois = new ArrayList<NewTourPoi>();

	public List<NewTourPoi> getPois() {
		return pois;
	}

	/**
	 * Appends each element in order. Duplicates are kept, and the argument list is only read.
	 */
	public void addNewNTPlist(List<NewTourPoi> poisNew)
	{
		for(int i=0;i<poisNew.size();i++)
		{
			NewTourPoi data = poisNew.get(i);
			pois.add(data);
		}
	}
	
	public boolean isEmpty() {
		return pois.size() == 0;
	}
	
	public static NewTourPoiList parse(String jsonStr) {

		NewTourPoiList poilist = new NewTourPoiList();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jArr = json.getJSONArray("list");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject obj = jArr.getJSONObject(i);
				NewTourPoi poi = new NewTourPoi();
				poi.setName(obj.getString("title"));
				ArrayList<String> pics = new ArrayList<String>();
				// pic_url holds paths separated by ';', and each path gets the fixed server
				// prefix, so 'a.jpg;b.jpg' gives two full URLs.
				String pic1=obj.getString("pic_url");
				String[] picss=pic1.split(";");
				for(int k=0; k<picss.length; k++)
				{
					String pname = (String) picss[k];
					pname = "http://tiles.example:8080"+pname;
					pics.add(pname);
				}
				poi.setPics(pics);
				poi.setCountry(obj.getString("country"));
				poi.setIntro(obj.getString("content"));
				poi.setAuthor(obj.getString("creator"));
				poi.setDate(obj.getString("create_at"));
				poilist.getPois().add(poi);
			}
		} catch (JSONException e) {
			// On a JSON error, the entries parsed before it stay in the returned list.
			e.printStackTrace();
		}
		return poilist;
	}

	public void clear() {
		pois.clear();
	}
}
