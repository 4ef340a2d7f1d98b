/*
 * Collects a Wi-Fi name and password on a landscape, full-screen form and starts pairing a new
 * device on that network. onCreate fills the SSID from the current connection and the password
 * from the "setting" preferences. A config click checks both fields, saves the password, shows a
 * spinning wait layout and sets a three-minute timeout on mHandler. Cameras pass through
 * startListen and mServerEventObserver, whose success event cancels the timeout, registers the
 * reported cameras and opens the camera list. The timeout message closes the screen, and onDestroy
 * unregisters the receiver and stops any active listening.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draralia.ZEventCode;
import com.sdk.service.EvdavelServiceI;
import com.sdk.service.impl.EvdavelServiceImpl;
import com.obbetia.aidl.Device;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.utils.DeviceUtils.SMART_BROADCAST;
import com.smarthome.tools.PixelFormat;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that sends the Wi-Fi name and password to a new device. Cameras are configured through
 * the Evdavel smart link service; every other type goes through MyApplication.mService.startConfig.
 */
public class SmartLinkActivity extends Activity implements View.OnClickListener {

	private WifiManager wifiMgr;
	/**
	 * SSID of the current connection with its quotes removed; stays null without Wi-Fi, which
	 * leaves the SSID field and saved password empty.
	 */
	private String wifiId;
	private EditText mWifissid;
	private EditText mPassword;
	/**
	 * Writes the last non-empty password under the "password" key so the next onCreate can prefill
	 * it.
	 */
	private SharedPreferences.Editor mEditor;
	/**
	 * Read from the "configtype" extra and compared with TARGET_TYPE names to pick the label and
	 * the pairing path; null when the extra is absent.
	 */
	String configtype = "";
	String deviceName = "";
	private LinearLayout mWaitLayout;
	private static final int HANDLER_TIME_OUT = 0;
	/**
	 * 3 * 60 * 1000 = 180000 ms, the delay before HANDLER_TIME_OUT finishes the screen.
	 */
	private static final int TIME_OUT = 3 * 60 * 1000;

	private Animation waitAnim;
	private LinearInterpolator lin;
	private ImageView imageView;
	private LinearLayout mLinearLayout_no_wifi;
	private LinearLayout mLinearLayout_has_wifi;
	private Button change_wifi_button;
	private Button config;
	private TextView mTypeText;

	GridView gridview;
	private SharedPreferences mPreferences;
	private View view;

