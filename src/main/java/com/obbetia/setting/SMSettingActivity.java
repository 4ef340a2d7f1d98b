/*
 * Runs the about and settings screen, whose three buttons check for an update, open an about page
 * through an implicit intent, and open the feedback form. Checking starts an HTTP GET on a new
 * thread. It reads ret and the first element of data from the JSON reply and compares the server's
 * versioncode with the installed one. A newer server version opens SMUpdateActivity with the
 * release notes, version name and APK URL, and otherwise SMUpdateStatusActivity opens with status
 * 3. UPDATE_SERVERAPK names the cached APK file that the other update screens write and delete.
 */
package com.obbetia.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.InstallUtils;
import com.smarthome.tools.SHToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSettingActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {
	/**
	 * This is the fixed endpoint that getUpdateInfoFromHTTP queries; all its query values are
	 * literals, so every request sends the same parameters.
	 */
	public static final String SERVER_APK_VERSION_URL = "http://api.example/NewSmartHome/Public/SmartHome/?service=SmartHome.getAppUpdateInfoApi&mac=123&appId=2&plat=1&versionCode=3&other=1";
	/**
	 * This is the file name under the app cache directory; SMUpdateStatusActivity downloads the
	 * APK there and SMUpdateActivity deletes it.
	 */
	public static final String UPDATE_SERVERAPK = "smarthome.apk";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置横屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		mSF = new SHFocusFrame(SMSettingActivity.this, 80,
				(int) getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) -getResources().getDimension(R.dimen.DIMEN_48PX),
				(int) -getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);

		floatLayout = (FrameLayout) findViewById(R.id.float_ui_setting);
		checkUpdatebn = (Button) findViewById(R.id.check_update);
		platformabstractbn = (Button) findViewById(R.id.platform_abstract);
		feedbackbn = (Button) findViewById(R.id.feedback);
		bar = (ProgressBar) findViewById(R.id.check_loading_bar);
		bar.setVisibility(View.GONE);
		titletv = (TextView) findViewById(R.id.about_title);
		// The title shows the about_title string, then the installed version name on a second
		// line.
		titletv.setText(getResources().getString(R.string.about_title)+"\n"+ InstallUtils.getVerName(this));
		floatLayout.addView(mSF);
		// The frame's start position is set after layout, so checkUpdatebn already has its
		// on-screen bounds.
		checkUpdatebn.post(new Runnable() {

			@Override
			public void run() {
				mSF.initStartPosition(checkUpdatebn);
			}
		});

		checkUpdatebn.setOnClickListener(this);
		platformabstractbn.setOnClickListener(this);
		feedbackbn.setOnClickListener(this);
		checkUpdatebn.setOnFocusChangeListener(this);
		platformabstractbn.setOnFocusChangeListener(this);
		feedbackbn.setOnFocusChangeListener(this);
	}

	private SHFocusFrame mSF;
	private FrameLayout floatLayout;
	private Button checkUpdatebn;
	private Button platformabstractbn;
	private Button feedbackbn;
	ProgressBar bar ;
	private TextView titletv ;
	private int server_version =0;
	private String current_versionName= "";
	private String message = "";
	/**
	 * This is static, so the last APK URL read from the server persists across instances of this
	 * activity.
	 */
	private static String serappurl=null;
	@Override
	public void onClick(View v) {
		if (v.getId() == checkUpdatebn.getId()) {
			bar.setVisibility(View.VISIBLE);
			// The bar shown here is hidden in the ret == 200 branch of the response, or when the
			// request fails.
			getUpdateInfoFromHTTP();
		} else if (v.getId() == platformabstractbn.getId()) {
			bar.setVisibility(View.GONE);
			// The target is resolved by action string, so some installed activity must declare
			// "com.smarthome.webviewshow", or startActivityForResult throws
			// ActivityNotFoundException.
			Intent mIntent = new Intent(
					"com.smarthome.webviewshow");

			Bundle mBundle = new Bundle();
			mBundle.putString(
					"url", "http://api.example/NewSmartHome/Html/SmartHome/tvabout/tvabout.php");
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 0);
		} else if (v.getId() == feedbackbn.getId()) {
			bar.setVisibility(View.GONE);
			Intent intent = new Intent(SMSettingActivity.this,
					FeedbackSMUpdateActivity.class);
			startActivity(intent);
		}
	}

	public void getUpdateInfoFromHTTP(){
		// The request is sent from a new worker thread, and its results arrive in the
		// RequestCallBack methods below.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.GET, SERVER_APK_VERSION_URL, new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.d("ddddd", "   json  "+responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// If ret is missing or is not a number, getInt throws JSONException,
							// which leads to the catch below, where the bar is left as it was.
							int ret = obj.getInt("ret");
							JSONObject s_obj;
							if(ret == 200){
								JSONArray array = obj.getJSONArray("data");
								// Only the first entry of data is used, and an empty array throws
								// JSONException here.
								s_obj = array.getJSONObject(0);
								server_version = s_obj.getInt("versioncode");
								current_versionName = s_obj.getString("currentversion");
								serappurl = s_obj.getString("appurl");
								message = s_obj.getString("content");
								

								// 更新说明中以 # 分隔各行
								if(message!=null){
									// Lines in the release notes are separated by '#', so "Fix
									// A#Fix B" becomes two lines in the update screen.
									message=message.replaceAll("#", "\n");
								}
								int versionCode = com.smarthome.tools.InstallUtils.getAPPVersionCode(
										SMSettingActivity.this, null);
								// For example, an installed version code of 3 and a server version
								// of 4 open the update screen, while a server version of 3 or
								// lower opens the status screen with code 3.
								if (versionCode < server_version) {
									// isShown is false when the bar or any ancestor is not
									// visible, so the bar is hidden only if it is currently
									// displayed.
									if (bar.isShown()) {
										bar.setVisibility(View.GONE);
									}
									Intent intent = new Intent(
											SMSettingActivity.this,
											SMUpdateActivity.class);
									intent.putExtra("message", message);
									intent.putExtra("update_versionname",current_versionName);
									intent.putExtra("update_url", serappurl);
									SMSettingActivity.this.startActivity(intent);
								} else {
									if (bar.isShown()) {
										bar.setVisibility(View.GONE);
									}
									Intent intent = new Intent(
											SMSettingActivity.this,
											SMUpdateStatusActivity.class);
									// Status 3 makes SMUpdateStatusActivity show its update_finish
									// message in Update_SuccessFragment.
									intent.putExtra("update_status", 3);
									SMSettingActivity.this.startActivity(intent);
								}

							}else if(ret/100 == 4){
							}else if(ret/100 == 5){
							}

						}catch (JSONException e){
							Log.d("ddddd", "   JSONException  ");
							e.printStackTrace();
						}
					

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A transport failure hides the bar and shows a toast with the
						// connect_time_out string.
						bar.setVisibility(View.GONE);
						SHToastUtils.showShort(SMSettingActivity.this, getString(R.string.connect_time_out));
					}
				});
			}
		}).start();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		mSF.changeFocusPos(v);
	}

}
