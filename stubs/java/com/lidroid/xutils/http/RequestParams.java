// Stand-in for xUtils 2's RequestParams (no registry serves xUtils 2): holds the body parameters
// of a request. Written from the app's callers, not from the library.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	/** 加一个文件参数 */
	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}
}