	private String password;
	private String ssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 横屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView below, because Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		
		setContentView(R.layout.smartlink);
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMART_BROADCAST.SMART_BROADCAST_CONFIGURE_STATUS);
		filter.addAction(SMART_BROADCAST.SMART_BROADCAST_DISCOVERED_DEVICELIST);
		filter.addAction(SMART_BROADCAST.SMART_BROADCAST_CONNECTED_STATUS);
		filter.addAction(SMART_BROADCAST.SMART_BROADCAST_DEVICELIST_CHANGED);
		filter.addAction(SMART_BROADCAST.SMART_BROADCAST_DEVICESTATUS_CHANGED);
		// Registered here and unregistered in onDestroy, so each screen instance holds exactly one
		// registration.
		this.registerReceiver(mBroadcastReceiver, filter);

		wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		Intent intent = this.getIntent();
		configtype = intent.getStringExtra("configtype");
		deviceName = intent.getStringExtra("devicename");

		config = (Button) findViewById(R.id.config);
		mTypeText = (TextView) findViewById(R.id.device_type);
		mWifissid = (EditText) findViewById(R.id.wifi_ssid);
		mPassword = (EditText) findViewById(R.id.wifi_password);

		imageView = (ImageView) findViewById(R.id.animtion);
		mWaitLayout = (LinearLayout) findViewById(R.id.wait_linearlayout);
		waitAnim = AnimationUtils.loadAnimation(this, R.anim.rename_loading);
		lin = new LinearInterpolator();

		mLinearLayout_no_wifi = (LinearLayout) findViewById(R.id.linearlayout_no_wifi);
		mLinearLayout_has_wifi = (LinearLayout) findViewById(R.id.linearlayout_has_wifi);
		change_wifi_button = (Button) findViewById(R.id.change_wifi_button);
		change_wifi_button.setOnClickListener(this);
		if (Utils.isWifiConn(wifiMgr)) {
			mLinearLayout_has_wifi.setVisibility(View.VISIBLE);
			WifiInfo info = wifiMgr.getConnectionInfo();
			wifiId = info != null ? info.getSSID() : null;
			// Android reports the SSID wrapped in double quotes, so dropping the first and last
			// character turns "\"HomeNet\"" into HomeNet.
			wifiId = wifiId.substring(1, wifiId.length() - 1);
		} else {
			mLinearLayout_has_wifi.setVisibility(View.GONE);
			mLinearLayout_no_wifi.setVisibility(View.VISIBLE);
			// On versions below 5 the button is relabelled, and onClick then opens HomeActivity
			// instead of the system network settings.
			if (Utils.getCoocaaVersion() < 5) {
				change_wifi_button.setText(R.string.wifi_know);
			}
		}
		if (wifiId != null) {
			mWifissid.setText(wifiId);
			password = mPreferences.getString("password", "");
			if (password != null && !"".equals(password)) {
				mPassword.setText(password);
			}
		}	
		config.setOnClickListener(this);

		// Only the four listed types set the label; any other value, including null, keeps the
		// layout's default text.
		checkType(configtype);
	}

	/**
	 * equals is called on the constant's name, so a null configtype simply matches no branch.
	 */
	private void checkType(String configtype) {

		if (TARGET_TYPE.AIRPURIFIER.getName().equals(configtype)) {
			mTypeText.setText(R.string.air_cleaner_detail);
		} else if (TARGET_TYPE.AIRCONDITIONER.getName().equals(configtype)) {
			mTypeText.setText(R.string.aircondition_detail);
		} else if (TARGET_TYPE.LIGHT.getName().equals(configtype)) {
			mTypeText.setText(R.string.light_detail);
		} else if (TARGET_TYPE.CAMERA.getName().equals(configtype)) {
			mTypeText.setText(R.string.camera_detail);
		}

	}

	/**
	 * Acts only when the wait layout is hidden, so the second call from startListen after onClick
	 * does not restart the animation.
	 */
	private void showAnimation() {
		if (mWaitLayout.getVisibility() == View.GONE) {
			mWaitLayout.setVisibility(View.VISIBLE);
			if (waitAnim != null && imageView != null) {
				waitAnim.reset();
				waitAnim.setInterpolator(lin);
				imageView.startAnimation(waitAnim);
			}
		}
	}

	/**
	 * Counterpart of showAnimation; hides the layout only when it is visible, so repeated calls
	 * are harmless.
	 */
	private void dismissAnimation() {
		if (mWaitLayout.getVisibility() == View.VISIBLE) {
			if (waitAnim != null && imageView != null) {
				waitAnim.cancel();
			}
			mWaitLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Guards startListen so the observer is added once per session; stopListen and the failure
	 * event clear it, and onDestroy reads it to decide whether to stop.
	 */
	public boolean mIsStartListen = false;
	
	public void startListen(String wifiSSID, String wifiPWD, int language,
			int time_out) {
		if (!mIsStartListen) {
			EvdavelServiceI zserver = EvdavelServiceImpl.getInstance();
			zserver.addObserver(mServerEventObserver);
			zserver.startSmartLink(wifiSSID, wifiPWD, language, 100000);
			mIsStartListen = true;
			toast(R.string.begin_config, false);
			showAnimation();
		}
	}

	public void stopListen() {
		EvdavelServiceI zserver = EvdavelServiceImpl.getInstance();
		zserver.stopSmartLink();
		zserver.removeObserver(mServerEventObserver);
		mIsStartListen = false;

	}

	/**
	 * Expects {"devices":[{"device_id":...,"ip":...}]}; each entry becomes an online camera named
	 * with camera_detail and goes to the service only when it is bound. A missing key throws
	 * JSONException, which ends the loop but keeps the devices already added.
	 */
	private void parseLanDeviceInfo(String jsonStr) {
		try {
			JSONArray jsonArray = new JSONObject(jsonStr)
					.getJSONArray("devices");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject entry = jsonArray.getJSONObject(i);
				Device device = new Device();
				device.setDeviceType(TARGET_TYPE.CAMERA.getName());
				device.setDeviceUID(entry.getString("device_id"));
				device.setDeviceIP(entry.getString("ip"));
				device.setStatusOnline(true);
				device.setDeviceName(getResources().getString(R.string.camera_detail));
				if(MyApplication.isbindService()) {
					try {
						MyApplication.mService.addDeviceToList(device);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The success case removes the timeout first so the screen is not finished after the camera
	 * list in the other package has opened.
	 */
	EvdavelServiceImpl.OnServerObserver mServerEventObserver = new EvdavelServiceImpl.OnServerObserver() {

		@Override
		public void onServerEvent(ZEventCode code, String content) {
			switch (code) {
			case Z_EZ_LINK_LISTEN_OK: {
				mHandler.removeMessages(HANDLER_TIME_OUT);
				dismissAnimation();
				parseLanDeviceInfo(content);
				Intent mIntent = new Intent();
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName comp = new ComponentName(
						"com.obbetia.skyworthcamera",
						"com.obbetia.skyworthcamera.CameraListActivity");
				mIntent.setComponent(comp);
				startActivity(mIntent);

			}
				break;

			// Clearing mIsStartListen lets a later config click call startSmartLink again.
			case Z_EZ_LINK_LISTEN_FAILED: {
				dismissAnimation();
				toast(R.string.config_fail, true);
				SHLog.d("smartlinkActivity     camera  is not ok     ");
				mIsStartListen = false;
			}
			}
		}
	};

	/**
	 * Each action is only logged; no field or view changes here.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			intent.getExtras();
			SHLog.d("smartlinkActivity   action    " + action);
			Log.d("dddd", "  smartlinkActivity   action " + action);
			if (action.equals(SMART_BROADCAST.SMART_BROADCAST_CONFIGURE_STATUS)) {

				Log.d("dddd", "  1111111");

			} else if (action.equals(SMART_BROADCAST.SMART_BROADCAST_DISCOVERED_DEVICELIST)) {

				Log.d("dddd", "  2222222");

			} else if (action.equals(SMART_BROADCAST.SMART_BROADCAST_DEVICELIST_CHANGED)) {

				Log.d("dddd", "  3333333");

			} else if (action.equals(SMART_BROADCAST.SMART_BROADCAST_DEVICESTATUS_CHANGED)) {

				Log.d("dddd", "  4444444");

			} else if (action.equals(SMART_BROADCAST.SMART_BROADCAST_CONNECTED_STATUS)) {

				Log.d("dddd", "  5555555");

			} else if (action.equals(SMART_BROADCAST.SMART_BROADCAST_TRANSMIT_RECEIVE_DATA)) {

				Log.d("dddd", "  666666");
			}

		}
	};

	/**
	 * Builds a custom long toast from link_toast, placed 270 dp above the bottom; isShow decides
	 * whether the icon appears. The shared view field is replaced on every call.
	 */
	private void toast(int id, boolean isShow) {
		String message = getResources().getString(id);
		view = LayoutInflater.from(this).inflate(R.layout.link_toast, null);
		ImageView linkIcon = (ImageView) view.findViewById(R.id.linkicon);
		TextView link_message = (TextView) view.findViewById(R.id.link_message);
		if (isShow) {
			linkIcon.setVisibility(View.VISIBLE);
		} else {
			linkIcon.setVisibility(View.GONE);
		}
		link_message.setText(message);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.BOTTOM, 0, PixelFormat.formatDipToPx(this, 270));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Stops smart link only if it is still listening, so the observer does not outlive the
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mBroadcastReceiver);
		if (mIsStartListen)
			stopListen();
	}

	/**
	 * Compares only the language part of the locale, so zh_CN and zh_TW both give true.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.config:
			
			// An empty SSID or password shows a prompt and breaks out before the animation or
			// timeout starts.
			if(mWifissid.getText()!=null&&!"".equals(mWifissid.getText().toString())){    
				ssid = mWifissid.getText().toString();
			}else{
				Toast.makeText(this, getResources().getString(R.string.input_ssid_name), Toast.LENGTH_LONG).show();
				break;
			}
			if (mPassword.getText() != null && !"".equals(mPassword.getText().toString())) {
				password = mPassword.getText().toString();
				mEditor.putString("password", password);
				mEditor.commit();	
			} else {
				Toast.makeText(this, getResources().getString(R.string.input_password_name), Toast.LENGTH_LONG).show();
				break;
			}
			// Removing the pending message first means a repeat click restarts the three-minute
			// window rather than queueing a second timeout.
			showAnimation();
			mHandler.removeMessages(HANDLER_TIME_OUT);
			mHandler.sendEmptyMessageDelayed(HANDLER_TIME_OUT,
					TIME_OUT);
			
			try {
				if (TARGET_TYPE.CAMERA.getName().equals(configtype)) {
					// Language code 1 for Chinese and 2 otherwise, so a zh_CN locale sends 1 and
					// en_US sends 2.
					int language = 2;
					if (isZh()) {
						language = 1;
					} 					
					startListen(ssid,
							password, language, 100000);
					
				} else {
					// Both extras must be present; if either is null nothing is sent, although the
					// animation and timeout are already running.
					if (configtype != null && deviceName != null) {
						toast(R.string.begin_config, false);
						MyApplication.mService.startConfig(ssid, password,
								configtype, deviceName);
						Log.d("dddd", "  ssid   " + ssid
								+ "  configtype  " + configtype
								+ "  deviceName   " + deviceName);
					}}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;

		case R.id.change_wifi_button:
			if(Utils.getCoocaaVersion()<5){  
				Intent addIntent = new Intent(this, HomeActivity.class);
				startActivity(addIntent);
			}else{
				Intent intent = new Intent("android.settings.NETWORK_OPERATOR_SETTINGS");
				startActivity(intent);
			}
			
			break;
		}
	}

	/**
	 * Created on the main thread, so the timeout runs there and can touch views; it shows the
	 * timeout toast, hides the wait layout and finishes the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TIME_OUT:
				toast(R.string.connect_time_out, true);
				dismissAnimation();
				finish();
				break;

			default:
				break;
			}
		}

	};

}
