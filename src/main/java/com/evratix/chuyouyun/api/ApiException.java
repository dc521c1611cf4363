/*
 * Checked exception whose message is the error text from the server or the network.
 */
package com.evratix.chuyouyun.api;

/**
 * 接口调用失败，消息为服务器或网络给出的错误
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ApiException(String detailMessage) {
		super(detailMessage);
	}
}
