/*
 * Looks up details of an installed package by its name through the PackageManager taken from the
 * construction context: its icon, version name, label, requested permissions and first signature.
 * getInstance keeps one lazily created instance, so the context passed on the first call is the
 * one every later call uses. Each lookup returns null when the package is not installed.
 */
package com.smarthome.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

public class SHAppInfoUnit {
	private Context mContext;
	private static SHAppInfoUnit mInstance = null;

	public SHAppInfoUnit(Context context) {
		this.mContext = context;
		pm = mContext.getPackageManager();
	}

	public static SHAppInfoUnit getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SHAppInfoUnit(context);
		}
		return mInstance;
	}

	private PackageManager pm;
	private int i = 0;

	/**
	 * Scans the whole installed-package list for an exact name match instead of querying that one
	 * package, and returns null when nothing matches.
	 */
	public Drawable getAppIcon(String packname) {

		List<PackageInfo> packages = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);

			if (packageInfo.packageName.equals(packname)) {
				Drawable appIcon = packageInfo.applicationInfo
						.loadIcon(mContext.getPackageManager());
				return appIcon;
			}
		}
		return null;
	}

	public String getAppVersion(String packname) {
        PackageInfo packinfo = null;
		try {
			packinfo = pm.getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packinfo.versionName;
	}

	public String getAppName(String packname) {
		ApplicationInfo info = null;
		try {
			info = pm.getApplicationInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return info.loadLabel(pm).toString();
	}

	public String[] getAppPermission(String packname) {
        PackageInfo packinfo = null;
		try {
			packinfo = pm.getPackageInfo(packname, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packinfo.requestedPermissions;
	}

	public String getAppSignature(String packname) {
        PackageInfo packinfo = null;
		try {
			packinfo = pm.getPackageInfo(packname, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// Only the first signature is encoded, as a string of hex characters.
		return packinfo.signatures[0].toCharsString();
	}

	
}
