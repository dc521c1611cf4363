// Stand-in for xUtils 2's ResponseInfo (no registry serves xUtils 2): the answer handed to
// RequestCallBack.onSuccess. Written from the app's callers, not from the library.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
