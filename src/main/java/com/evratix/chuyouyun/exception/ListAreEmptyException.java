/*
 * Checked exception signalling that a list has no new data to show.
 */
package com.evratix.chuyouyun.exception;

/** 
 * 当ListView不能提供新数据的时候的条件判断
 */
public class ListAreEmptyException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public ListAreEmptyException() {
		// Default message, used when no detail text is given.
		super("\u6682\u65e0\u65b0\u6570\u636e");
	}

	public ListAreEmptyException(String detailMessage) {
		super(detailMessage);
	}

	public ListAreEmptyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
