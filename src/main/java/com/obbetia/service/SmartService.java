/*
 * An Android bound service that owns the device, transmit, discover, config and light managers,
 * built through UserShared with listeners attached. On creation it connects to all devices, starts
 * discovery and a search, and starts a thread that checks connections every 10 seconds. Clients
 * drive the managers through the AIDL binder, whose methods mostly forward one to one. Manager
 * events come back through the listeners and are sent out as broadcast Intents. Connection results
 * also go to callbacks registered in a shared RemoteCallbackList.
 */
package com.obbetia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obbetia.UserShared;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.aidl.ISmartCallback;
import com.obbetia.config.ConfigManagerInterface;
import com.obbetia.config.ConfigManagerListener;
import com.obbetia.controldata.ControlDataManager;
import com.obbetia.device.DeviceManagerInterface;
import com.obbetia.device.DeviceManagerListener;
import com.obbetia.discover.DiscoverManagerInterface;
import com.obbetia.discover.DiscoverManagerListener;
import com.obbetia.lightmovie.LightManagerInterface;
import com.obbetia.lightmovie.LightMovieMill;
import com.obbetia.transmit.TransmitManagerInterface;
import com.obbetia.transmit.TransmitManagerListener;
import com.obbetia.utils.DeviceUtils.SMART_BROADCAST;

import java.util.ArrayList;
import java.util.List;

public class SmartService extends Service {
	// 回调
	static final RemoteCallbackList<ISmartCallback> mCallbacks = new RemoteCallbackList<ISmartCallback>();

	private DeviceManagerInterface deviceManager;
	private TransmitManagerInterface transmitManager;
	private DiscoverManagerInterface discoverManager;
	private ConfigManagerInterface configManager;
	private LightManagerInterface lightManager;

	private SmartBinder smartBinder;

	/**
	 * The loop flag for TestLightRunnable, which sets it to true on entry and plays while it stays
	 * true.
	 */
	boolean isPlayer = true;

	@Override
	public void onCreate() {
		super.onCreate();

		// initDatas must run first, because the binder methods call straight into the managers it
		// assigns.
		initDatas();
		initAIDL();

		System.out.println("SmartService-->onCreate");
	}

	private void initDatas() {
		deviceManager = UserShared.getDeviceManager(this, new MyDeviceManagerListener());
		transmitManager = UserShared.getTransmitManager(this, new MyTransmitManagerListener());
		discoverManager = UserShared.getDiscoverManager(this, new MyDiscoverManagerListener());
		configManager = UserShared.getConfigManager(this, new MyConfigManagerListener());
		lightManager = UserShared.getLightManager(this);

		// Runs once per service creation. It connects to all known devices, opens the discovery
		// server and starts a search, and results arrive later through the listeners.
		transmitManager.connectAllDevice();
		discoverManager.startDiscoverServer();
		discoverManager.search();

		checkConnected();
	}

	private void checkConnected() {
		// The watchdog loops forever, and no reference to the thread is kept, so the service has
		// no handle to stop it.
		new Thread(new CheckConnectionRunnable()).start();
	}

	private void initAIDL() {
		smartBinder = new SmartBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("SmartService-->onBind");
		return smartBinder;
	}

	/**
	 * Each method runs on a binder thread and calls a manager directly, so manager calls can
	 * arrive at the same time from several clients and from the watchdog thread.
	 */
	public class SmartBinder extends ISmart.Stub {

		@Override
		public void registerCallback(ISmartCallback callback) throws RemoteException {
			// Null callbacks are ignored, and registering the same binder twice keeps a single
			// entry.
			if (callback != null) {
				mCallbacks.register(callback);
			}
		}

		@Override
		public void unregisterCallback(ISmartCallback callback) throws RemoteException {
			if (callback != null) {
				mCallbacks.unregister(callback);
			}
		}

		@Override
		public List<String> getAllDeviceType() throws RemoteException {
			return deviceManager.getAllDeviceType();
		}

