/*
 * Keeps a process-wide list of the user's per-region map entitlements and answers purchase and
 * expiry questions by region code. One shared instance is reached via get and can be replaced via
 * set. parseHB and parse refill that instance in place from two JSON shapes; both clear the list
 * first and set the valid flag to true on success or false on a JSONException, which also empties
 * the list. Most lookups compare codes case-insensitively and stop at the first match, so with
 * duplicate codes only the earliest entry counts. When Start.ISCMBY is set, several checks return
 * fixed answers without reading the list.
 */
package com.dordero.model;

import com.dordero.activitys.AppContext;
import com.dordero.hbapi.HBPriceCenter;
import com.dordero.hbapi.HBUserState;
import com.dordero.naviframe.Start;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户地图权限列表
 * 
 */
public class AccountMapList extends Entity{
	private static final long serialVersionUID = 1L;
	private static AccountMapList aml = new AccountMapList();
	public static AccountMapList get()
	{
		return aml;
	}
	public static void set(AccountMapList a)
	{
		aml = a;
	}
	
	
	/**
	 * HKG and MAC return true whatever the list holds. Otherwise the first matching entry decides
	 * through its own isInTime, and an unknown code gives false. province must not be null.
	 */
	public boolean isInTime(String province)
	{
		if (Start.ISCMBY)
			return true;
		if ((province.compareToIgnoreCase("HKG") == 0) || (province.compareToIgnoreCase("MAC") == 0))
			return true;
		for ( AccountMap am : amlist)
		{
			if ((province.compareToIgnoreCase(am.getCountry()) == 0))
				return am.isInTime();
		}
		return false;
	}
	
	/**
	 * With an empty list and HBUserState reporting valid, this first calls app.getAccountMapList
	 * with that user name, then applies the same rules as isBuyed(province).
	 */
	public boolean isBuyed(AppContext app, String province) {
		if (Start.ISCMBY)
			return true;
		if ((amlist==null)||(amlist.size()==0))
		{
			if ( HBUserState.get().isValid() )
				app.getAccountMapList(HBUserState.get().getUserName(), false, true);
		}
		return isBuyed(province);
	}

	/**
	 * With Start.ISCMBY set, every code except "base" (case-insensitive) counts as bought.
	 * Otherwise HKG and MAC count as bought and all other codes go to isRealBuyed.
	 */
	public boolean isBuyed(String province) {
		if (Start.ISCMBY)
			if (province.compareToIgnoreCase("base") == 0)
				return false;
			else
				return true;
		
		if ((province.compareToIgnoreCase("HKG") == 0) || (province.compareToIgnoreCase("MAC") == 0))
			return true;
		
		return isRealBuyed(province);
		
	}

