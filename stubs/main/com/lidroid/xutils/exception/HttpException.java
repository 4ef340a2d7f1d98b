// Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException (xUtils is served by no registry).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
