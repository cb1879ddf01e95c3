/*
 * Holds a shared list of region id and name pairs and looks up names by id. A single static
 * instance is returned by get and can be replaced by set. Both parsers clear and refill that
 * instance in place, then return it. A JSON error stops parsing but keeps the pairs read so far,
 * and it is logged rather than thrown. Lookups compare ids case-insensitively and return the first
 * match.
 */
package com.dordero.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryIdList extends Entity {

	public static final String PREFS_NAME_KEY = "filter_country_name";
	public static final String PREFS_ID_KEY = "filter_country_id";

	private static final long serialVersionUID = 1L;

	/**
	 * An unparsed entry carries a fixed default name and an empty id.
	 */
	public static class CountryId extends Entity
	{
		private static final long serialVersionUID = 1L;
		public String name = "全部";
		public String id = ""; 
	}
	
	/**
	 * Returns an empty string both for a null key and for an unknown one, so callers cannot tell
	 * the two cases apart.
	 */
	public String getCountryName(String countryKey)
	{
		if (countryKey==null)
			return "";
		Iterator<CountryId> iterator = countrys.iterator();
		while (iterator.hasNext()) {
			CountryId c = iterator.next();
			if (countryKey.compareToIgnoreCase(c.id) == 0)
			{
				return c.name;
			}
		}
		
		return "";
	}
	
	public CountryId getCountry(String countryKey)
	{
		if (countryKey==null)
			return null;
		Iterator<CountryId> iterator = countrys.iterator();
		while (iterator.hasNext()) {
			CountryId c = iterator.next();
			if (countryKey.compareToIgnoreCase(c.id) == 0)
			{
				return c;
			}
		}
		
		return null;
	}
	
	private List<CountryId> countrys = new ArrayList<CountryId>();

	public List<CountryId> getCountrys() {
		return countrys;
	}
	
	public boolean isEmpty()
	{
		
		return (countrys.size() == 0);
	}
	
	static CountryIdList mClist = new CountryIdList();
	
	public static CountryIdList get()
	{
		return mClist;
	}
	
	public static void set(CountryIdList list)
	{
		mClist = list;
	}
	
	
	//[{"key":"wld","value":"世界"},{"key":"afr","value":"非洲"},{"key":"azo","value":"亚洲"},
	public static CountryIdList parseHB(String jsonStr)
	{
		//clear
		mClist.getCountrys().clear();
		
		// Expects a top-level array of objects; each object's key becomes the id and its value the
		// name.
		try {
			JSONArray jArr = new JSONArray(jsonStr);
			
			int count = jArr.length();
			for(int i=0; i<count; i++)
			{
				CountryId cid = new CountryId();
				JSONObject jobj = jArr.getJSONObject(i);
				cid.name = jobj.getString("value");
				cid.id = jobj.getString("key");
				mClist.getCountrys().add(cid);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return mClist;
	}
	
	//{"list":{"002":"奥地利","004":"比利时","012":"保加利亚","013":"欧洲"}}

	public static CountryIdList parse(String jsonStr)
	{
		//clear
		mClist.getCountrys().clear();
		
		// Expects an object holding a "list" object; each key there is an id and its string value
		// the name, added in the order the JSON library yields the keys.
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			JSONObject jlist = jobj.getJSONObject("list");
			
			Iterator it = jlist.keys();
			while(it.hasNext())
			{
				CountryId cid = new CountryId();
				cid.id = it.next().toString();
				cid.name = jlist.getString(cid.id);
				mClist.getCountrys().add(cid);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return mClist;

	}
}
