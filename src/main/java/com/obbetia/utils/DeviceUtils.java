/*
 * Groups shared constants: control operations (power, mode, fan speed, swing, temperatures 16 to
 * 31 and one external control), protocol type bit flags, database table and column names,
 * broadcast strings and device introduction codes. Nothing here holds state; the nested classes
 * only group static finals under a common name.
 */
package com.obbetia.utils;

public class DeviceUtils {
	/**
	 * The temperature constants are consecutive, one per degree from 16 to 31, with no gaps.
	 */
	public static enum OPERATION
	{
		OPERATION_SWITCH_OPEN,//开
		OPERATION_SWITCH_CLOSE,//关
		OPERATION_MODE_AUTO,//自动
		OPERATION_MODE_COLD,//制冷
		OPERATION_MODE_DEHUM,//除湿
		OPERATION_MODE_WIND,//送风
		OPERATION_MODE_HEAT,//制热
		OPERATION_WINDSPEED_AUTO,//风速自动
		OPERATION_WINDSPEED_ONE,//风速1级
		OPERATION_WINDSPEED_TWO,//风速2级
		OPERATION_WINDSPEED_THREE,//风速3级
		OPERATION_WINDSPEED_FOUR,//风速4级
		OPERATION_WINDSPEED_FIVE,//风速5级
		OPERATION_WINDSPEED_NOLIMIT,//风速无级限速
		OPERATION_WINDSWEEP_UPDOWN,//上下摆风
		OPERATION_WINDSWEEP_LEFTRIGHT,//左右摆风
		OPERATION_TEMPERATION_16,//温度16
		OPERATION_TEMPERATION_17,
		OPERATION_TEMPERATION_18,
		OPERATION_TEMPERATION_19,
		OPERATION_TEMPERATION_20,
		OPERATION_TEMPERATION_21,
		OPERATION_TEMPERATION_22,
		OPERATION_TEMPERATION_23,
		OPERATION_TEMPERATION_24,//温度24
		OPERATION_TEMPERATION_25,
		OPERATION_TEMPERATION_26,
		OPERATION_TEMPERATION_27,
		OPERATION_TEMPERATION_28,
		OPERATION_TEMPERATION_29,
		OPERATION_TEMPERATION_30,
		OPERATION_TEMPERATION_31,//温度31
		OPERATION_LIGHT_CONTROL_CONTROL,//外控
	}
	
	/**
	 * Each single protocol is a distinct bit, so values can be combined with | and tested with &:
	 * TCP is 1, UDP 2, MQTT 4 and ALLJOYN 8.
	 */
	public static class PROTOCOL_TYPE
	{
		public final static int PROTOCOL_TYPE_NONE = 0x0;//空闲
		public final static int PROTOCOL_TYPE_TCP = 0x1;//TCP
		public final static int PROTOCOL_TYPE_UDP = 0x2;//UDP
		public final static int PROTOCOL_TYPE_MQTT = 0x4;//MQTT
		/**
		 * 0x1 | 0x4 is 5, so a value of 5 carries both the TCP and the MQTT bit.
		 */
		public final static int PROTOCOL_TYPE_TCP_MQTT = PROTOCOL_TYPE_TCP | PROTOCOL_TYPE_MQTT;//TCP+MQTT
		/**
		 * 0x1 << 3 is 8, the next free bit after MQTT, so it never overlaps the other flags.
		 */
		public final static int PROTOCOL_TYPE_ALLJOYN = 0x1 << 0x3;//ALLJOYN
	}
	
	public static class DEVICE_DB
	{
		/**
		 * The table name comes first, followed by the names of its columns.
		 */
		public final static String DEVICE_DB_TABLE_DEVICE = "_device";//DEVICE表
		public final static String DEVICE_DB_DEVICE_UID = "_devUID";//设备UID
		public final static String DEVICE_DB_DEVICE_IP = "_devIP";//设备IP
		public final static String DEVICE_DB_DEVICE_NAME = "_devName";//设备名称
		public final static String DEVICE_DB_DEVICE_PORT = "_devPort";//设备端口
		public final static String DEVICE_DB_DEVICE_TYPE = "_devType";//设备分类
		public final static String DEVICE_DB_DEVICE_PROTOCOL = "_devProtocol";//设备协议
		public final static String DEVICE_DB_STATUS_ONLINE = "_statusOnline";//在线状态
		public final static String DEVICE_DB_STATUS_ENABLE = "_statusEnable";//组件启动状态
		public final static String DEVICE_DB_OTHER = "_other";//其他
	}
	
	public static class SMART_BROADCAST
	{
		public final static String SMART_BROADCAST_DISCOVERED_DEVICELIST = "com.obbetia.smartsdk.broadcast.discovered_devicelist";//发现设备列表
		public final static String SMART_BROADCAST_DEVICELIST_CHANGED = "com.obbetia.smartsdk.broadcast.devicelist_changed";//设备列表变更
		public final static String SMART_BROADCAST_TRANSMIT_RECEIVE_DATA = "com.obbetia.smartsdk.broadcast.transmit_receive_data";//接收设备数据
		public final static String SMART_BROADCAST_CONNECTED_STATUS = "com.obbetia.smartsdk.broadcast.connected_status";//连接状态
		public final static String SMART_BROADCAST_CONFIGURE_STATUS = "com.obbetia.smartsdk.broadcast.configure_status";//配置设备状态
		public final static String SMART_BROADCAST_DEVICESTATUS_CHANGED = "com.obbetia.smartsdk.broadcast.devicestatus_changed";//设备状态变更
	}

	public static class INTRODUCE_ADD_TYPE
	{
		/**
		 * These are plain distinct codes, not bit flags like PROTOCOL_TYPE.
		 */
		public final static int INTRODUCE_EASYLINK = 0x1;
		public final static int INTRODUCE_SMARTCONFIG = 0x2;
	}
}
