/*
 * Checked exception for server replies that fail validation, carrying the caller's description as
 * its message.
 */
package com.evratix.chuyouyun.exception;

/**
 * 服务器返回的数据无效
 */
public class DataInvalidException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataInvalidException(String detailMessage) {
		super(detailMessage);
	}
}
