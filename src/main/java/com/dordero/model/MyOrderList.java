/*
 * Holds the current user's orders, parsed from a JSON reply into MyOrder objects.
 */
package com.dordero.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 * 
 */
public class MyOrderList extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * getMyOrders returns this list itself, so parse and callers add to the same list.
	 */
	private List<MyOrder> myorders = new ArrayList<MyOrder>();

	public List<MyOrder> getMyOrders() {
		return myorders;
	}

	public boolean isEmpty() {
		return myorders.size() == 0;
	}

	/**
	 * 解析json
	 * 
	 * @param jsonStr
	 *            json字符串
	 * @return
	 */
	public static MyOrderList parse(String jsonStr) {
		// Expects an object with a "list" array. product and qr are optional. Every other field is
		// read with a getter that throws when the key is missing, and the catch then ends the
		// loop, so orders parsed before the bad entry are kept and later ones are dropped. Input
		// that cannot be parsed gives an empty list.
		MyOrderList orderlist = new MyOrderList();
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray jArr = json.getJSONArray("list");
			int count = jArr.length();
			for (int i = 0; i < count; i++) {
				JSONObject jObj = jArr.getJSONObject(i);
				MyOrder order = new MyOrder();
				order.setOrderId(jObj.getString("id"));
				if (jObj.has("product")) {
					JSONObject pro = jObj.getJSONObject("product");
					order.setProduct(ProductMap.parse(pro));
				}
				if (jObj.has("qr")) {
					JSONObject qrObj = jObj.getJSONObject("qr");
					order.setQrKey(QRKeyData.parse(qrObj));
				}
				order.setPrice((float)jObj.getDouble("price"));
				order.setCount(jObj.getInt("count"));
				order.setStat(jObj.getInt("stat"));
				order.setDesc(jObj.getString("desc"));
				order.setCreateAt(jObj.getString("create_at"));
				order.setPayAt(jObj.getString("pay_at"));
				orderlist.getMyOrders().add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderlist;
	}
}
