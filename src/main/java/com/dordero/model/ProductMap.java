package com.dordero.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品: one buyable product of a package (old API).
 * JSON: {"pid":int, "name", "desc"?, "hbpid"?, "price":double}
 */
public class ProductMap extends Entity {

	private static final long serialVersionUID = 1L;

	private int pid;
	private String name = "";
	private String desc = "";
	/** HB product id; non-empty selects the HB payment route */
	private String hbpid = "";
	private double price;

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getHbpid() {
		return hbpid;
	}

	public double getPrice() {
		return price;
	}

	/**
	 * Returns null when pid, name or price is missing.
	 */
	public static ProductMap parse(JSONObject jObj) {
		// A null object gives null, the same as an object that fails to parse.
		if (jObj == null)
			return null;
		ProductMap pm = new ProductMap();
		try {
			// getInt, getString and getDouble throw when a key is missing or has the wrong type,
			// which drops the whole product. desc and hbpid are optional and fall back to "".
			pm.pid = jObj.getInt("pid");
			pm.name = jObj.getString("name");
			pm.price = jObj.getDouble("price");
			pm.desc = jObj.optString("desc", "");
			pm.hbpid = jObj.optString("hbpid", "");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return pm;
	}
}
