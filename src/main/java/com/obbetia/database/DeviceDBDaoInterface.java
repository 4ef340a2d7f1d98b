package com.obbetia.database;

import com.obbetia.aidl.Device;

import java.util.List;

/**
 * Data access for the _device table, keyed by device UID. In DeviceDBDao, each boolean result is
 * true when at least one row was inserted, updated or deleted. Online and enable states are stored
 * as 0 or 1.
 */
public interface DeviceDBDaoInterface {
	
	/**
	 * 添加一条新纪录到device
	 * @return
	 */
	boolean insertToDevice(String devUID, String devType, String devName, 
			int devProtocol,String devIP, int devPort,
			int statusOnline,int statusEnable, String other);
	
	/**
	 * 添加一条新纪录到device
	 * @param device
	 * @return
	 */
	boolean insertToDevice(Device device);
	
	/**
	 * 获取全部device
	 * @return
	 */
	List<Device> getDeviceList();
	
	/**
	 * 单独获取某个设备
	 * @param devUID
	 * @return
	 */
	Device getDeviceWithUID(String devUID);
	
	/**
	 * 更新device，返回是否成功
	 * @param devUID
	 * @param devType
	 * @param devName
	 * @param devProtocol
	 * @param devIP
	 * @param devPort
	 * @param statusOnline
	 * @param statusEnable
	 * @param other
	 * @return
	 */
	boolean updateDeviceWithUID(String devUID, String devType, String devName,
			int devProtocol,String devIP, int devPort,
			int statusOnline,int statusEnable, String other);
	
	/**
	 * 更新device，返回是否成功
	 * @param device
	 * @return
	 */
	boolean updateDeviceWithUID(Device device);
	
	/**
	 * 更新device的在线状态，当状态改变的时候更新
	 * @param devUID
	 * @param statusOnline
	 * @return
	 */
	boolean updateOnlineStatusWithUID(String devUID, int statusOnline);
	
	/**
	 * 删除device
	 * @param devUID
	 * @return
	 */
	boolean deleteDeviceWithUID(String devUID);
	
	/**
	 * device是否存在
	 * @param devUID
	 * @return
	 */
	boolean isDeviceExistWithUID(String devUID); 

}
