/*
 * Checked HttpException subtype with no state of its own. Its three constructors forward nothing,
 * a message, or a message and cause to HttpException, and serialVersionUID is fixed at 1 for
 * serialization.
 */
package com.evratix.chuyouyun.http;

import org.apache.http.HttpException;

public class VerifyErrorException extends HttpException {
	private static final long serialVersionUID = 1L;

	/**
	 * 创建一个新的验证错误服务器处理结果的异常。
	 */
	public VerifyErrorException() {
		super();
	}

	/**
	 * 以特定的异常消息创建一个新的验证错误服务器处理结果的异常。
	 * 
	 * @param detailMessage
	 *            异常消息。
	 */
	public VerifyErrorException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * 以特定的异常消息和内部异常创建一个新的验证错误服务器处理结果的异常。
	 * 
	 * @param detailMessage
	 *            异常消息。
	 * @param throwable
	 *            内部异常。
	 */
	public VerifyErrorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
