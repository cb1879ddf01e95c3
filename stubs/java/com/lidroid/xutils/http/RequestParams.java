// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: query-string and multipart file parameters of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> queryStringParams = new ArrayList<String[]>();
	private final List<Object[]> bodyParams = new ArrayList<Object[]>();

	/** Appended to the URL (UTF-8 URL-encoded) for GET and POST alike. */
	public void addQueryStringParameter(String name, String value) {
		queryStringParams.add(new String[] { name, value });
	}

	/** Sent as a file part of a multipart/form-data body. */
	public void addBodyParameter(String name, File file) {
		bodyParams.add(new Object[] { name, file });
	}

	/** {name, value} pairs, in the order added (read by HttpUtils). */
	public List<String[]> getQueryStringParams() {
		return queryStringParams;
	}

	/** {name, File} pairs, in the order added (read by HttpUtils). */
	public List<Object[]> getBodyParams() {
		return bodyParams;
	}
}
