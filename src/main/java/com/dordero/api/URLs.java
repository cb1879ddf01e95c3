package com.dordero.api;

/**
 * Addresses of the older web API and of the map lists.
 */
public class URLs {

	/**
	 * HOST ends with "/", so the paths below are appended without one.
	 */
	public final static String HOST = "http://navservice.example/";

	public final static String FEEDBACK = HOST + "api/feedback";
	public final static String USER_UPDATE = HOST + "api/user/update";
	public final static String FORGET_PWD = HOST + "api/user/forgetpwd";
	public final static String ORDER_CREATE = HOST + "api/order/create";
	public final static String ORDER_PAY = HOST + "api/order/pay";
	public final static String ORDER_PAYHB = HOST + "api/order/payhb";
	public final static String ORDER_LIST = HOST + "api/order/list";

	private final static String MAP_CFG_URL = "http://maps.example:3000/thzmap.json";
	private final static String MAP_DIFF_URL = "http://maps.example:3000/thzdiff.json";

	/** Alipay pay page host, set by HBApiClient.getZhifuUrl from sys/getpayurl.htm */
	public static String PayHostURL = "";

	public static String getMapCfgUrl() {
		return MAP_CFG_URL;
	}

	public static String getMapDiffUrl() {
		return MAP_DIFF_URL;
	}
}
