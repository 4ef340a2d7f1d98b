/*
 * Static helpers that compare two device lists, read a platform version number from a system file,
 * check the Wi-Fi connection and check whether a package is installed. They keep no state between
 * calls.
 */
package com.smarthome.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.obbetia.data.DeviceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

public class Utils {

    // 比较两个TV list是否相同 相同返回true 不同返回false
    public static boolean compare(List<DeviceData> tv1, List<DeviceData> tv2) {
        // The lists are equal only with the same size and, position by position, the same device
        // UID and online status, so order matters. Any exception during the walk is logged, and
        // the method then returns true.
        if (tv1.size() != tv2.size()) {
            return false;
        }
        try {
            for (int i = 0; i < tv1.size(); i++) {
                if (!tv1.get(i).getDevice().getDeviceUID().equals(tv2.get(i).getDevice().getDeviceUID())) {
                    return false;
                } else if (tv1.get(i).getDevice().isStatusOnline() != tv2.get(i)
                        .getDevice().isStatusOnline()) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public static int getCoocaaVersion() {
        int version = 0;

        try {
            // Only the file's first line is read. For example, "6.2.1" splits on dots into [6, 2,
            // 1] and gives 6. A missing file, a line without a dot, or any exception leaves 0.
            String path = Environment.getRootDirectory() + "/vendor/TianciVersion";
            if (new File(path).exists()) {
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(new File(path)));
                String line = br.readLine();
                if (line != null) {
                    sb.append(line + "\n");
                }
                br.close();

                String[] parts = line.split("\\.");
                if (null != parts && parts.length > 1)
                    version = Integer.valueOf(parts[0]);
            }
        } catch (Exception e) {

        }

        return version;
    }


    /**
     * 判断是否已经连上无线网络
     */
    public static boolean isWifiConn(WifiManager wifiManager) {
        // Requires Wi-Fi to be enabled and a non-zero IP address, since an address of 0 means none
        // is assigned yet.
        return null != wifiManager &&
                WifiManager.WIFI_STATE_ENABLED == wifiManager.getWifiState() &&
                0 != wifiManager.getConnectionInfo().getIpAddress();
    }

    public static boolean isAvailable(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            // Package names are compared case-insensitively across the whole installed list.
            if (packages.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

}
