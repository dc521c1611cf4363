package com.evratix.chuyouyun.common;

/**
 * 全局配置
 */
public class MyConfig {
	/**
	 * 当前查看的用户类型：1 为自己，其他为别人
	 */
	public static int USER_TYPE = 1;
}
