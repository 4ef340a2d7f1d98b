/*
 * Reacts to connectivity broadcasts by checking the update server once per process for the apps it
 * lists. When the network is up and MyApplication.isStart is still false, it sets the flag and
 * fetches the list with xUtils HttpUtils from a new thread. Each listed package then takes one of
 * three paths. A forced, newer package is sent to a service in this app through the
 * selince.update.action intent, with its URL as the path extra. An installed, current package is
 * cleared in the "setting" preferences. Any other package has its URL and version code stored
 * there.
 */
package com.lidroid.xutils.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obbetia.smarthome_tv.MyApplication;
import com.smarthome.tools.InstallUtils;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootReceiver extends BroadcastReceiver {

	private Context mContext;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * One intent is reused for every forced update in a response; only the path extra differs
	 * between starts.
	 */
	private Intent upgradeIntent = new Intent();

	private String url = "http://updates.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&other=all&check=md5";

	@Override
	public void onReceive(final Context context, Intent intent) {
		mContext = context;
		// Preferences and editor are fetched again on every broadcast, and the callback below
		// writes through these fields.
		mPreferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())
				&& InstallUtils.isNetworkConnected(context)) {
			// The flag is set before the request and never cleared here, so only the first
			// connected broadcast in a process runs a check, even when that request fails.
			if (!MyApplication.isStart) {
				MyApplication.isStart = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.GET, url,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {
									}

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
									}

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										// 解析返回的json对象。
										try {
											JSONObject response = new JSONObject(
													responseInfo.result);
											int statusCode = response
													.getInt("ret");
											// Any ret other than 200, or an empty data array,
											// leaves preferences untouched.
											if (statusCode == 200) {
												JSONArray array = response
														.getJSONArray("data");
												if (array != null
														&& array.length() > 0) {
													for (int i = 0; i < array
															.length(); i++) {
														JSONObject s_obj = array
																.getJSONObject(i);																						
														String packagename = s_obj
																.getString("package");
														String path = s_obj
																.getString("appurl");
														int update = s_obj
																.getInt("forceupdate");
														int version = s_obj
																.getInt("versioncode");
														// Worked case: forceupdate 1, server versioncode 12
														// and installed version 10 start the service with
														// appurl as the path.
														if (update == 1
																&& version > InstallUtils
																		.getAPPVersionCode(
																				mContext,
																				packagename)) {
															upgradeIntent.setAction("selince.update.action");
															upgradeIntent.setPackage(mContext.getPackageName());
															upgradeIntent.putExtra(
																	"path",
																	path);
															upgradeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															upgradeIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
															mContext.startService(upgradeIntent);
														} else if (
																version <= InstallUtils
																		.getAPPVersionCode(
																				mContext,
																				packagename) 
																				&& Utils.isAvailable(mContext, packagename)) {
															// Reached when the installed version is at least the
															// server's and Utils.isAvailable is true: the URL
															// key packagename is emptied and
															// packagename+"version" set to 0.
															mEditor.putString(
																	packagename,
																	"");
															mEditor.putInt(
																	packagename+"version",
																	0);
															mEditor.commit();
														} else {											
															// Covers every other case, for example forceupdate 0
															// with a newer server version, or a current version
															// for which Utils.isAvailable is false.
															mEditor.putString(
																	packagename,
																	path);
															mEditor.putInt(
																	packagename+"version",
																	version);
															mEditor.commit();
														}
													}
												}
											}
										} catch (JSONException e) {
											// A malformed entry stops the remaining entries too,
											// since the whole loop sits inside this try.
											SHLog.d("   upgradeService    JSONException");
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(
											HttpException error, String msg) {
									}
								});
					}
				}).start();
			}
		}
	}
}
