package com.dordero.xutilsext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP helpers to go with xUtils' HttpUtils. Blocking: call them on a worker thread.
 */
public class HttpUtilsExt {

	private static HttpUtilsExt instance = new HttpUtilsExt();

	public static HttpUtilsExt get() {
		return instance;
	}

	private HttpUtilsExt() {
	}

	/**
	 * Downloads url (GET) into savePath. The body goes to savePath + ".tmp" first and replaces
	 * savePath only when complete, so a failed download leaves the old file as it was.
	 * Returns the number of bytes written (> 0), 0 for an empty body (file unchanged), or -1 on
	 * failure (no answer, an HTTP status other than 200, or a write error).
	 */
	public int downloadFile(String url, String savePath) {
		HttpURLConnection conn = null;
		// The temporary file sits next to the target, so the rename stays within one directory.
		File tmp = new File(savePath + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			// The read timeout limits each wait for data, not the whole download.
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			int total = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					total += len;
				}
			} finally {
				// out is closed before the checks below, so the temporary file is complete before
				// it is deleted or renamed.
				out.close();
				in.close();
			}
			// An empty body keeps the old file and returns 0.
			if (total == 0) {
				tmp.delete();
				return 0;
			}
			File file = new File(savePath);
			// renameTo may not replace an existing file, so the old one is deleted first.
			file.delete();
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return -1;
			}
			return total;
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
