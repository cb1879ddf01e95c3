// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: the body of a successful response.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResponseStream {

	private final InputStream in;

	public ResponseStream(InputStream in) {
		this.in = in;
	}

	/** Reads the whole body as UTF-8 and closes the stream. */
	public String readString() throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
