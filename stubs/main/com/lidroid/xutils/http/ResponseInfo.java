// Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (xUtils is served by no registry).
package com.lidroid.xutils.http;

/**
 * Carries only the result here; xUtils 2's ResponseInfo also gives the status code, headers and
 * content length.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
