package com.dordero.hbapi;

import com.dordero.api.URLs;

/**
 * Builds the web payment page address of an order from the pay host that
 * HBApiClient.getZhifuUrl fetched; no network here, callers may be on the UI thread.
 */
public class HBPayHelper {

	public static String createPayUrl(String orderno) {
		String host = URLs.PayHostURL;
		// The order number is joined with "&" when the host already has a query, e.g. "h?a=1"
		// gives "h?a=1&orderno=7".
		return host + (host.contains("?") ? "&" : "?") + "orderno=" + orderno;
	}
}
