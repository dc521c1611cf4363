/*
 * Callback pair delivering a response as a String or an error message.
 */
package com.evratix.chuyouyun.http;

public interface StringDataListener {
	
	public void OnReceive(String result);
	
	public void OnError(String error);

}
