/*
 * Checked exception with a fixed message and no other state; its constructor takes no arguments.
 */
package com.evratix.chuyouyun.exception;

/**
 * 本地用户数据无效（没有已登录的用户）
 */
public class UserDataInvalidException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserDataInvalidException() {
		super("用户数据无效");
	}
}
