package com.dordero.hbapi;

import com.dordero.model.AccountMapList;
import com.dordero.model.CountryIdList;
import com.dordero.naviframe.Start;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HB price list, filled from sys/searchUtils.htm {key:"area", val:"all"}:
 * {"resultCode":"0","content":[{"areacode","prodcode","prodMoney","paytype","saleMoney"},...]}.
 * paytype A001 is the one-off (Alipay) price, A002 the monthly (China Telecom) price; saleMoney
 * is the China Telecom monthly offer. A country whose one-off price is 0 is free.
 */
public class HBPriceCenter implements Serializable {

	private static final long serialVersionUID = 1L;

	private static HBPriceCenter instance = new HBPriceCenter();

	public static HBPriceCenter get() {
		return instance;
	}

	public static void set(HBPriceCenter pc) {
		// A null argument is ignored, so get() never returns null.
		if (pc != null)
			instance = pc;
	}

	public static class HBItemPrice implements Serializable {
		private static final long serialVersionUID = 1L;
		public String areacode = "";
		public String prodcode = "";
		public double prodMoney;
		public String paytype = "";
		public double saleMoney;
	}

	private ArrayList<HBItemPrice> prices = new ArrayList<HBItemPrice>();

	/**
	 * Returns the number of prices read, or -1 when the answer is not a successful price list
	 * (the previous list is then kept).
	 */
	public int parseJson(String str) {
		try {
			JSONObject jResult = new JSONObject(str);
			// A non-numeric resultCode throws NumberFormatException. It is caught below, and the
			// old list is kept.
			int resultCode = Integer.parseInt(jResult.getString("resultCode"));
			if (resultCode != 0)
				return -1;
			JSONArray jArr = jResult.getJSONArray("content");
			// The new list is built aside and swapped in only after every element parses, so one
			// bad element keeps the old prices.
			ArrayList<HBItemPrice> list = new ArrayList<HBItemPrice>();
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				HBItemPrice p = new HBItemPrice();
				p.areacode = jObj.getString("areacode");
				p.prodcode = jObj.getString("prodcode");
				p.prodMoney = jObj.getDouble("prodMoney");
				// A missing paytype counts as the one-off A001. A missing saleMoney counts as 0.
				p.paytype = jObj.optString("paytype", "A001");
				p.saleMoney = jObj.optDouble("saleMoney", 0);
				list.add(p);
			}
			prices = list;
			return list.size();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public boolean isValid() {
		return prices.size() > 0;
	}

	/** first price of the country with the pay type; one equal to money is preferred */
	private HBItemPrice findItem(String countryId, String paytype, double money) {
		HBItemPrice found = null;
		if (countryId == null)
			return null;
		for (HBItemPrice p : prices) {
			if (p.areacode.compareToIgnoreCase(countryId) == 0
					&& p.paytype.compareToIgnoreCase(paytype) == 0) {
				// The doubles are compared exactly. With money -1.0 no real price matches, so the
				// first match found is returned.
				if (p.prodMoney == money)
					return p;
				if (found == null)
					found = p;
			}
		}
		return found;
	}

	/** the one-off price of the country, else its first price */
	private HBItemPrice showItem(String countryId) {
		HBItemPrice p = findItem(countryId, "A001", -1.0);
		// The fallback below matches on the country alone, whatever the pay type.
		if (p != null || countryId == null)
			return p;
		for (HBItemPrice q : prices) {
			if (q.areacode.compareToIgnoreCase(countryId) == 0)
				return q;
		}
		return null;
	}

	/** China Telecom monthly price: the A002 price, else the sale price; 0 when none */
	private double ctccPrice(String countryId) {
		HBItemPrice p = findItem(countryId, "A002", -1.0);
		if (p != null)
			return p.prodMoney;
		p = showItem(countryId);
		// Without an A002 price, the one-off item's saleMoney is used. For example, an A001 price
		// of 30 with saleMoney 10 gives 10.
		return p == null ? 0 : p.saleMoney;
	}

	/** price shown for the country; 0 when the country is free or has no price */
	public double getShowPrice(String countryId) {
		HBItemPrice p = showItem(countryId);
		return p == null ? 0 : p.prodMoney;
	}

	public double getSalePrice(String countryId) {
		HBItemPrice p = showItem(countryId);
		return p == null ? 0 : p.saleMoney;
	}

	/** free only when the country has a price and it is 0 */
	public boolean isCountryFree(String countryId) {
		// With ISCMBY every country is free, whatever the list says.
		if (Start.ISCMBY)
			return true;
		HBItemPrice p = showItem(countryId);
		return p != null && p.prodMoney == 0;
	}

	/** countries with a non-zero price, in list order */
	public ArrayList<CountryIdList.CountryId> getNeedBuyCountry() {
		ArrayList<CountryIdList.CountryId> cids = new ArrayList<CountryIdList.CountryId>();
		ArrayList<String> seen = new ArrayList<String>();
		for (HBItemPrice p : prices) {
			// Ids are compared in lower case to drop duplicates. The spelling of the first entry
			// is the one returned.
			String id = p.areacode.toLowerCase();
			if (seen.contains(id))
				continue;
			seen.add(id);
			// Free countries (price 0) are left out.
			if (getShowPrice(p.areacode) != 0) {
				CountryIdList.CountryId cid = new CountryIdList.CountryId();
				cid.id = p.areacode;
				cid.name = CountryIdList.get().getCountryName(cid.id);
				cids.add(cid);
			}
		}
		return cids;
	}

	/** countries with a non-zero price that the user has not bought yet (gift choices) */
	public ArrayList<CountryIdList.CountryId> getNeedBuyCountry2() {
		ArrayList<CountryIdList.CountryId> cids = new ArrayList<CountryIdList.CountryId>();
		for (CountryIdList.CountryId cid : getNeedBuyCountry()) {
			if (!AccountMapList.get().isRealBuyed(cid.id))
				cids.add(cid);
		}
		return cids;
	}

	/** countries whose China Telecom monthly price equals that of countryId, countryId included */
	public ArrayList<String> getCTCCSamePriceCountry(String countryId) {
		ArrayList<String> ccs = new ArrayList<String>();
		double price = ctccPrice(countryId);
		// No monthly price gives an empty list, without countryId in it.
		if (price <= 0)
			return ccs;
		for (HBItemPrice p : prices) {
			boolean has = false;
			for (String c : ccs) {
				if (c.compareToIgnoreCase(p.areacode) == 0)
					has = true;
			}
			// The doubles are compared exactly, e.g. 15.0 matches 15.0 but not 14.99.
			if (!has && ctccPrice(p.areacode) == price)
				ccs.add(p.areacode);
		}
		return ccs;
	}

	/**
	 * type "2": the one-off (A001) price; type "1": the China Telecom monthly price (A002, else the
	 * sale price of the one-off product). A price equal to prodMoney is preferred; -1 means any.
	 * Null when the country has no such price.
	 */
	public HBItemPrice getPrice(String countryId, String type, double prodMoney) {
		if ("1".equals(type)) {
			HBItemPrice p = findItem(countryId, "A002", prodMoney);
			if (p != null)
				return p;
			p = showItem(countryId);
			// A sale price of 0 means the country has no monthly offer.
			if (p != null && p.saleMoney > 0) {
				// This item is new and is not added to prices. Changing it leaves the list as it
				// is.
				HBItemPrice sale = new HBItemPrice();
				sale.areacode = p.areacode;
				sale.prodcode = p.prodcode;
				sale.prodMoney = p.saleMoney;
				sale.paytype = "A002";
				sale.saleMoney = p.saleMoney;
				return sale;
			}
			return null;
		}
		// Any type but "1", null included, gives the one-off price.
		return findItem(countryId, "A001", prodMoney);
	}
}
