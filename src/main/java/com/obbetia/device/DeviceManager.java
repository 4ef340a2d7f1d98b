/*
 * Wraps the DeviceContainer singleton. It reads the device catalog loaded from JSON, lists stored
 * devices and finds them by UID, adds or deletes them, and records online status. List changes
 * come back from the container through MyDeviceContainerCallback. They are passed on to the single
 * DeviceManagerListener, as are status changes, so setListener must be called before either can
 * happen.
 */
package com.obbetia.device;

import android.content.Context;

import com.obbetia.aidl.Device;
import com.obbetia.device.container.DeviceContainer;
import com.obbetia.device.container.DeviceContainerCallback;
import com.obbetia.device.container.DeviceInfo;
import com.obbetia.device.container.DeviceName;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager implements DeviceManagerInterface {

	private static DeviceManager instance = null;
	Context context = null;
	private DeviceContainer deviceContainer = null;
	private DeviceManagerListener listener = null;

	/**
	 * Creates the instance once; later calls return that instance and ignore their Context.
	 */
	public static DeviceManager getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceManager(context);
		}
		return instance;
	}

	/**
	 * Registers itself as the container's callback, replacing any callback set earlier.
	 */
	private DeviceManager(Context context) {
		this.context = context;
		deviceContainer = DeviceContainer.getInstance(context);
		deviceContainer.setCallback(new MyDeviceContainerCallback());
	}
	
	public void setListener(DeviceManagerListener listener) {
		this.listener = listener;
	}

	// 返回所有设备类型字符串列表
	@Override
	public List<String> getAllDeviceType() {
		List<String> listType = new ArrayList<String>();
		for (DeviceInfo deviceInfo : deviceContainer.getListDeviceInfo()) {
			listType.add(deviceInfo.getDeviceType());
		}
		return listType;
	}

	// 根据设备类型获取设备下面所有名字
	@Override
	public List<String> getAllDeviceNameWithType(String type) {
		List<String> listName = new ArrayList<String>();
		for (DeviceInfo deviceInfo : deviceContainer.getListDeviceInfo()) {
			// The type match is case-sensitive, and every catalog entry with this type adds its
			// names to the result.
			if (deviceInfo.getDeviceType().equals(type)) {
				for (DeviceName devicename : deviceInfo.getDeviceNames()) {
					listName.add(devicename.getName());
				}
			}
		}
		return listName;
	}

	// 测试使用，加设备。返回1，说明设备已经加进去，返回2，说明设备没加进去
	@Override
	public int addDeviceIntroduce(String type, String name) {
		int result = 0;
		// Only exactly ("health", "XIAOMING") returns 1, because HEALTH.getName() lowercases the
		// constant name; a type of "HEALTH" returns 2.
		if (TARGET_TYPE.HEALTH.getName().equals(type)
				&& name.equals("XIAOMING")) {
			result = 1;
		} else {
			result = 2;
		}
		return result;
	}

	@Override
	public List<Device> getDevicesList() {
		return deviceContainer.getListExistDevices();
	}

	@Override
	public Device getDeviceWithDeviceUID(String deviceUID) {
		Device resultDevice = null;
		// There is no break, so if several devices share the UID the last one wins; the result is
		// null when none match.
		for (Device device:deviceContainer.getListExistDevices()) {
			if (device.getDeviceUID().equals(deviceUID)) {
				resultDevice = device;
			}
		}
		return resultDevice;
	}
	
	@Override
	public boolean addDevice(String deviceUID, String type, String name) {
		// If this UID is already stored, the container updates that row instead of inserting a new
		// one.
		Device device = new Device(deviceUID, type, name);
		return deviceContainer.addDevice(device);
	}

	@Override
	public boolean addDeviceToList(Device device) {
		return deviceContainer.addDevice(device);
	}

	@Override
	public boolean deleteDevice(Device device) {
		return deviceContainer.deleteDevice(device);
	}

	@Override
	public void setOnlineStatus(Device device, boolean status) {
		setOnlineStatus(device.getDeviceUID(),status);
	}

	@Override
	public void setOnlineStatus(String deviceUID, boolean status) {
		// The status is stored as 1 or 0, and the listener is then told with notify set to true.
		deviceContainer.setOnlineStatus(deviceUID, status ? 1 : 0);
		listener.deviceStatusChanged(deviceUID, status,true);
	}
	
	/**
	 * Forwards the container's refreshed list to the listener unchanged.
	 */
	class MyDeviceContainerCallback implements DeviceContainerCallback {
		@Override
		public void deviceListChanged(List<Device> list) {
			listener.deviceListChanged(list);
		}
	}
}
