// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: synchronous requests and resumable downloads over java.net.HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

	public HttpUtils() {
	}

	/**
	 * Sends the request and blocks until the response headers arrive. Query-string parameters go
	 * into the URL (GET and POST alike); body parameters are sent as multipart/form-data.
	 * A status of 300 or more gives HttpException with that code; an IOException is wrapped too.
	 */
	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		HttpURLConnection conn = null;
		try {
			StringBuilder sb = new StringBuilder(url);
			if (params != null) {
				boolean first = url.indexOf('?') < 0;
				for (String[] p : params.getQueryStringParams()) {
					sb.append(first ? '?' : '&');
					first = false;
					sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=');
					if (p[1] != null)
						sb.append(URLEncoder.encode(p[1], "UTF-8"));
				}
			}
			conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params != null && !params.getBodyParams().isEmpty()) {
					String boundary = "----xutils" + System.currentTimeMillis();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					try {
						writeMultipart(out, boundary, params);
					} finally {
						out.close();
					}
				} else {
					conn.getOutputStream().close();
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				String msg = conn.getResponseMessage();
				conn.disconnect();
				throw new HttpException(code, msg);
			}
			return new ResponseStream(conn.getInputStream());
		} catch (IOException e) {
			if (conn != null)
				conn.disconnect();
			throw new HttpException(e);
		}
	}

	private static void writeMultipart(OutputStream out, String boundary, RequestParams params) throws IOException {
		for (Object[] p : params.getBodyParams()) {
			File file = (File) p[1];
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + p[0] + "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1)
					out.write(buf, 0, len);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
	}

	/**
	 * Downloads url into target on a background thread (see HttpHandler). autoRename (renaming
	 * after the server's file name) is not done: the app always passes false.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		// Every download gets a new thread with no limit, unlike xUtils, which runs them on a
		// small shared pool.
		return new HttpHandler<File>(url, target, autoResume, callback);
	}
}
