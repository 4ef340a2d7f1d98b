/*
 * Holds the device data in one shared instance: a catalog of device types and names parsed once
 * from the all_device.json asset, and the stored devices read through DeviceDBDao. Each write goes
 * to the database first, and the cached list is then reloaded. Only addDevice reports the new list
 * to the callback.
 */
package com.obbetia.device.container;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.aidl.Device;
import com.obbetia.database.DeviceDBDaoInterface;
import com.obbetia.database.DeviceDBDao;
import com.obbetia.utils.FunctionUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceContainer {

	private static DeviceContainer instance = null;
	Context context;

	/**
	 * DeviceManager sets this callback; while it is null, no notifications are sent.
	 */
	private DeviceContainerCallback callback;

	public DeviceContainerCallback getCallback() {
		return callback;
	}

	public void setCallback(DeviceContainerCallback callback) {
		this.callback = callback;
	}

	private DeviceDBDaoInterface dao;

	private List<Device> listExistDevices;
	private List<Device> listEnableDevices;
	private List<DeviceInfo> listDeviceInfo;

	public static DeviceContainer getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceContainer(context);
		}
		return instance;
	}

	/**
	 * Returns null until the overload that takes a Context has created the instance.
	 */
	public static DeviceContainer getInstance() {
		return instance;
	}

	private DeviceContainer(Context context) {
		this.context = context;
		dao = DeviceDBDao.getInstance(context);
		initListDeviceInfo();
		updateListExistDevices();
	}

	private void updateListExistDevices() {
		// Replaces the cached list with a fresh database read instead of editing the list in
		// place.
		listExistDevices = dao.getDeviceList();
	}

	private void initListDeviceInfo() {

		// Any failure while opening or parsing the asset is printed and swallowed, which leaves
		// listDeviceInfo null.
		try {
			Gson gson = new Gson();
			InputStream is = context.getAssets().open("all_device.json");
			String content = FunctionUtils.inputStream2String(is).trim();
			System.out.println("content:" + content);
			// The TypeToken keeps the generic List<DeviceInfo> type, so Gson builds DeviceInfo
			// objects rather than maps.
			listDeviceInfo = gson.fromJson(content,
					new TypeToken<List<DeviceInfo>>() {
					}.getType());
			for (DeviceInfo deviceInfo : listDeviceInfo) {
				System.out.println("DeviceType = " + deviceInfo.getDeviceType());
				System.out.println("DeviceTypeId = " + deviceInfo.getDeviceTypeId());
				for (DeviceName deviceName : deviceInfo.getDeviceNames()) {
					System.out.println("name = " + deviceName.getName());
					System.out.println("nameId = " + deviceName.getNameId());
				}
				System.out.println("============");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void notifyDeviceListChanged() {
		if (callback != null) {
			callback.deviceListChanged(listExistDevices);
		}
	}

	/**
	 * Updates the row if the UID is stored and inserts it otherwise, then reloads the list and
	 * notifies the callback. Calls to addDevice run one at a time, and any exception returns
	 * false.
	 */
	public synchronized boolean addDevice(Device device) {
		try {
			if (dao.isDeviceExistWithUID(device.getDeviceUID())) {
				dao.updateDeviceWithUID(device);
				System.out.println("刷新数据库设备列表");
			} else {
				dao.insertToDevice(device);
				System.out.println("添加数据库设备列表");
			}
			updateListExistDevices();
			notifyDeviceListChanged();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// true 设备删除成功，false 设备删除失败
	public boolean deleteDevice(Device device) {
		boolean result = false;
		try {
			// Returns true only when the DAO reports that the row was deleted. The list is
			// reloaded only in that case, and no callback fires.
			if (dao.deleteDeviceWithUID(device.getDeviceUID())) {
				updateListExistDevices();
				result = true;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			System.out.println("ClassCastExceptions");
		} catch (Exception e) {
			System.out.println("Exception");
		}
		return result;
	}
	
	public void setOnlineStatus(String deviceUID, int status) {
		dao.updateOnlineStatusWithUID(deviceUID, status);
		updateListExistDevices();
	}

	public List<Device> getListExistDevices() {
		// Reads the database again on every call, so each call costs a query but returns the
		// current rows.
		updateListExistDevices();
		return listExistDevices;
	}

	public List<Device> getListEnableDevices() {
		return listEnableDevices;
	}

	public List<DeviceInfo> getListDeviceInfo() {
		// Supplies an empty list when the catalog failed to load.
		if (listDeviceInfo == null) {
			listDeviceInfo = new ArrayList<DeviceInfo>();
		}
		return listDeviceInfo;
	}

	public boolean isDeviceExistWithUID(String devUID) {
		return dao.isDeviceExistWithUID(devUID);
	}
}
