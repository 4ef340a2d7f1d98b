/*
 * Binds the app process, at start-up, to the SMART_SERVICE action within its own package and
 * publishes the result through static fields. On connect it stores the ISmart proxy in mService,
 * raises the flag read by isbindService and isbindinterface, and broadcasts loaddevicelist with
 * ready=true. On disconnect both the proxy and the flag are reset.
 */
package com.obbetia.smarthome_tv;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;

import com.obbetia.aidl.ISmart;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	
	public static List<Drawable> list_drawable = new ArrayList<Drawable>();
	
	private static MyApplication instance;
	
	public static ISmart mService;
	/**
	 * Set after mService is assigned and cleared along with it, so callers test this before using
	 * mService.
	 */
	private static boolean iBindOk = false;
	public static boolean isStart = false;
	public static boolean checkUpdate = false;
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.v("TAG", "connect service");
			mService = ISmart.Stub.asInterface(service);
			
			iBindOk = true;
			Intent i = new Intent();
			i.putExtra("ready", true);
			i.setAction("loaddevicelist");
			MyApplication.this.sendBroadcast(i);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Log.v("TAG", "disconnect service");
			
			mService = null;
			iBindOk = false;
		}
	};
	
	public static MyApplication getInstance(){
		return instance;
	}
	public static boolean isbindService(){
		return iBindOk;
	}
	public static boolean isbindinterface() {
		return iBindOk;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Intent intent = new Intent("com.obbetia.service.SMART_SERVICE");
		// Setting the package makes the intent explicit to this app's own service, which
		// bindService needs for action-based intents on recent Android releases.
		intent.setPackage(getBaseContext().getPackageName());
		bindService(intent, mConnection, BIND_AUTO_CREATE);
	}
}
