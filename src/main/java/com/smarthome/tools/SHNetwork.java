/*
 * Reports whether the device has an available active network, through a lazily created single
 * instance. getInstance overwrites the static context on every call, and getNetConnected reads
 * that context. getInstance must therefore be called with a non-null context before any check.
 */
package com.smarthome.tools;

import android.content.Context;
import android.net.ConnectivityManager;

public class SHNetwork {
    private static SHNetwork mInstance = null;

    public static SHNetwork getInstance(Context c) {
        context = c;
        if (mInstance != null)
            return mInstance;

        mInstance = new SHNetwork();

        return mInstance;
    }

    private static Context context = null;

    public SHNetwork() {

    }

    /**
     * 当前网络是否已经连接
     */
    public boolean getNetConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()) {
            SHLog.i("network ok");
            return true;
        }
        SHLog.i("network not ok");
        return false;
    }
}
