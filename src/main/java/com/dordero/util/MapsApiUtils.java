package com.dordero.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Geocoding of a place name through the Google geocoding web service. Blocking: call it on a
 * worker thread.
 */
public class MapsApiUtils {

	private static final String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?sensor=false&address=";

	private static MapsApiUtils instance = new MapsApiUtils();

	public static MapsApiUtils getInstance() {
		return instance;
	}

	private MapsApiUtils() {
	}

	/**
	 * The service's answer for address (JSON text holding the latitude and longitude found), or ""
	 * when the request fails.
	 */
	public String getLatlng(String address) {
		HttpURLConnection conn = null;
		try {
			// The address is form-encoded as UTF-8, so spaces and non-ASCII place names fit in the
			// query string.
			URL url = new URL(GEOCODE_URL + URLEncoder.encode(address, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// A status other than 200 returns "" like any other failure, so callers only ever see
			// the body text or "".
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The whole body is collected before decoding, so a multi-byte character split
				// across two reads stays intact.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// This runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
