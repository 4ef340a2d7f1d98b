/*
 * Runs the full-screen TV home screen. On first launch it sets the "first" preference and starts
 * GuideActivity; otherwise it builds the focus frame, the video, service and device modules, and a
 * Wi-Fi hint. Device lists reach the screen two ways: a poll of MyApplication.mService in
 * onResume, retried every two seconds through mHandler until the service is bound, and the
 * devicelist_changed broadcast. Both paths end in checkRefresh, which redraws mDevices only when
 * the list differs from lastlist. Video and service images come back through the Modulesinterface
 * callbacks.
 */
package com.obbetia.smarthome_tv;

import MyViews.BorderViewInterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.data.DeviceData;
import com.obbetia.modules.GuideActivity;
import com.obbetia.modules.ModuleDevices;
import com.obbetia.modules.ModuleServices;
import com.obbetia.modules.ModuleVideos;
import com.obbetia.modules.Modulesinterface;
import com.obbetia.modules.VideosAsyncTask;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.SHToastUtils;
import com.smarthome.tools.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeActivity extends Activity implements BorderViewInterface ,Modulesinterface,ViewTreeObserver.OnScrollChangedListener {

	/**
	 * Public static, so other classes can reach the focus frame as HomeActivity.sf_home; each
	 * onCreate replaces it with a frame tied to the new activity.
	 */
	public static SHFocusFrame sf_home;
	public static HorizontalScrollView hScrollView;
	private ModuleVideos mVideos;
	private ModuleDevices mDevices;
	private ModuleServices mServices;
	public static RelativeLayout rl_home;
	private TextView txtview_info;
	private WifiManager wifiMgr;
	private ImageView imageView1;
	private Receiver receiveBroadCast;
	private FrameLayout fl;
	/**
	 * Holds the last list fetched from the bound service in refreshDevice; it stays null until the
	 * service answers.
	 */
	List<Device> list;
	
	private SharedPreferences mPreferences;

	private SharedPreferences.Editor mEditor;
	/**
	 * This is the only message code mHandler acts on; any other what value is ignored.
	 */
	private static final int REFRESH_DEVICE_MESSAGE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		mPreferences= getSharedPreferences("setting", MODE_PRIVATE);
		mEditor=mPreferences.edit();
		// Defaults to 0 when the key is absent, so a fresh install takes the guide branch; the
		// flag is committed before leaving, so the guide is shown once.
		int first = mPreferences.getInt("first", 0);
		if(first != 1){
			mEditor.putInt("first", 1);
			mEditor.commit();
			Intent intent = new Intent();
			intent.putExtra("ishome", true);
		    intent.setClass(HomeActivity.this,GuideActivity.class);
		    startActivity(intent);
		    finish();
		}
		setContentView(R.layout.activity_home);

		Resources res = this.getResources();
		// Built in code and added on top of frameLayout_home; setBorderView then moves it onto
		// whichever child a module reports.
		sf_home = new SHFocusFrame(this, 
		                           65, 
		                           (int) res.getDimension(R.dimen.DIMEN_9PX), 
		                           (int) res.getDimension(R.dimen.DIMEN_10PX),
		                           -(int) res.getDimension(R.dimen.DIMEN_20PX),
		                           -(int) res.getDimension(R.dimen.DIMEN_20PX));
		sf_home.setImgResource(R.drawable.home_focus_bg);

		fl = (FrameLayout)findViewById(R.id.frameLayout_home);
		fl.addView(sf_home);
		
		rl_home = (RelativeLayout)findViewById(R.id.relativeLayout_home);
		txtview_info = (TextView)findViewById(R.id.textView_info);
		imageView1 = (ImageView)findViewById(R.id.imageView1);
		
		hScrollView = (HorizontalScrollView)findViewById(R.id.HScrollView_home);
		mVideos = (ModuleVideos)findViewById(R.id.LinearLayout_videos);
		mServices = (ModuleServices)findViewById(R.id.LinearLayout_services);
		mDevices = (ModuleDevices)findViewById(R.id.LinearLayout_devices);
		
		wifiMgr = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// Without a Wi-Fi connection the warning image and the please-connect text are shown.
		if(!Utils.isWifiConn(wifiMgr)){
			imageView1.setVisibility(View.VISIBLE);
			txtview_info.setText(R.string.please_connect_wifi);
		}
		
		// Posted so fullScroll runs after the scroll view has been laid out; called directly in
		// onCreate it would have no measured content to scroll.
		hScrollView.post(new Runnable() {
			@Override
			public void run() {
				hScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
			}
		});
		
		// The task gets this activity as its Modulesinterface, through which results can come back
		// to the Update*View methods.
		VideosAsyncTask videosAsyncTask = new VideosAsyncTask(getApplicationContext(), this);
		videosAsyncTask.execute(1000);
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole life
		// of the activity.
		registerBroadCast();
		
		
	}

	@Override
	public void setBorderView(Context context, View child) {
		sf_home.changeFocusPos(child);
		
	}
	
	@Override
	public void onScrollChanged() {
		
	}

	@Override
	public void UpdateVideosView(List<Drawable> drawable) {
		
		mVideos.UpdateView(drawable);
	}
	/**
	 * Entry point for lists from the broadcast receiver; it takes the same path as refreshDevice.
	 */
	public void UpdateDevicesView(List<Device> list){
		checkRefresh(list);
	}
	/**
	 * lastlist is the copy last drawn; devicesInfo is rebuilt from each non-empty list and passed
	 * to mDevices.
	 */
	private ArrayList<DeviceData> lastlist=new ArrayList<DeviceData>();
	private ArrayList<DeviceData> devicesInfo=new ArrayList<DeviceData>();
	private void checkRefresh(List<Device> list){
		// A null or empty list leaves devicesInfo as it was, so the previous entries are compared
		// again and, if unchanged, nothing is redrawn.
		if(list != null && list.size() > 0){
			devicesInfo.clear();
			for (int i = 0; i < list.size(); i++) {
				Device item = list.get(i);
				DeviceData dd=new DeviceData();
				dd.setState(item.isStatusOnline());
				dd.setRightText(item.getDeviceName());
				dd.setDevice(item);
				devicesInfo.add(dd);
			}
		}
		SHLog.d("    UpdateDevicesView     lastlist.size() "+lastlist.size()+"  !Utils.compare(devicesInfo, lastlist)  "+(!Utils.compare(devicesInfo, lastlist)));
		// Redraws on the very first call, while lastlist is empty, or when Utils.compare reports
		// the lists differ. Example: a first call with three devices draws them; a later call with
		// the same three, as judged by Utils.compare, is skipped. After drawing, lastlist is
		// refilled with the same DeviceData objects.
		if(lastlist.size()==0||!Utils.compare(devicesInfo, lastlist)){
			lastlist.clear();
			mDevices.UpdateView(devicesInfo);
			lastlist.addAll(devicesInfo);
		}
	}
	
	void registerBroadCast(){
		receiveBroadCast = new Receiver();
		 IntentFilter intentFilter = new IntentFilter();
		 // Three actions are registered, but onReceive acts only on devicelist_changed.
		 intentFilter.addAction("com.obbetia.smartsdk.broadcast.configure_status");
		 intentFilter.addAction("com.obbetia.smartsdk.broadcast.devicelist_changed"); 
		 intentFilter.addAction("loaddevicelist");
		 registerReceiver(receiveBroadCast, intentFilter);	
	}
	
	class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obbetia.smartsdk.broadcast.devicelist_changed")){
				// The changed list arrives as a parcelable ArrayList under deviceList and goes
				// through checkRefresh like a polled list.
				ArrayList<Device> list = intent.getExtras().getParcelableArrayList("deviceList");
				SHLog.d("    UpdateDevicesView     list "+list);
				UpdateDevicesView(list);
			}	
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 is expected to carry a keyword string in its extras, which is shown
		// as a toast; other codes only reach super.
		if(1 == resultCode){
			Bundle bundle = data.getExtras();
			String s = bundle.getString("keyword");
			SHToastUtils.showShort(this, s);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void UpdateServicesView(Map<String, Drawable> map) {
		mServices.UpdateDrawable(map);
	}
	@Override
	public void UpdateOtherView() {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiveBroadCast);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Polls the service on every resume, so the device module picks up changes made while the
		// screen was hidden.
		refreshDevice();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	/**
	 * Retry loop for refreshDevice: each message calls it again, which either loads the devices or
	 * schedules another message.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_DEVICE_MESSAGE:
					refreshDevice();
					break;
				default:
					break;
			}
		};
	};
	
	private void refreshDevice(){
		if(MyApplication.isbindService()){
			try {
				// A RemoteException from this cross-process call is only logged; no retry is
				// scheduled on that path.
				list = MyApplication.mService.getDevicesList();
				checkRefresh(list);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}else{
			// Clearing pending messages first keeps a single retry queued even when onResume and
			// the handler both call in; retries repeat every 2000 ms until isbindService returns
			// true.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(REFRESH_DEVICE_MESSAGE, 2000);
		}
	}
	
}
