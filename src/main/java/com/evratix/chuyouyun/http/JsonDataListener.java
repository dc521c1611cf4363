/*
 * Callback pair: HttpRequest workers pass parsed JSON or an exception message.
 */
package com.evratix.chuyouyun.http;

import org.json.JSONObject;

public interface JsonDataListener {
	
	public void OnReceive(JSONObject result);
	
	public void OnError(String error);

}
