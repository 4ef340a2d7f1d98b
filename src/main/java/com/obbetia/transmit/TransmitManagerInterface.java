package com.obbetia.transmit;

import com.obbetia.aidl.Device;

import java.util.List;

public interface TransmitManagerInterface {
	
	/**
	 * Starts a connection for the device unless one already exists or is pending.
	 */
	public void connectDevice(Device device);
	
	/**
	 * 断开设备
	 * @param device
	 */
	public void disConnectDevice(Device device);
	
	/**
	 * 往设备客户端发送data数据
	 * @param device
	 * @param data
	 */
	public void sendData(Device device ,byte[] data);
	
	/**
	 * 获取当前正在连接中的客户端(暂定)
	 * @return
	 */
	public List<String> getClientList();
	
	/**
	 * 控制设备
	 * @param tag
	 */
	public void sendLightData(String tag);
	
	/**
	 * 启动连接所有设备
	 */
	public void connectAllDevice();
	
	/**
	 * 判断设备是否连接
	 */
	public boolean isConnected(String deviceUID);
}