		@Override
		public List<String> getAllDeviceNameWithType(String type) throws RemoteException {
			return deviceManager.getAllDeviceNameWithType(type);
		}

		@Override
		public boolean addDevice(String deviceUID, String type, String name) throws RemoteException {
			return deviceManager.addDevice(deviceUID, type, name);
		}

		@Override
		public boolean addDeviceToList(Device device) throws RemoteException {
			return deviceManager.addDeviceToList(device);
		}

		@Override
		public boolean deleteDevice(Device device) throws RemoteException {
			return deviceManager.deleteDevice(device);
		}

		@Override
		public List<Device> getDevicesList() throws RemoteException {
			return deviceManager.getDevicesList();
		}

		@Override
		public Device getDeviceWithDeviceUID(String deviceUID) throws RemoteException {
			return deviceManager.getDeviceWithDeviceUID(deviceUID);
		}

		@Override
		public void startConfig(String ssid, String password, String deviceType, String deviceName) throws RemoteException {
			configManager.startConfig(ssid, password, deviceType, deviceName);
		}

		@Override
		public void stopConfig() throws RemoteException {
			configManager.stopConfig();
		}

		@Override
		public void search() throws RemoteException {
			discoverManager.search();
		}

		@Override
		public void connectDevice(Device device) throws RemoteException {
			transmitManager.connectDevice(device);
		}

		@Override
		public void disConnectDevice(Device device) throws RemoteException {
			transmitManager.disConnectDevice(device);
		}

		@Override
		public void sendData(Device device, byte[] data) throws RemoteException {
			transmitManager.sendData(device, data);
		}

		@Override
		public void connectAllDevice() throws RemoteException {
			transmitManager.connectAllDevice();
		}

		@Override
		public void sendLightData(String tag) throws RemoteException {
			System.out.println("sendLightData --> " + tag);
			transmitManager.sendLightData(tag);
		}

		@Override
		public String getLightTag(String name) throws RemoteException {
			return lightManager.getLightTag(name);
		}

		@Override
		public byte[] getLightColorControlData(Device device, byte R, byte G, byte B, byte W) throws RemoteException {
			// Goes through the ControlDataManager singleton with the application context, not
			// through the managers created in initDatas.
			return ControlDataManager.getInstance(getApplicationContext()).getLightColorControlData(device, R, G, B, W);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("SmartService-->onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each handler packs its values into a Bundle under fixed keys and passes it to
	 * sendAIDLCallback with a SMART_BROADCAST action.
	 */
	class MyDeviceManagerListener implements DeviceManagerListener {

		@Override
		public void deviceListChanged(List<Device> list) {
			// 广播改变的设备列表
			Bundle b = new Bundle();
			// Copied because putParcelableArrayList accepts only an ArrayList.
			b.putParcelableArrayList("deviceList", new ArrayList<Device>(list));
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_DEVICELIST_CHANGED, b);
		}

		@Override
		public void deviceStatusChanged(String deviceUID, boolean onlineStatus, boolean enableStatus) {
			// 广播改变的设备在线状态
			Bundle b = new Bundle();
			b.putString("deviceUID", deviceUID);
			b.putBoolean("onlineStatus", onlineStatus);
			b.putBoolean("enableStatus", enableStatus);
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_DEVICESTATUS_CHANGED, b);
		}
	}

	class MyConfigManagerListener implements ConfigManagerListener {

		@Override
		public void onConfigFinished(Device device) {
			// 广播配置成功的设备信息
			Bundle b = new Bundle();
			// Success and failure share one action. Receivers tell them apart by the status
			// boolean, and only success carries a device.
			b.putBoolean("status", true);
			b.putParcelable("device", device);
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_CONFIGURE_STATUS, b);
		}

