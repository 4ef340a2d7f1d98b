/*
 * Runs an SCLibrary simple-config provisioning pass. StartConfig copies tuning values from shared
 * preferences into SCLibrary statics, passes SSID, BSSID and password to the library and starts
 * it, then a background thread broadcasts discovery packets for up to five seconds. Results arrive
 * as Message codes on MsgHandler, which the library holds as TreadMsgHandler: code 0 gathers
 * connected stations and reports success, while -1 and TIMEOUT stop the library and report
 * failure. A 30-second CountDownTimer posts TIMEOUT unless a result path cancels it. Credentials
 * live in SCCtlOps statics shared by all instances.
 */
package com.obbetia.config.protocol.simpleconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.realtek.simpleconfiglib.SCLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartLinkAPI {
	private static final String TAG = "API";
	private boolean DiscovEnable = true;
	private SCLibrary SCLib = new SCLibrary();
	WifiInfoCallback linkback ;
	/**
	 * Used as a Message what code, not a duration.
	 */
	protected static final int TIMEOUT = 1000;
	TimeCount time;

	Context cxt;

	public SmartLinkAPI(Context cxt,WifiInfoCallback linkback) {
		this.cxt = cxt;
		this.linkback = linkback;
		SCLib.rtk_sc_init();
		// The no-argument Handler binds to the constructing thread's Looper, so the object must be
		// created on a thread that has one.
		SCLib.TreadMsgHandler = new MsgHandler();
		time = new TimeCount(30 * 1000, 1000);//30s
	}

	public void StartConfig(String ssid, String bSsid,String psd) {
		// The timer starts before the SSID and password checks, so an early return still ends in
		// TIMEOUT and onWifiConfigedFail after 30 seconds.
		time.start();
		SCCtlOps.ConnectedSSID = ssid;
		SCCtlOps.ConnectedBSSID = bSsid;
		SCCtlOps.ConnectedPasswd = psd;
		
		SharedPreferences settings = cxt.getSharedPreferences("com.realtek.simpleconfig_preferences", 0); 
		{
			Log.d(TAG, "begin to config");
			String setVal = settings.getString("config_max_time", "120000");
			// Each stored value goes through Integer.parseInt, so a non-numeric preference throws
			// NumberFormatException out of StartConfig.
			if ((setVal != null) && (setVal.length() > 0))
				SCLibrary.TotalConfigTimeMs = Integer.parseInt(setVal);

			setVal = settings.getString("old_mode_config_time", "120000");
			if ((setVal != null) && (setVal.length() > 0))
				SCLibrary.OldModeConfigTimeMs = Integer.parseInt(setVal);

			// The byte cast keeps only the low 8 bits: a stored 300 becomes 44, and 200 becomes
			// -56.
			setVal = settings.getString("profile_rounds_val", "1");
			if ((setVal != null) && (setVal.length() > 0))
				SCLibrary.ProfileSendRounds = (byte) Integer.parseInt(setVal);

			setVal = settings.getString("profile_inteval_val", "400");
			if ((setVal != null) && (setVal.length() > 0))
				SCLibrary.ProfileSendTimeIntervalMs = Integer.parseInt(setVal);

			setVal = settings.getString("packet_inteval_val", "0");
			if ((setVal != null) && (setVal.length() > 0))
				SCLibrary.PacketSendTimeIntervalMs = Integer.parseInt(setVal);
			
			// Read after the packet interval preference, so on this model it replaces whatever was
			// stored.
			if (Build.MANUFACTURER.equalsIgnoreCase("Samsung") && 
					Build.MODEL.equalsIgnoreCase("G9008")) {
				SCLibrary.PacketSendTimeIntervalMs = 10;
			}

			setVal = settings.getString("packet_counts_val", "1");
			if ((setVal != null) && (setVal.length() > 0))
				SCLibrary.EachPacketSendCounts = (byte) Integer.parseInt(setVal);

			if (SCCtlOps.ConnectedSSID == null)
			{
				Log.e(TAG, "Please select a Wi-Fi Network First");
			}
			else
			{
				// Stopping and resetting first clears any earlier run before the new parameters
				// are applied.
				SCLib.rtk_sc_stop();
				SCLib.rtk_sc_reset();
				SCLib.rtk_sc_set_default_pin("57289961");
				SCLib.rtk_sc_set_pin(null);
				SCLib.rtk_sc_set_ssid(SCCtlOps.ConnectedSSID);
				SCLib.rtk_sc_set_bssid(SCCtlOps.ConnectedBSSID);

				// IsOpenNetwork is not set here; an open network sends an empty password,
				// otherwise a null password returns before rtk_sc_start.
				if (!SCCtlOps.IsOpenNetwork)
				{
					if (SCCtlOps.ConnectedPasswd == null)
					{
						Log.e(TAG, "Please Enter Password");	
						return;
					}
					SCLib.rtk_sc_set_password(SCCtlOps.ConnectedPasswd);
				}
				else SCLib.rtk_sc_set_password("");

				SCLib.rtk_sc_start();			
				StartConfigPopUp();
			}
		}		
	}
	private void StartConfigPopUp()
	{
		new Thread(new Runnable() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				byte[] DiscovCmdBuf;
				long startTime, endTime;

				// The packet is built once from the default PIN and resent back to back until 5000
				// ms pass or DiscovEnable is false.
				DiscovCmdBuf = SCCtlOps.rtk_sc_gen_discover_packet(SCLib
						.rtk_sc_get_default_pin());
				startTime = System.currentTimeMillis();
				endTime = System.currentTimeMillis();
				while (DiscovEnable && (endTime - startTime < 5000)) {
					SCLib.rtk_sc_send_discover_packet(DiscovCmdBuf,
							"255.255.255.255");
					endTime = System.currentTimeMillis();
				}

				Log.i(TAG, "Discover Time Elapsed: "
						+ (endTime - startTime) + "ms");

				Message msg = Message.obtain();
				msg.obj = null;
				msg.what = -2;  // last discover flag

				SCLib.TreadMsgHandler.sendMessage(msg);
			}
		}).start();
	}
	public void ShowResultPopUp() {
		List<HashMap<String, Object>> InfoList = new ArrayList<HashMap<String,Object>>();
		List<String> MacList = new ArrayList<String>();
		String ConnectedStaName = "";

		MacList.clear();

		// Zero stations reports failure without passing MacList on.
		int num = SCLib.rtk_sc_get_connected_sta_num();
		if(num == 0)
		{
			MacList.add("None");
			if(time!=null){
				time.cancel();
			}
			linkback.onWifiConfigedFail();
		}
		else
		{
			SCLib.rtk_sc_get_connected_sta_info(InfoList);

			// InfoList must hold at least num entries or get(i) throws; a null Name falls back to
			// the MAC without colons in upper case, e.g. aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF.
			for (int i = 0; i < num; i++) {
				if(InfoList.get(i).get("Name") == null)
					ConnectedStaName = ((String) InfoList.get(i).get("MAC")).replaceAll(":", "").toUpperCase();
				else		
					ConnectedStaName = (String) InfoList.get(i).get("Name");
				MacList.add(ConnectedStaName);
			}
			// Cancelling stops the timer from later posting TIMEOUT and reporting failure after
			// this success.
			if(time!=null){
				time.cancel();
			}
			linkback.onWifiConfigedSuccess(MacList);
		}
	}




	@SuppressLint("HandlerLeak") private class MsgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			// Codes not listed, including the -2 posted after discovery, fall through with no
			// action.
			switch (msg.what)
			{
			case -1:
				Logger.i("~CfgSuccessACK");
				SCLib.rtk_sc_stop();
				linkback.onWifiConfigedFail();
				if(time!=null){
					time.cancel();
				}
				break;
			case 0:
				ShowResultPopUp();
				break;
			case 5:
				Log.d(TAG, "CFGTimeSendBack Config time elapsed: " + msg.obj + "ms");
				break;
			case TIMEOUT:
				Log.d(TAG, "Config time elapsed: " + msg.obj + "ms");
				SCLib.rtk_sc_stop();
				linkback.onWifiConfigedFail();
				break;
			}
		}
	}
	/*计时类*/
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture,long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			// Posted to the library's handler, so the timeout is processed on that handler's
			// thread like other results.
			Message msg = Message.obtain();
			msg.obj = null;
			msg.what = TIMEOUT;
			SCLib.TreadMsgHandler.sendMessage(msg);
		}
		@Override
		public void onTick(long millisUntilFinished){

		}
	}
}
