/*
 * Holds the receive logic shared by the broadcast and multicast servers. handleMessage turns a
 * datagram into a Target only when it starts with 0xbe then 2, followed by well-formed
 * tag-length-value fields. Subclasses then call replySelfInformation and addAndConnect, which
 * register the device and notify the callback. The context is set by subclasses and is passed to
 * the DiscoverManager, DeviceManager and TransmitManager instances.
 */
package com.obbetia.discover.protocol;

import android.content.Context;

import com.obbetia.aidl.Device;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.discover.DiscoverManager;
import com.obbetia.transmit.TransmitManager;
import com.obbetia.utils.FunctionUtils;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

/*
	该类负载构建UDP基本服务器功能。注意：扩展此类的子类，必须在子类自定义服务器接收端口号
 */
public class UDPServer {
	
 // 数据阵的长度，用于限定接收的数据的最大长度
    static final int RECEIVE_LENGTH = 1024;//使用最大数据长度表示接收数据长度
    protected Context context;
    protected UDPServerCallback callback;
    
    public UDPServerCallback getCallback() {
        return callback;
    }
    public void setCallback(UDPServerCallback callback) {
        this.callback = callback;
    }
    
    
    //处理收到的信息的通用函数功能
    protected void replySelfInformation(){
    	byte[] msgs = {(byte)0xbe,(byte)0x03};//针对该函数发送广播数据
		DiscoverManager.getInstance(context).sendDiscoverData(msgs,false);
	}
    
    protected Target handleMessage(DatagramPacket packet){//服务器端消息处理通用函数
    	Target targetInfo = new Target();
    	// Drops the first character of the address text, for example "/a.b.c.d" becomes "a.b.c.d"
    	// when no host name is attached.
    	String targetIP = packet.getAddress().toString().trim().substring(1);
	
		targetInfo.setTargetIP(targetIP);
		targetInfo.setTargetPort(1998);//设置对方端口
		byte[] data = packet.getData();
		int offSet = 2,totalLength = packet.getLength();
		System.out.println("处理收到的数据-->data[0]="+data[0]);
		if (data[0] == (byte)0xbe) {
			System.out.println("解析包头-->data[1]="+data[1]);
			switch (data[1]) {
			case 2:
				// Each field is a tag byte, a length byte and that many value bytes. A break
				// inside this loop leaves only the loop, and the outer break then ends the switch.
				// Example: for be 02 01 02 aa bb 02 02 00 05, tag 1 at offset 2 gives a two-byte
				// UID, tag 2 at offset 6 passes 5 to changeDeviceType, and offset reaches 10, the
				// length.
				while(offSet < totalLength){
					// Rejects the whole packet when the length byte is missing, negative as a
					// signed byte, or points past the end of the datagram.
					if (offSet + 1 >= totalLength || data[offSet + 1] < 0
							|| offSet + 2 + data[offSet + 1] > totalLength) {
						System.out.println("数据长度不正确，丢弃-->");
						targetInfo = null;
						break;
					}
					if (data[offSet] == 1) {
						String targetUID = new String();
						offSet += 1;//+1跳过头部
						int length = data[offSet];
						offSet += 1;//+1跳过长度，开始数据
						byte[] byteUID = new byte[length];
						//逐字节组合MAC地址String
						for (int i = 0; i < length; i++,offSet++) {
							byteUID[i] = data[offSet];
							targetUID += FunctionUtils.changeByte16toString(byteUID[i], true);
						}
						targetInfo.setTargetUID(targetUID);//设置UID
						System.out.println("处理MAC-->" + targetUID + " 下一个offSet = " + offSet);
					}else if(data[offSet] == 2){
						offSet += 1;//+1跳过头部
						int length = data[offSet];
						offSet += 1;//+1跳过长度 ， 以便开始数据
						// getShort needs two bytes; longer values are read from their first two
						// bytes and the rest are skipped.
						if (length < 2) {
							targetInfo = null;
							break;
						}
						String targetType = TARGET_TYPE.changeDeviceType(ByteBuffer.wrap(data, offSet, length).getShort());//设备类型一般是2个字节。
						targetInfo.setTargetType(targetType);
						offSet += length;
						System.out.println("处理TYPE-->" + targetType + " 下一个offSet = " + offSet);
					}else if(data[offSet] == 3){
						offSet += 1;//+1跳过头部
						int length = data[offSet];
						offSet += 1;//+1跳过长度 ， 开始数据
						if (length < 2) {
							targetInfo = null;
							break;
						}
						String targetName = TARGET_NAME.ID2Name(ByteBuffer.wrap(data, offSet, length).getShort());
						targetInfo.setTargetName(targetName);
						offSet += length;
						System.out.println("处理NAME-->" + targetName + " 下一个offSet = " + offSet);
					}else if(data[offSet] == 4){
						offSet += 1;//+1跳过头部
						int length = data[offSet];
						offSet += 1;//+1跳过长度 ， 开始数据 
						if (length < 1) {
							targetInfo = null;
							break;
						}
						byte protocol = ByteBuffer.wrap(data, offSet, length).get();
						targetInfo.setTargetProtocol(protocol);
						offSet += length;
						System.out.println("处理协议类型-->" + protocol + " 下一个offSet = " + offSet);
					}else{
						System.out.println("处理未找到命令-->");
						targetInfo = null;
						break;
					}
				}
				break;
			default:
				System.out.println("发来的其他功能的广播，丢弃-->");
				targetInfo = null;
				break;
			}
		}else{
			targetInfo = null;
		}
		return targetInfo;
   }
    
    protected void addAndConnect(Target target){//服务端的接收设备服务
    	// Online status is copied from the known device with the same UID, or false if there is
    	// none; a connection is attempted only when addDeviceToList returns true.
    	Device device = new Device(target.getTargetUID(), target.getTargetType(), target.getTargetName(), target.getTargetIP(), target.getTargetPort(), target.getTargetProtocol());
		System.out.println("创建设备完成，设备UID = " + device.getDeviceUID() + " IP = " + device.getDeviceIP());
		Device known = DeviceManager.getInstance(context).getDeviceWithDeviceUID(device.getDeviceUID());
		device.setStatusOnline(known != null && known.isStatusOnline());
		// The receiver thread starts before setCallback, so an early announcement finds no callback.
		if (callback != null)
			callback.discoverDevice(device);
		if (DeviceManager.getInstance(context).addDeviceToList(device)) {
			TransmitManager.getInstance(context).connectDevice(device);
		}
	}
}