		@Override
		public void onConfigError() {
			Bundle b = new Bundle();
			b.putBoolean("status", false);
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_CONFIGURE_STATUS, b);
		}

	}

	class MyDiscoverManagerListener implements DiscoverManagerListener {

		@Override
		public void discoverDevice(Device device) {

		}

		@Override
		public void discoverDevice(List<Device> listSearched) {
			// 广播搜索到的设备列表
			Bundle b = new Bundle();
			b.putParcelableArrayList("deviceList", new ArrayList<Device>(listSearched));
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_DISCOVERED_DEVICELIST, b);
		}

	}

	class MyTransmitManagerListener implements TransmitManagerListener {

		@Override
		public void onConnectedSucessed(String deviceUID, boolean status) {
			// 广播设备连接状态
			Bundle b = new Bundle();
			b.putString("deviceUID", deviceUID);
			b.putBoolean("status", status);
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_CONNECTED_STATUS, b);
			// 回调已注册的客户端; links report from their own threads, one broadcast at a time
			synchronized (mCallbacks) {
				int n = mCallbacks.beginBroadcast();
				for (int i = 0; i < n; i++) {
					try {
						mCallbacks.getBroadcastItem(i).connectedResult(status);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				mCallbacks.finishBroadcast();
			}
		}

		@Override
		public void receiveData(String deviceUID, byte[] data) {
			// 广播接收到的数据
			Bundle b = new Bundle();
			b.putString("deviceUID", deviceUID);
			b.putByteArray("byteArray", data);
			sendAIDLCallback(SMART_BROADCAST.SMART_BROADCAST_TRANSMIT_RECEIVE_DATA, b);
		}

	}

	/**
	 * Sends an ordinary broadcast Intent carrying the action and the extras. Clients receive it
	 * only through a receiver registered for that action, not through the ISmartCallback list.
	 */
	private void sendAIDLCallback(String action, Bundle b) {
		Intent intent = new Intent(action);
		intent.putExtras(b);
		sendBroadcast(intent);
	}

	class TestLightRunnable implements Runnable {

		@Override
		public void run() {
			List<LightMovieMill> listLight = lightManager.getLightMovieMill("light.json");
			System.out.println("TestLightRunnable --> listLight = " + listLight);
			long startTime = System.currentTimeMillis();
			isPlayer = true;
			while (isPlayer) {
				for (LightMovieMill lightMovieMill : listLight) {
					// Fires an entry only when the elapsed milliseconds equal its time exactly;
					// for example, time 500 fires at elapsed 500. The break sends at most one
					// entry per pass, and the 1 ms sleep paces the polling.
					if (lightMovieMill.getTime() == System.currentTimeMillis() - startTime) {
						transmitManager.sendLightData(lightMovieMill.getValue());
						System.out.println("发送数据 --> " + lightMovieMill.getValue());
						break;
					}
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class CheckConnectionRunnable implements Runnable {

		@Override
		public void run() {

			do {
				try {
					// Sleeps before checking, so the first pass runs 10 seconds (10000 ms) after
					// onCreate, and each later pass follows the previous one by 10 seconds plus
					// the time the check took.
					Thread.sleep(1000 * 10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				System.out.println("SmartService --> 断线检测开始");
				if (transmitManager.getClientList() != null) {
					for (String uid : transmitManager.getClientList()) {
						System.out.println("SmartService --> 检测列表数据 --> 不为空 --> " + uid);

						// A dropped client is reset by disconnecting and then reconnecting the
						// Device that deviceManager returns for that uid.
						if (!transmitManager.isConnected(uid)) {
							System.out.println("SmartService --> 重新连接 --> " + uid);
							transmitManager.disConnectDevice(deviceManager.getDeviceWithDeviceUID(uid));
							transmitManager.connectDevice(deviceManager.getDeviceWithDeviceUID(uid));
						}
					}
				} else {
					System.out.println("SmartService --> 列表无数据");
				}
				System.out.println("SmartService --> 断线检测结束");

			} while (true);
		}
	}

}
