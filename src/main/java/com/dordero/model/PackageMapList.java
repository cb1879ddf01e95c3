/*
 * Keeps the map package list in one shared static instance, reached through get and replaced
 * through set. parse clears and refills whichever instance is current, so its return value is that
 * shared object and its earlier contents are lost. The lookups match countries ignoring case and
 * treat a lowest price of 0.0 as free.
 */
package com.dordero.model;

import com.dordero.naviframe.Start;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map列表
 */
public class PackageMapList extends Entity {

	private static final long serialVersionUID = 1L;
	private static PackageMapList packagesList = new PackageMapList();
	
	private List<PackageMap> packages = new ArrayList<PackageMap>();

	public List<PackageMap> getPackages() {
		return packages;
	}

	public boolean isEmpty() {
		return packages.size() == 0;
	}
	
	/**
	 * 查找指定国家的概要信息
	 */
	public PackageMap getCountryPack(String CountryId)
	{
		// A null id or no match gives null; otherwise the first package whose country matches,
		// ignoring case, is returned.
		if(CountryId != null)
		{
			Iterator<PackageMap> it = packages.iterator();
			while(it.hasNext())
			{
				PackageMap pack = it.next();
				if(pack.getCountry() != null)
				{
					if(pack.getCountry().compareToIgnoreCase(CountryId) == 0)
					{
						return pack;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * 判断是否有有效数据
	 */
	public boolean isValid()
	{
		return getPackages().size() > 0;
	}
	
	/**
	 * 判断当前国家是否免费
	 */
	public boolean isCountryFree(String CountryId)
	{
		// When Start.ISCMBY is set, every country counts as free. Otherwise a country with no
		// package is not free.
		if(Start.ISCMBY)
			return true;
		PackageMap pMap = getCountryPack(CountryId);
		if(pMap!=null && pMap.getLestPrice() == 0.0)
			return true;
		return false;
	}

	/**
	 * 获取需要购买的列表
	 */
	public ArrayList<CountryIdList.CountryId> getNeedBuyCountry()
	{
		ArrayList<CountryIdList.CountryId> cids = new ArrayList<CountryIdList.CountryId>();
		if(!isValid())
			return cids;
		Iterator<PackageMap> it = packages.iterator();
		while(it.hasNext())
		{
			PackageMap pack = it.next();
			// Packages without a country are skipped. Each remaining package with a nonzero lowest
			// price adds an id, with its name taken from CountryIdList.
			if(pack.getCountry() != null)
			{
				if(pack.getLestPrice() != 0.0)
				{
					CountryIdList.CountryId cid = new CountryIdList.CountryId();
					cid.id = pack.getCountry();
					cid.name = CountryIdList.get().getCountryName(cid.id);
					cids.add(cid);
				}
			}			
		}
		
		return cids;
	}
	
	public static PackageMapList get()
	{
		return packagesList;
	}
	
	public static void set(PackageMapList pml)
	{
		packagesList=pml;
	}
	
	public static PackageMapList parse(String jsonStr) {
		packagesList.getPackages().clear();
		try {
			JSONObject root = new JSONObject(jsonStr);
			JSONArray jArr = root.getJSONArray("list");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject jPack = jArr.getJSONObject(i);
				// 获取产品包的信息
				PackageMap pack = new PackageMap();
				pack.setPackageId(jPack.getInt("id"));
				pack.setName(jPack.getString("name"));
				pack.setType(jPack.getString("type"));
				pack.setCountry(jPack.getString("country"));

				JSONArray jProducts = jPack.getJSONArray("products");
				int prodCount = jProducts.length();
				for (int j = 0; j < prodCount; j++) {
					JSONObject jProd = jProducts.getJSONObject(j);

					ProductMap prod = ProductMap.parse(jProd);
					// Products that ProductMap.parse rejects with null are left out of the
					// package.
					if (prod != null) {
						pack.getProducts().add(prod);
					}
				}

				packagesList.getPackages().add(pack);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error empties the list entirely rather than keeping the packages read so
			// far.
			packagesList.getPackages().clear();
		}
		return packagesList;
	}
}