	/**
	 * Ignores expiry: any matching entry with a start date counts, even if its end has passed. It
	 * keeps scanning past matches that lack a start.
	 */
	public boolean isRealBuyed(String province)
	{
		for ( AccountMap am : amlist)
		{
			if ((province.compareToIgnoreCase(am.getCountry()) == 0) && (am.getStart() != null))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns an empty string for a null or empty code, for an unknown code, and for a matching
	 * entry that has no end date.
	 */
	public String getPeroid(String province)
	{
		if ((province == null) || (province.length() == 0))
			return "";
		for ( AccountMap am : amlist)
		{
			if (province.compareToIgnoreCase(am.getCountry()) == 0)
				return am.getPeroid();
		}
		return "";
	}

	public AccountMap getAccountMap(String province)
	{
		if ((province == null) || (province.length() == 0))
			return null;
		for ( AccountMap am : amlist)
		{
			if (province.compareToIgnoreCase(am.getCountry()) == 0)
				return am;
		}
		return null;
	}
	
	public Date getEndTime(String province)
	{
		AccountMap am = getAccountMap(province);
		
		if (am==null)
			return null;
		return am.getEnd();
	}
	
	
	
	/**
	 * Filled only by the two parsers and emptied by setValid(false).
	 */
	private ArrayList<AccountMap> amlist = new ArrayList<AccountMap>();
	
	/**
	 * Returns one of three fixed status strings: a match that is in time, a match that is expired,
	 * or no match.
	 */
	public String getState(String province)
	{
		for ( AccountMap am : amlist)
		{
			if (province.compareToIgnoreCase(am.getCountry()) == 0)
			{
				if (am.isInTime())
					return "已购买";
				else
					return "已过期";
			}
		}
		return "未购买";
	}
	
	private boolean valid = false;

	public boolean isValid() {
		return valid;
	}

	/**
	 * Passing false also empties the list, so right after this call isValid false means no
	 * entries.
	 */
	public void setValid(boolean valid) {
		this.valid = valid;
		//清除缓存
		if (!valid)
		{
			amlist.clear();
		}
			
	}
	
	/**
	 * Returns false when Start.ISCMBY is set. Otherwise the first entry matching countryId reports
	 * whether its start falls in the current month.
	 */
	public boolean isBuyInCurrentMonth(String countryId) {
		if (Start.ISCMBY)
			return false;
		Iterator<AccountMap> iterator = amlist.iterator();
		while (iterator.hasNext()) {
			AccountMap am =  iterator.next();
			if (am.getCountry().compareToIgnoreCase(countryId) == 0)
			{
				return am.isBuyInCurrentMonth();
			}
		}
		return false;
	}
	
	public boolean needAddMap()
	{
		Iterator<AccountMap> iterator = amlist.iterator();
		while (iterator.hasNext()) {
			AccountMap am =  iterator.next();
			if (am.getCountry().compareToIgnoreCase("hkg") == 0)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any entry has a start and no end, which is the same test getCanChangeBaoYueCountry
	 * applies per entry.
	 */
	public boolean hasCTCCPay() //包月
	{
		Iterator<AccountMap> iterator = amlist.iterator();
		while (iterator.hasNext()) {
			AccountMap am =  iterator.next();
			if (am.isInBaoYue())
			{
				return true;
			}
		}
		
		return false;	
	}

	/**
	 * With Start.ISCMBY set, the result is just "twn". Otherwise it collects each open-ended
	 * entry's code for which HBPriceCenter's getCTCCSamePriceCountry returns more than one
	 * element. For example, a two-element result qualifies and a one-element result does not. The
	 * list is empty when no entry is open-ended.
	 */
	public ArrayList<String> getCanChangeBaoYueCountry()
	{
		ArrayList<String> countrys = new ArrayList<String>();
		if (Start.ISCMBY)
		{
			countrys.add("twn");
		}
		else
		{
			if ( !hasCTCCPay())
				return countrys;
			Iterator<AccountMap> iterator = amlist.iterator();
			while (iterator.hasNext()) {
				AccountMap am =  iterator.next();
				if (am.isInBaoYue())
				{
					ArrayList<String> ccs = HBPriceCenter.get().getCTCCSamePriceCountry(am.getCountry());
					if (ccs.size()>1)
						countrys.add(am.getCountry());
				}
			}
			
		}
		
		
		return countrys;
	}
	
	//msg":"","content":[{"cmb":["2013-06-02 16:44:50","2013-07-02 16:44:50"]}],
	public static AccountMapList parseHB(String jsonStr)
	{
		get().amlist.clear();
		try
		{
			// An end date exactly equal to the fixed far date parsed below is stored as no end,
			// which turns the entry open-ended. If that fixed date fails to parse, every end is
			// stored as given.
			java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date noLT = null;
			String noLimitTime = "2048-12-31 23:59:59";
			try 
			{
				noLT = sdf.parse(noLimitTime);
			} 
			catch (java.text.ParseException e) 
			{
				e.printStackTrace();
			}
			JSONObject jobj = new JSONObject(jsonStr);
			JSONArray jcontent = jobj.getJSONArray("content");
			int count = jcontent.length();
			for(int i=0; i<count; i++)
			{
				JSONObject ja = jcontent.getJSONObject(i);
				// Each key of each content object becomes its own entry. Element 0 of its array is
				// the start and element 1 the end; later elements are read but ignored.
				Iterator  it = ja.keys();
				while(it.hasNext())
				{
					String cname = it.next().toString();
					AccountMap am = new AccountMap();
					am.setCountry(cname);
					
					JSONArray jArr = ja.getJSONArray(cname);
					
					int len = jArr.length();
					for(int j=0; j<len; j++)
					{	
						String dateStr = jArr.getString(j);
						// A date that fails to parse is logged and left null, and the entry is
						// still added.
						try {
							Date d = sdf.parse(dateStr);
							if(j==0)
							{
								am.setStart(d);
							}
							else if (j==1)
							{
								if(noLT != null)
								{
									if (d.equals(noLT))
									{
										am.setEnd(null);
									}
									else
									{
										am.setEnd(d);
									}
								}
								else
								{
									am.setEnd(d);
								}
							}
						}catch (java.text.ParseException e)
						{
							e.printStackTrace();
						}
					}
					get().amlist.add(am);
				}
			}
			
			get().setValid(true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			get().setValid(false);
		}
		return get();
	}
	
	
	
	//{"period":{"005":["11-03-03 08:00:00","11-05-05 20:27:58"], "moc":["11-03-03 08:00:00","11-05-05 20:27:58"]},"expires":1305013798}
	public static AccountMapList parse(String jsonStr)
	{
		get().amlist.clear();
		try
		{
			// Here dates use two-digit years, and only the last two array elements are used. For
			// example, ["a","b","c"] gives start b and end c. Arrays shorter than two are skipped.
			JSONObject jobj = new JSONObject(jsonStr);
			JSONObject jPeroid = jobj.getJSONObject("period");
			Iterator  it = jPeroid.keys();
			while(it.hasNext())
			{
				String cname = it.next().toString();
				JSONArray jArr = jPeroid.getJSONArray(cname);
				int len = jArr.length();
				if (len >=2)
				{
					AccountMap am = new AccountMap();
					am.setCountry(cname);
					String strEnd = jArr.getString(len-1);
					String strStart = jArr.getString(len-2);
					java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yy-MM-dd HH:mm:ss");
					try {
						// The end is parsed first, so if it fails, start stays null too. If only
						// start fails, the end is kept.
						am.setEnd(sdf.parse(strEnd));
						am.setStart(sdf.parse(strStart));
					} catch (java.text.ParseException e) {
						e.printStackTrace();
					}
					
					get().amlist.add(am);
				
				}
			}
			
			get().setValid(true);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			get().setValid(false);
		}
		return get();
	}
}
