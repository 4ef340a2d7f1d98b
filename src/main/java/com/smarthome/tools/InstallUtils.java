/*
 * Static helpers that install an APK file and launch it by running shell commands (chmod, pm
 * install, am start) as child processes. They also answer questions about installed packages,
 * network state and app versions. installAndStartApk drives the main path on a background thread.
 * It reads the archive's package name and asks isInstalled and checkVersion whether that version
 * code is already present, running silenceInstall if it is not. It then resolves the package's
 * launcher activity and starts it through startApk. Every command goes through execWithSID, which
 * counts only a zero exit code from waitForProcess as success.
 */
package com.smarthome.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstallUtils {

	/**
	 * 在后台线程中静默安装apk并启动其启动页，已安装同版本时跳过安装直接启动
	 * 
	 * @param apkPath
	 *            apk路径
	 */
	public static void installAndStartApk(final Context context,
			final String apkPath) {
		// A null path or context is only logged, so nothing is installed or started and no
		// exception is raised.
		if (apkPath != null && context != null) {
			File file = new File(apkPath);
			if (!file.exists()) {
				SHLog.d("apk file exist   " + file.exists());
			} else {
				// The install and the waits on child processes block, so they run on a new thread,
				// and the method returns before any of it finishes without reporting a result.
				new Thread() {
					@Override
					public void run() {
						String packageName = getUninstallApkPackageName(
								context, apkPath);
						// The launch is reached in two ways. If the same version code is already
						// installed (INSTALLED), the install is skipped. For UNINSTALLED,
						// INSTALLED_UPDATE or -1, silenceInstall runs, and the launch follows only
						// if it exits with 0.
						if (isInstalled(context, apkPath) == INSTALLED
								|| silenceInstall(apkPath)) {
							List<ResolveInfo> matches = findActivitiesForPackage(
									context, packageName);
							// Only the first launcher activity is started, and when none is found
							// nothing is launched.
							if (matches != null && matches.size() > 0) {
								ResolveInfo resolveInfo = matches.get(0);
								ActivityInfo activityInfo = resolveInfo.activityInfo;
								startApk(activityInfo.packageName,
										activityInfo.name);
							}
						}
					}
				}.start();
			}
		} else {
			SHLog.d("apkPath==null   " + (apkPath == null));
			SHLog.d("context==null   " + (context == null));
		}
	}

	/**
	 * Returns true only when a running process named exactly like this app's package has
	 * foreground importance, and a null process list gives false.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageNameString = context.getApplicationContext()
				.getPackageName();
		boolean ret = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageNameString)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true only when an active network exists and reports itself available, and a null
	 * context gives false instead of throwing.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean flag = false;
		if (context == null) {
			return false;
		} else {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				flag = mNetworkInfo.isAvailable();
			}
		}
		return flag;
	}

	/**
	 * 获取apk文件的包名
	 * 
	 * @param path
	 *            apk路径
	 * @return 包名
	 */
	public static String getUninstallApkPackageName(Context context, String path) {
		// Returns null for a null path or when the archive cannot be parsed.
		String packageName = null;
		if (path != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				packageName = info.packageName;
			}
		}
		return packageName;
	}

	/**
	 * 查找指定包名下的启动页
	 * 
	 * @param context
	 * @param packageName
	 * @return 启动页列表，查询不到时为空列表
	 */
	public static List<ResolveInfo> findActivitiesForPackage(Context context,
			String packageName) {

		final PackageManager packageManager = context.getPackageManager();

		// The MAIN plus LAUNCHER intent limited to one package matches only that package's
		// home-screen entry points.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);

		final List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0);
		// Never returns null, so callers can test the size directly.
		return apps != null ? apps : new ArrayList<ResolveInfo>();
	}

	public static boolean chmodToApk(String path) {
		// Makes the file readable, writable and executable for everyone, and success means chmod
		// exited with 0.
		String[] command = { "chmod", "777", path };
		return execWithSID(command);
	}

	public static boolean silenceInstall(String path) {
		boolean isSuccess = false;
		// The install is attempted only if chmod succeeded, and "-r" lets pm replace an existing
		// install of the same package.
		if (chmodToApk(path)) {
			String[] command = { "pm", "install", "-r", path };
			SHLog.d("apk install command   pm install -r " + path);
			isSuccess = execWithSID(command);
		}
		return isSuccess;
	}

	/**
	 * 执行命令并等待其结束
	 * 
	 * @param command
	 * @return 成功或者失败
	 */
	private static boolean execWithSID(String command) {
		Runtime runtime;
		Process process;
		boolean isSuccess = false;
		SHLog.d("apk install execWithSID   ");
		try {
			runtime = Runtime.getRuntime();
			process = runtime.exec(command);
			isSuccess = waitForProcess(process);
		} catch (IOException e) {
			SHLog.d("apk install execWithSID  error  ");
			e.printStackTrace();
		}

		return isSuccess;
	}

	/**
	 * 以参数数组执行命令并等待其结束
	 * 
	 * @param command
	 * @return 成功或者失败
	 */
	private static boolean execWithSID(String[] command) {
		boolean isSuccess = false;
		SHLog.d("apk install execWithSID   ");
		try {
			// Each argument is its own array element, so a path containing spaces stays one
			// argument. An IOException, such as the program not being found, leaves false.
			Process process = Runtime.getRuntime().exec(command);
			isSuccess = waitForProcess(process);
		} catch (IOException e) {
			SHLog.d("apk install execWithSID  error  ");
			e.printStackTrace();
		}
		return isSuccess;
	}

	public static boolean startApk(String packageName, String activityName) {
		// am start -n takes a component name as package/activity-class, for example
		// "com.a.b/com.a.b.Main".
		String[] command = { "am", "start", "-n",
				packageName + "/" + activityName };

		return execWithSID(command);
	}

	private static boolean waitForProcess(Process process) {
		boolean isSuccess = false;
		try {
			// Blocks the calling thread until the child exits. Exit code 0 gives true, and any
			// other code or an interrupt gives false.
			int returnCode = process.waitFor();
			SHLog.d("apk install waitForProcess returnCode:  " + returnCode);
			switch (returnCode) {
			case 0:
				isSuccess = true;
				break;
			}
		} catch (InterruptedException e) {
			SHLog.d("apk install waitForProcess error ");
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * 检测apk对应的应用是否已经安装
	 * 
	 * @param path
	 *            apk路径
	 * @param context
	 *            上下文
	 * @return INSTALLED、UNINSTALLED、INSTALLED_UPDATE，无法解析时为-1
	 */
	private static int INSTALLED = 0;// 跳过安装
	private static int UNINSTALLED = 1;// 直接安装
	private static int INSTALLED_UPDATE = 2;// 更新安装

	public static int isInstalled(Context context, String path) {
		// -1 means a null path or an archive that cannot be parsed, and it matches none of the
		// three constants.
		int installState = -1;
		if (path != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(path,
					PackageManager.GET_ACTIVITIES);

			if (info != null) {
				String packageName = info.packageName;
				int versionCode = info.versionCode;
				installState = checkVersion(pm, packageName, versionCode);
				return installState;
			}
		}
		return installState;
	}

	/**
	 * 与已安装应用的版本号比较
	 * 
	 * @param pm
	 * @param packageName
	 * @param versionCode
	 * @return INSTALLED、UNINSTALLED或INSTALLED_UPDATE
	 */
	public static int checkVersion(PackageManager pm, String packageName,
			int versionCode) {
		SHLog.d("apk install checkVersion packageName:  " + packageName
				+ "versionCode: " + versionCode);
		// GET_UNINSTALLED_PACKAGES also lists packages that were removed but still have data kept.
		List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		for (PackageInfo pi : packageInfos) {
			String pi_packageName = pi.packageName;
			int pi_versionCode = pi.versionCode;

			// Packages match by suffix, and the first matching entry decides the result. An
			// archive code equal to the installed one gives INSTALLED, and a higher archive code
			// gives INSTALLED_UPDATE. A lower archive code returns nothing and the loop continues:
			// archive 5 against installed 7, with no other match, ends in UNINSTALLED.
			if (packageName.endsWith(pi_packageName)) {
				if (versionCode == pi_versionCode) {
					return INSTALLED;
				} else if (versionCode > pi_versionCode) {
					return INSTALLED_UPDATE;
				}
			}
		}
		return UNINSTALLED;

	}

	/**
	 * The file is deleted only if chmod exits with 0 and the path names an existing regular file,
	 * and the final log records whether it still exists.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);

		if (chmodToApk(path)) {
			if (file.isFile() && file.exists()) {
				file.delete();
			}

		}

		Log.d("dddd", " file.exists()  file.exists()  " + file.exists());

	}

	// 调用chmod命令修改权限后安装缓存目录中的Apk文件
	public static void update(Context cxt) {
		try {

			// Makes the cached smarthome.apk world-readable and then hands it to the system
			// installer through an ACTION_VIEW intent. The chmod process is started but never
			// waited on. NEW_TASK is needed when the context is not an Activity.
			String command = "chmod 755 "
					+ new File(cxt.getCacheDir(), "smarthome.apk")
							.getAbsolutePath();
			Log.i("dev", "command = " + command);
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(
					Uri.fromFile(new File(cxt.getCacheDir(), "smarthome.apk")),
					"application/vnd.android.package-archive");
			cxt.startActivity(intent);
		} catch (IOException e) {
			Log.i("dev", "chmod fail!!!!");
			e.printStackTrace();
		}
	}

	/**
	 * 获取软件版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVerName(Context context) {
		// Returns an empty string when the package lookup fails.
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	public static int getAPPVersionCode(Context ctx, String packagename) {
		// A null name means this app's own package, and 0 is returned when the package is not
		// found.
		if (packagename == null)
			packagename = ctx.getPackageName();
		int currentVersionCode = 0;
		PackageManager packageManager = ctx.getPackageManager();
		try {
			PackageInfo info = packageManager.getPackageInfo(packagename, 0);
			String appVersionName = info.versionName;
			currentVersionCode = info.versionCode;

			Log.d("dddd ", currentVersionCode + "   " + appVersionName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}

}
