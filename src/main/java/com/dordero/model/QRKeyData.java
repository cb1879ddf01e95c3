/*
 * Holds a QR code key record, with its key string, type, usage duration and linked country id,
 * read from a JSON object by parse.
 */
package com.dordero.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	二维码密钥数据
 */
public class QRKeyData extends Entity {

	
	private static final long serialVersionUID = 1L;
    private String key;				//二维码key	
    private String type;			//类型
	private int useTime; 			//使用时长
	private String countryId;		//关联国家ID

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	public int getUseTime() {
		return useTime;
	}
	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}
	
	public String getCountryId() {
		return countryId;
	}
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}
	
	/**
	 * Needs the keys key, type, time (as an integer) and country. If any of them is missing or of
	 * the wrong type, the stack trace is printed and null is returned instead of a partial object.
	 */
	public static QRKeyData parse(JSONObject jObj) {
		
		QRKeyData qrKey = null;
		try {
			qrKey = new QRKeyData();
			qrKey.setKey(jObj.getString("key"));
			qrKey.setType(jObj.getString("type"));
			qrKey.setUseTime(jObj.getInt("time"));
			qrKey.setCountryId(jObj.getString("country"));
		} catch (JSONException e) {
			e.printStackTrace();
			qrKey = null;
		}

		return qrKey;
	}
}
