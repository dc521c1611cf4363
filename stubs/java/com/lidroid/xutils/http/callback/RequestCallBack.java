// Stand-in for xUtils 2's RequestCallBack (no registry serves xUtils 2): the result of a request,
// called on the main thread. Written from the app's callers, not from the library.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
