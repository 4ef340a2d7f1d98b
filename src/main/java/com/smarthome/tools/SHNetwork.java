package com.smarthome.tools;

import android.content.Context;
import android.net.ConnectivityManager;

public class SHNetwork {
    private static SHNetwork mVdnetserver = null;

    public static SHNetwork getInstance(Context c) {
        context = c;
        if (mVdnetserver != null)
            return mVdnetserver;

        mVdnetserver = new SHNetwork();

        return mVdnetserver;
    }

    private static Context context = null;

    public SHNetwork() {

    }

    /**
     * 当前网络是否已经连接
     */
    public boolean getNetConnected() {
        ConnectivityManager cwjManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cwjManager.getActiveNetworkInfo() != null
                && cwjManager.getActiveNetworkInfo().isAvailable()) {
            SHLog.i("network ok");
            return true;
        }
        SHLog.i("network not ok");
        return false;
    }
}
