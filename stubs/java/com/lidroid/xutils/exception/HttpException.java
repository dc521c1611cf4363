// Stand-in for xUtils 2's HttpException (no registry serves xUtils 2): the error a failed request
// hands to RequestCallBack.onFailure. Written from the app's callers, not from the library.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
