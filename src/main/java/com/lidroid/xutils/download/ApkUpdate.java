/*
 * Builds and posts a feedback message to the update server, identifying the device by its Wi-Fi
 * MAC address and the app's version code. getMAC reads the address from the Wi-Fi service through
 * the Context given to the constructor. postFeedbackInfo hands a parameter map to
 * SHHttpUtils.doPost, and the listener only logs or prints the outcome. The static constants are
 * shared: UpgradeService, for example, uses UPDATE_SERVERAPK to name its cached download.
 */
package com.lidroid.xutils.download;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.smarthome.tools.InstallUtils;
import com.smarthome.tools.SHHttpUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdate {
	private Context cxt;
	public static final String SERVER_APK_VERSION_URL = "http://updates.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=2&plat=1&versionCode=3&other=1";
	public static final String SERVER_APK_URL = "http://updates.example/NewSmartHome/Public/SmartHome/apkupdate/smarthome.apk";
	public static final String UPDATE_SERVERAPK = "smarthome.apk";
	public static String FEEDBACK_URL="http://updates.example/NewSmartHome/Public/SmartHome/";
	public ApkUpdate(Context cxt) {
		this.cxt = cxt;
	}
	/* 取得MAC地址 */
	public String getMAC() {

		// 获取wifi服务
		WifiManager wifi = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);

		WifiInfo info = wifi.getConnectionInfo();

		// 获取物理地址
		String mac = info.getMacAddress();
		return mac;
	}
	public void postFeedbackInfo(String content) {
		Map<String, String> paramssend = new HashMap<String, String>();
		paramssend.put("service", "SmartHome.saveUserFeedBackInfoApi");
		// Colons are stripped, so an address like aa:bb:cc:dd:ee:ff is sent as aabbccddeeff.
		paramssend.put("mac", getMAC().replace(":", ""));
		paramssend.put("plat", "2");
		paramssend.put("content", content);
		paramssend.put("versionCode", InstallUtils.getAPPVersionCode(cxt, null)+"");
		SHHttpUtils.doPost(FEEDBACK_URL,paramssend,4, new SHHttpUtils.HttpListener() {

			@Override
	        public void onError(int errorCode) {
				
				Log.d("ddddd","   err :  "+errorCode);
				return;
			
			}

			@Override
			public void onFinish(String info) {
				Log.d("ddddd","   post  "+info);	
				try {
					// A reply whose ret is not 200 is ignored without output, and malformed JSON
					// only reaches the logging catch below.
					JSONObject response = new JSONObject(info);
					int statusCode = response.getInt("ret");
					if (statusCode == 200) {
						String result = response.getString("data");
						// Only this exact data string prints success; anything else prints
						// failure, and neither outcome reaches the caller.
						if (result.equals("successsful")) {
							System.out.println("update success");
						} else {
							System.out.println("update failure");
						}
					}
				} catch (JSONException e) {
					Log.d("ddddd","   JSONException  ");					
					e.printStackTrace();
				}	
			}

			@Override
			public void onFinish(InputStream is) {
				// The stream form of the result is only logged and never read.
				Log.d("ddddd","   InputStream ");	
			}
        });	
	}
}
