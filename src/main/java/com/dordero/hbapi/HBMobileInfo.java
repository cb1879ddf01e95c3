package com.dordero.hbapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phone number of the SIM, from sys/getMobileByImsi.htm: {"resultCode":"0","phone":"1xxxxxxxxxx"}.
 */
public class HBMobileInfo {

	private static HBMobileInfo instance = new HBMobileInfo();

	public static HBMobileInfo get() {
		return instance;
	}

	public String imsi = "";
	public String phone = "";

	public boolean isValid() {
		return phone != null && phone.length() > 0;
	}

	/**
	 * Returns the resultCode; on 0 the phone number is taken.
	 */
	public int parseJson(JSONObject json) throws JSONException {
		// resultCode comes as a string. A non-numeric one throws NumberFormatException, not
		// JSONException.
		int resultCode = Integer.parseInt(json.getString("resultCode"));
		if (resultCode == 0) {
			// On any other code the previous phone number stays.
			phone = json.optString("phone", "");
		}
		return resultCode;
	}
}
