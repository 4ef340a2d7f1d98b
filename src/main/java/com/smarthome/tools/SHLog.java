/*
 * Thin wrapper over android.util.Log that writes every message under the one fixed tag in TAG, at
 * info, error, warning or debug level. The int and boolean overloads turn the value into text with
 * String.valueOf before logging.
 */
package com.smarthome.tools;

import android.util.Log;

/**
 * 
 * Log打印的简单封装
 *
 */
public class SHLog {

    /**
     * Every method checks this single switch before logging. It starts true and nothing here
     * changes it, so all levels are always written.
     */
    private static boolean flag = true;
    private static String TAG = "smarthome_tv";
    
    public static void i(String msg) {
        if (flag) {
            Log.i(TAG, msg);
        }
    }
    
    public static void i(int msg) {
        if (flag) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
    
    public static void i(boolean msg) {
        if (flag) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
    
    public static void e(String msg) {
        if (flag) {
            Log.e(TAG, msg);
        }
    }
    
    public static void e(int msg) {
        if (flag) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
    
    public static void e(boolean msg) {
        if (flag) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
    
    public static void w(String msg) {
        if (flag) {
            Log.w(TAG, msg);
        }
    }
    
    public static void w(int msg) {
        if (flag) {
            Log.w(TAG, String.valueOf(msg));
        }
    }
    
    public static void w(boolean msg) {
        if (flag) {
            Log.w(TAG, String.valueOf(msg));
        }
    }
    
    public static void d(String msg) {
        if (flag) {
            Log.d(TAG, msg);
        }
    }
    
    public static void d(int msg) {
        if (flag) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
    
    public static void d(boolean msg) {
        if (flag) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
