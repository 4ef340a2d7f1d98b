// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (xUtils is served by no registry).
package com.lidroid.xutils.exception;

public class DbException extends Exception {
}
