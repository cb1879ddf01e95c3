// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: the result handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	/**
	 * Only the result is kept, unlike xUtils, whose ResponseInfo also carries the status code and
	 * headers.
	 */
	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
