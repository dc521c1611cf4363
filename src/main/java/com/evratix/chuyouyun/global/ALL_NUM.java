/*
 * Holds string constants naming network states: connected over Wi-Fi, connected over mobile data,
 * or disconnected.
 */
package com.evratix.chuyouyun.global;

/*
 * 全局全量 独立配置文件包
 */

public class ALL_NUM {	
	
	/**
	 * 网络是否wifi状态 , 是否断网
	 */
	public static final String NETWORK_OK_ISWIFI = "NETWORK_OK_ISWIFI";
	public static final String NETWORK_OK_ISMOBILE = "NETWORK_OK_ISMOBILE";
	public static final String NETWORK_NO = "NETWORK_NO_ISNO";
	
}
