// Stand-in for xUtils 2 (com.lidroid.xutils), not served by Maven Central: a failed request: an HTTP status of 300 or more, or a wrapped IOException (code 0).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String msg) {
		super(msg);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	/** The HTTP status of the failed response; 0 when no response was received. */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
