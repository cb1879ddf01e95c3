package com.dordero.hbapi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's HB orders, filled by HBApiClient.searchOrders from dordero/searchOrders.htm.
 * paystatus: 00 unpaid, 01 paid, 02 expired, 03 refunded, 11 licence code.
 * paytype: A001 Alipay, A002 monthly, A004 App Store, A100 pre-authorisation.
 */
public class HBOrderCenter {

	private static HBOrderCenter instance = new HBOrderCenter();

	public static HBOrderCenter get() {
		return instance;
	}

	public static class HBOrder {
		public String orderno = "";
		public String paystatus = "";
		public String paytype = "";
		public String paydatetime = "";
		public String createdatetime = "";
		/** empty for a monthly order */
		public String enddate = "";
		public String areacode = "";
		public int status;
		public double paymoney;
	}

	public ArrayList<HBOrder> orders = new ArrayList<HBOrder>();

	/**
	 * One element of context.result[]; the keys are the field names. Null when orderno is
	 * missing.
	 */
	public HBOrder parseJson(JSONObject json) throws JSONException {
		// A null object or one without orderno gives null instead of an order.
		if (json == null || !json.has("orderno"))
			return null;
		HBOrder order = new HBOrder();
		order.orderno = json.getString("orderno");
		order.paystatus = json.optString("paystatus", "");
		order.paytype = json.optString("paytype", "");
		order.paydatetime = json.optString("paydatetime", "");
		order.createdatetime = json.optString("createdatetime", "");
		// isNull covers both a missing key and JSON null. optString would turn JSON null into
		// "null".
		order.enddate = json.isNull("enddate") ? "" : json.optString("enddate", "");
		order.areacode = json.optString("areacode", "");
		order.status = json.optInt("status", 0);
		order.paymoney = json.optDouble("paymoney", 0);
		return order;
	}

	public HBOrder getOrder(String orderno) {
		if (orderno == null)
			return null;
		for (HBOrder order : orders) {
			if (orderno.equals(order.orderno))
				return order;
		}
		return null;
	}

	public ArrayList<HBOrder> getOrders(String countryId) {
		ArrayList<HBOrder> list = new ArrayList<HBOrder>();
		if (countryId == null)
			return list;
		for (HBOrder order : orders) {
			// The area code is compared without case, e.g. "FR" matches "fr". A null countryId
			// gives an empty list.
			if (order.areacode.compareToIgnoreCase(countryId) == 0)
				list.add(order);
		}
		return list;
	}

	/**
	 * The country has a China Telecom monthly price and no running paid monthly order.
	 */
	public boolean canBuyCTCC(String countryId) {
		// -1.0 asks for any monthly price, including the one made from the sale price.
		if (HBPriceCenter.get().getPrice(countryId, "1", -1.0) == null)
			return false;
		for (HBOrder order : getOrders(countryId)) {
			// A running paid monthly order has status 0, paytype A002 and paystatus exactly "01".
			if (order.status == 0 && order.paytype.compareToIgnoreCase("A002") == 0
					&& order.paystatus.compareTo("01") == 0)
				return false;
		}
		return true;
	}
}
