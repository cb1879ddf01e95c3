package com.dordero.api;

import com.dordero.activitys.AppContext;
import com.dordero.hbapi.MD5Util;
import com.dordero.model.MyOrderList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Older web API (feedback, profile, old orders). Requests are form posts (GET for the order
 * list); answers are JSON with "code" 0 on success.
 */
public class ApiClient {

	/**
	 * Connect and read timeout, each in milliseconds (15 s).
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * GET when form is null, otherwise POST of the url-encoded form. Null on an error or a status
	 * other than 200.
	 */
	public static String http(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only a non-null form makes a POST. An empty form still posts an empty body.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server names.
			return new String(bos.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connection is closed on every path, including the early return on a bad status.
			if (conn != null)
				conn.disconnect();
		}
	}

	/** "k1=v1&k2=v2..." from key/value pairs, null values sent as "" */
	private static String form(String... kv) {
		StringBuilder sb = new StringBuilder();
		try {
			// A trailing key without a value is dropped, e.g. form("a","1","b") gives "a=1".
			for (int i = 0; i + 1 < kv.length; i += 2) {
				if (sb.length() > 0)
					sb.append('&');
				// Keys and values are URL-encoded. URLEncoder turns a space into "+".
				sb.append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(kv[i + 1] == null ? "" : kv[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not reached in practice.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** the answer as JSON when its code is 0, else null */
	private static JSONObject okJson(String res) {
		if (res == null)
			return null;
		try {
			JSONObject json = new JSONObject(res);
			// A missing or non-numeric code counts as -1, which is failure. A string "0" passes,
			// since optInt converts it.
			if (json.optInt("code", -1) == 0)
				return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** one-way form of the password kept in the settings (nothing reads it back) */
	public static String encryptPW(String pwd) {
		if (pwd == null)
			return "";
		// A null password gives "" rather than a hash.
		return MD5Util.getMD5Str(pwd);
	}

	public static boolean sendFeedBack(AppContext appContext, String uid, String devinfo,
			String swVer, String dataVer, String connect, String content) {
		String res = http(URLs.FEEDBACK, form("uid", uid, "devinfo", devinfo, "sw_ver", swVer,
				"data_ver", dataVer, "connect", connect, "content", content));
		return okJson(res) != null;
	}

	public static boolean changeUserInfo(AppContext appContext, String sessionId, String nick,
			String pwd, String email, String phone, String head, String relationAccount) {
		String res = http(URLs.USER_UPDATE, form("session_id", sessionId, "nick", nick, "pwd", pwd,
				"email", email, "phone", phone, "head", head, "relation_account", relationAccount));
		return okJson(res) != null;
	}

	public static boolean forgetPwd(AppContext appContext, String uid) {
		String res = http(URLs.FORGET_PWD, form("uid", uid));
		return okJson(res) != null;
	}

	/** the new order id, "" on failure */
	public static String createOrder(AppContext appContext, String sessionId, int pid, int count,
			String desc) {
		String res = http(URLs.ORDER_CREATE, form("session_id", sessionId, "pid",
				String.valueOf(pid), "count", String.valueOf(count), "desc", desc));
		JSONObject json = okJson(res);
		if (json == null)
			return "";
		// A success without an order_id also gives "", the same as a failure.
		return json.optString("order_id", "");
	}

	/** pay page address of the order, null on failure */
	public static String payOrder(AppContext appContext, String sessionId, String orderId) {
		return payUrl(URLs.ORDER_PAY, sessionId, orderId);
	}

	/** pay page address of an order paid through HB, null on failure */
	public static String payHbOrder(AppContext appContext, String sessionId, String orderId) {
		return payUrl(URLs.ORDER_PAYHB, sessionId, orderId);
	}

	private static String payUrl(String url, String sessionId, String orderId) {
		JSONObject json = okJson(http(url, form("session_id", sessionId, "order_id", orderId)));
		if (json == null)
			return null;
		String payUrl = json.optString("url", "");
		// An empty url on a success counts as failure.
		return payUrl.length() > 0 ? payUrl : null;
	}

	/** the user's orders ({"code":0,"list":[...]}), null on failure */
	public static MyOrderList getMyOrderList(AppContext appContext, String sessionId) {
		// This is a GET with the encoded query. The body is parsed twice: first only for the code,
		// then as the list.
		String res = http(URLs.ORDER_LIST + "?" + form("session_id", sessionId), null);
		if (okJson(res) == null)
			return null;
		return MyOrderList.parse(res);
	}
}
