/*
 * Holds a three-level category table, loaded from a per-country JSON file under the run directory,
 * and answers lookups by top-level name. setSPtype must run first: it replaces mSPTypeZList, and
 * the getters only read that list, returning empty lists until it holds data. Each top-level entry
 * keeps its second- and third-level lists, and third-level entries are tied to second-level ones
 * by id prefix.
 */
package com.dordero.naviframe;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPTypeZCenter {
	private static SPTypeZCenter instance = new SPTypeZCenter();

	public static SPTypeZCenter getInstance() {
		return instance;
	}
	
	/**
	 * One category entry: a display name and an id. getType2 matches lower-level ids against a
	 * parent id as a prefix.
	 */
	public static class TypeOne
	{
		public String name = "";
		public String id = "";
	}
	/**
	 * One top-level category: type_0 is its name, type_1 its second-level entries read from
	 * "2type", and type_2 its third-level entries read from "3type".
	 */
	public  static class SPTypeZ {
		public ArrayList<TypeOne> type_1 = new ArrayList<TypeOne>();
		public ArrayList<TypeOne> type_2 = new ArrayList<TypeOne>();
		
		public String type_0 = "";
		
		public SPTypeZ()
		{
			type_1.clear();
			type_2.clear();
		}; 
	};
	public ArrayList<SPTypeZ> mSPTypeZList = new ArrayList<SPTypeZ>();

	/**
	 * Top-level names in file order; the list is empty if nothing is loaded.
	 */
	public ArrayList<String> getType0()
	{
		ArrayList<String> type0List = new ArrayList<String>();
		
		int size = mSPTypeZList.size();
		for (int i = 0; i < size; i++)
		{
			SPTypeZ z = mSPTypeZList.get(i);
			type0List.add(z.type_0);
		}
		
		return type0List;
	}
	
	/**
	 * Returns the stored list of the first entry whose name matches exactly, not a copy, so
	 * changes made by the caller alter the table. An unknown, null or empty name gives a new empty
	 * list.
	 */
	public ArrayList<TypeOne> getType1(String type0name)
	{
		ArrayList<TypeOne> type_1 = new ArrayList<TypeOne>(); 
		
		if( type0name == null || type0name.length() < 1 )
		{
			return type_1;
		}
		
		int size = mSPTypeZList.size();
		for (int i = 0; i < size; i++)
		{
			SPTypeZ z = mSPTypeZList.get(i);
			if( type0name.compareTo( z.type_0 ) == 0 )
			{
				type_1 = z.type_1;
				break;
			}
		}
		
		return type_1;
	}
	
	/**
	 * Same lookup as getType1, but for the whole third level without filtering.
	 */
	public ArrayList<TypeOne> getType2(String type0name)
	{
		ArrayList<TypeOne> type_2 = new ArrayList<TypeOne>(); 
		
		if( type0name == null || type0name.length() < 1 )
		{
			return type_2;
		}
		
		int size = mSPTypeZList.size();
		for (int i = 0; i < size; i++)
		{
			SPTypeZ z = mSPTypeZList.get(i);
			if( type0name.compareTo( z.type_0 ) == 0 )
			{
				type_2 = z.type_2;
				break;
			}
		}
		
		return type_2;
	}
	
	/**
	 * Returns the third-level entries of the named top level whose id begins with type1's id; e.g.
	 * type1 id "05" keeps "0501" and drops "0601". Every third-level id must be at least as long
	 * as type1's id, or substring throws. A null or empty name, or a type1 with an empty id, gives
	 * an empty list.
	 */
	public ArrayList<TypeOne> getType2(String type0name, TypeOne type1)
	{
		ArrayList<TypeOne> type_2 = new ArrayList<TypeOne>(); 
		
		if( type0name == null || type0name.length() < 1 )
		{
			return type_2;
		}
		
		if( type1 == null || type1.id.length() < 1 )
		{
			return type_2;
		}
		
		int size = mSPTypeZList.size();
		for (int i = 0; i < size; i++)
		{
			SPTypeZ z = mSPTypeZList.get(i);
			if( type0name.compareTo( z.type_0 ) == 0 )
			{
				type_2 = z.type_2;
				break;
			}
		}
		
		String type1Idpre = type1.id;
		
		int idlen = type1Idpre.length();
		
		ArrayList<TypeOne> type2 = new ArrayList<TypeOne>();
		
		size = type_2.size();
		for (int i = 0; i < size; i++)
		{
			TypeOne t = type_2.get(i);
			
			String type2Idpre = t.id.substring(0, idlen);
			
			if( type1Idpre.compareTo(type2Idpre) == 0 )
			{
				type2.add( t );
			}
		}
		
		return type2;
	}
	
	
	/**
	 * Rebuilds the table from "<country id in lower case>_st.json", falling back to subtype.json
	 * when that file is absent. The list is cleared first, so a read failure or content under 10
	 * characters leaves it empty. A parse or decode error partway through keeps the entries added
	 * before it.
	 */
	public void setSPtype() {
		mSPTypeZList.clear();
		
		String subtypeJson = Start.getInstance().mSelectedCountryID
				 .toLowerCase() + "_st.json"; 
		
		String res;
		File f;
		try {
			
			f = new File(Start.RUNDIR + "/tourbook/" + subtypeJson);
            if (!f.exists()) //国家地图未安装，找全球默认
            {
                    f = new File(Start.RUNDIR + "/tourbook/subtype.json");
            }
			
			FileInputStream fin = new FileInputStream(f);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if (res.length() < 10)
			return;

		try {
			JSONArray jsonArray = new JSONArray(res);

			// Each element needs a "type" string and "2type" and "3type" arrays of objects with
			// "name" and "id". Every string is URL-decoded as UTF-8, so "+" and %XX sequences
			// become characters. A missing key throws JSONException and ends the load.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);
				
				SPTypeZ z = new SPTypeZ();
				
				try {
					z.type_0 =   URLDecoder.decode( jobj.getString("type"), "UTF-8"); 
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
					
					return;
				}
				
				JSONArray jsonArray2 =  jobj.getJSONArray("2type");
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jobj2 = jsonArray2.getJSONObject(j);
					TypeOne t2 = new TypeOne();
					                                
					try {
						t2.name = URLDecoder.decode( jobj2.getString("name"), "UTF-8");
						
						t2.id = URLDecoder.decode( jobj2.getString("id"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					}
					z.type_1.add( t2 );
				}
				
				jsonArray2 =  jobj.getJSONArray("3type");
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject jobj2 = jsonArray2.getJSONObject(j);
					TypeOne t3 = new TypeOne();
					
					try {
						t3.name = URLDecoder.decode( jobj2.getString("name"), "UTF-8");
						t3.id = URLDecoder.decode( jobj2.getString("id"), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return ;
					}
					z.type_2.add( t3 );
				}
				
				// An entry is added only after both of its sub-lists are complete.
				mSPTypeZList.add(z);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
			return ;
		}
	}
}
