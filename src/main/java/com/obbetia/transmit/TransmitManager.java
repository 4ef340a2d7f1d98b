/*
 * Keeps one or more transport clients per device UID and routes connect, send and light commands
 * to them. connectDevice creates and starts a TCP client, an MQTT client or both, according to the
 * device protocol. A client enters clientList only when its callback reports success, while
 * connectStatusList holds UIDs whose attempt is still pending, so repeated calls do not start
 * duplicates. Connection results update DeviceManager's online status and are passed, along with
 * received bytes, to the single TransmitManagerListener.
 */
package com.obbetia.transmit;

import android.content.Context;

import com.obbetia.aidl.Device;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.transmit.protocol.TransmitClientCallback;
import com.obbetia.transmit.protocol.TransmitClientInterface;
import com.obbetia.transmit.protocol.mqtt.MQTTClient;
import com.obbetia.transmit.protocol.socket.TCPSocketClient;
import com.obbetia.utils.FunctionUtils;

import java.util.ArrayList;
import java.util.List;

public class TransmitManager implements TransmitManagerInterface{
	
	public void setListener(TransmitManagerListener listener) {
		this.listener = listener;
	}

	private Context context;
	private TransmitManagerListener listener;
	private List<TransmitClientInterface> clientList;
	private List<String> connectStatusList;
	/**
	 * Lazily created singleton; the context from the first getInstance call is kept for all later
	 * calls and passed to DeviceManager and MQTTClient.
	 */
	private static TransmitManager instance = null;
	
	private TransmitManager(Context context){
		this.context = context;
		clientList = new ArrayList<TransmitClientInterface>();
		connectStatusList = new ArrayList<String>();
	}
	public static TransmitManager getInstance(Context context){
		if (instance == null)
			instance = new TransmitManager(context);
		return instance;
	}

    /**
     * Scratch field used only inside sendData and reset to null at its end.
     */
    TransmitClientInterface currentClient = null;

    @Override
    public void connectDevice(Device device) {
    	// A UID is added here and removed in onConnectedSucessed, so while one attempt is pending,
    	// further calls for the same device return at once.
    	if(!connectStatusList.contains(device.getDeviceUID())){
    		connectStatusList.add(device.getDeviceUID());
    		List<TransmitClientInterface> listClient = searchClientWithUID(device.getDeviceUID());
	        // Clients already in clientList mean an earlier attempt succeeded, so the device is
	        // only marked online again.
	        if(!listClient.isEmpty()){
	        	System.out.println("设备连接-->设备已经存在" + listClient.size() + "个绑定-->设备UID = " + device.getDeviceUID());
	        	DeviceManager.getInstance(context).setOnlineStatus(device.getDeviceUID(), true);
	        }else{
	        	System.out.println("开始绑定客户端-->设备UID = " + device.getDeviceUID());
	        	TransmitClientInterface client = null;
	        	// Protocol 1 opens a TCP socket to the device's IP and port, 4 uses MQTT keyed by
	        	// UID, and 5 starts both; any other value starts nothing.
	        	if(device.getDeviceProtocol() == 1){
	        		client = new TCPSocketClient(device.getDeviceUID(), device.getDeviceIP(), device.getDevicePort(), new MyTransmitClientCallback());
	        	}else if(device.getDeviceProtocol() == 4){
	        		client = new MQTTClient(context, device.getDeviceUID(), new MyTransmitClientCallback());
	        	}else if(device.getDeviceProtocol() == 5){
	        		// Both clients start independently; each reports through its own callback and
	        		// is added to clientList on success, giving a device up to two entries.
	        		TransmitClientInterface client1 = new TCPSocketClient(device.getDeviceUID(), device.getDeviceIP(), device.getDevicePort(), new MyTransmitClientCallback());
	        		if(client1 != null)
	        			client1.start();
	        		TransmitClientInterface client2 = new MQTTClient(context, device.getDeviceUID(), new MyTransmitClientCallback());
	        		if(client2 != null)
	        			client2.start();
	        		return;
	        	}
	        	if(client != null)
	        		client.start();
	        }
    	}
    }

    @Override
    public void disConnectDevice(Device device) {
    	// Every client of the UID is stopped, then entries with that UID are removed from
    	// clientList by index.
    	List<TransmitClientInterface> listClient = searchClientWithUID(device.getDeviceUID());
    	for(TransmitClientInterface client:listClient){
    		client.stop();
    		for(int i = 0 ; i < clientList.size() ; i++){
        		if(clientList.get(i).getBinderDeviceUID().equals(client.getBinderDeviceUID())){
        			clientList.remove(i);
        		}
        	}
    	}
    }

    @Override
    public void sendData(Device device, byte[] data) {
    	List<TransmitClientInterface> listClient = searchClientWithUID(device.getDeviceUID());
        if(!listClient.isEmpty()){
        	// With two clients the TCP one is preferred. Example: for [MQTTClient,
        	// TCPSocketClient] the first is checked, found not to be TCP, and the second is
        	// picked; for [TCP, MQTT] the first is picked.
        	if(listClient.size() == 1){
        		currentClient = listClient.get(0);
        	}else if(listClient.size() == 2){
        		TransmitClientInterface client1 = listClient.get(0);
        		TransmitClientInterface client2 = listClient.get(1);
        		if(client1.getClass().equals(TCPSocketClient.class)){
        			currentClient = client1;
        		}else{
        			currentClient = client2;
        		}
        	}
        	// When the chosen client is not connected, connectDevice is called instead; the data
        	// is not retained, and only a connection attempt is made.
        	if(currentClient != null && currentClient.isConnected()){
        		currentClient.sendData(data);
        	}else{
        		connectDevice(device);
        	}
        	//清空连接对象
        	currentClient = null;
        }else{
        	connectDevice(device);
        }
    }

    @Override
    public List<String> getClientList() {
    	// Returns one UID per connected client, so a device with both TCP and MQTT links appears
    	// twice.
    	List<String> listUID = new ArrayList<String>();
    	for(TransmitClientInterface client:clientList){
    		listUID.add(client.getBinderDeviceUID());
    	}
        return listUID;
    }
    
    /**
     * 控制设备
     * @param tag
     */
	@Override
	public void sendLightData(String tag){
		// Walks every connected client, so a light with two clients gets the frame twice, both
		// times through sendData's preferred client.
		for (TransmitClientInterface transmitClientInterface : clientList) {
			
			// Looks up the stored Device for the client's UID; only devices whose type equals the
			// name of TARGET_TYPE.LIGHT are sent anything.
			Device device = DeviceManager.getInstance(context).getDeviceWithDeviceUID(transmitClientInterface.getBinderDeviceUID());
			System.out.println("sendLightData 找到一个连接 --> deviceUID = " + device.getDeviceUID() + " deviceType = " + device.getDeviceType() + " name = " + device.getDeviceName());	
		
			if(device.getDeviceType().equals(TARGET_TYPE.LIGHT.getName())){//是灯类型
				// Tags of the form #RRGGBB set a single colour: the text after # goes through
				// hexStr2Bytes, and its first three bytes are red, green and blue.
				if(tag.contains("#")){
					String strRGB = tag.substring(1);
					byte[] rgb = FunctionUtils.hexStr2Bytes(strRGB);
					byte red = rgb[0];
					byte green = rgb[1];
					byte blue = rgb[2];
					byte white = 0x00;
					byte[] data = null;
					System.out.println("CommandTag --> strRGB = " + strRGB + " r = " + red + " g = " + green + " b = " + blue);	
					// A byte of 0xFF reads as -1 in Java, so white is switched on only when all
					// three colour bytes are 0xFF, as with #FFFFFF.
					if(red == -1 && green == -1 && blue == -1){
						white = (byte) 0xFF;
					}
					if(TARGET_NAME.LIGHT_XIAOMING.equals(device.getDeviceName())){//小明
						// Frame layout and checksum depend on the device name. In both branches
						// the checksum is an XOR over the listed values, placed in the last byte.
						// A name that matches neither constant leaves data null, and nothing is
						// sent.
						byte lrc = (byte)(0xAE ^ 0 ^ 2 ^ 16 ^ blue ^ white ^ green ^ red ^ blue ^ white ^ green ^ red
								^ blue ^ white ^ green ^ red ^ blue ^ white ^ green ^ red);//小明产品的校验码
						data = new byte[]{(byte)0xAE,0,2,16,blue, white, green, red, blue, white, green, red, blue, white, green, red, blue, white, green, red, lrc};
					}else if(TARGET_NAME.LIGHT_OBBETIA.equals(device.getDeviceName())){//创维
						byte lrc = (byte)(red ^ 0xA9 ^ green ^ blue ^ white ^ (byte)0x01);
						data = new byte[]{(byte)0xAE,0,2,5,red,green,blue,white,2,lrc};
					}
					if(data != null)
						sendData(device, data);
				}else if(tag.contains(":")){
					// Colon tags are split into fields: field 1 must be 1, and fields 2 and 3 hold
					// the start and end colours. Example: x:1:FF0000:0000FF yields start colour
					// FF0000 and end colour 0000FF.
					String[] strSplit = tag.split(":");
					if(strSplit[1].equals("1")){
						String startRGB = strSplit[2];
						String endRGB = strSplit[3];
						byte[] startdata = FunctionUtils.hexStr2Bytes(startRGB);
						byte startRed = startdata[0];
						byte startGreen = startdata[1];
						byte startBlue = startdata[2];
						byte startWhite = 0x00;
						
						byte[] enddata = FunctionUtils.hexStr2Bytes(endRGB);
						byte endRed = enddata[0];
						byte endGreen = enddata[1];
						byte endBlue = enddata[2];
						byte endWhite = 0x00;
						byte[] data = null;
						// The start and end colours are each written in blue, white, green, red
						// order and followed by the XOR checksum.
						if(TARGET_NAME.LIGHT_XIAOMING.equals(device.getDeviceName())){//小明
							byte lrc = (byte)((byte)0xA5 ^ startRed ^ startGreen ^ startBlue ^ startWhite 
									^ endRed ^ endGreen ^ endBlue ^ endWhite);
							data = new byte[]{(byte)0xAE,0,3,8,startBlue,startWhite,startGreen,startRed,
									endBlue,endWhite,endGreen,endRed,lrc};
						}else if(TARGET_NAME.LIGHT_OBBETIA.equals(device.getDeviceName())){//创维
						
						}
						if(data != null)
							sendData(device, data);
					}
				}
			}
		}
		
	}
    
	/**
	 * 启动连接所有设备
	 */
	@Override
	public void connectAllDevice(){
		// Calls connectDevice for each device DeviceManager holds; devices already connected or
		// still pending are handled by the checks there.
		for (Device device : DeviceManager.getInstance(context).getDevicesList()) {
			connectDevice(device);
		}
	}
	
	public boolean isConnected(String deviceUID){
		// Returns false when no client has this UID; with several clients, the last one in
		// clientList decides. Example: [TCP connected, MQTT disconnected] returns false.
		boolean isConnected = false;
		for(TransmitClientInterface transmitClientInterface:clientList){
			if(transmitClientInterface.getBinderDeviceUID().equals(deviceUID)){
				isConnected = transmitClientInterface.isConnected();
			}
		}
		return isConnected;
	}
	
	class MyTransmitClientCallback implements TransmitClientCallback{
    	@Override
		public void onConnectedSucessed(TransmitClientInterface transmitClient,
				boolean status) {
    		// The pending mark is cleared whatever the outcome, which lets connectDevice try this
    		// UID again.
    		connectStatusList.remove(transmitClient.getBinderDeviceUID());
			if(status){
				// On success the client is added and online is reported at once, even if another
				// client for the UID is already listed.
				clientList.add(transmitClient);
				if(listener != null)
					listener.onConnectedSucessed(transmitClient.getBinderDeviceUID(), status);
				DeviceManager.getInstance(context)
				.setOnlineStatus(transmitClient.getBinderDeviceUID(), status);
			}else{
				// Removes listed clients with the same UID and the same class as the one that
				// failed, so a failing MQTT link leaves a TCP link for that device in place.
				for ( int i = 0 ; i < clientList.size() ; i++ ) {
					TransmitClientInterface client = clientList.get(i);
					if (client.getBinderDeviceUID().equals(transmitClient.getBinderDeviceUID())) {
						if(client.getClass().equals(transmitClient.getClass())){
							System.out.println("clientList.remove(i) --> " + client.getClass()+ " UID = " + client.getBinderDeviceUID());
							clientList.remove(i);
						}

					}
				}
				// Offline is reported only when no client for the UID is left. Example: a
				// protocol-5 device whose TCP link drops while MQTT stays listed remains online.
				boolean isExistLink = false;
				for(TransmitClientInterface client:clientList){
					if(client.getBinderDeviceUID().equals(transmitClient.getBinderDeviceUID()))
						isExistLink = true;
				}
				if(!isExistLink){
					if(listener != null)
						listener.onConnectedSucessed(transmitClient.getBinderDeviceUID(), status);
					DeviceManager.getInstance(context)
					.setOnlineStatus(transmitClient.getBinderDeviceUID(), status);
				}
				
			}
		}
		@Override
		public void onReceiveMsg(TransmitClientInterface transmitClient,
				byte[] msg) {
			// Received bytes are passed on, tagged with the client's UID; with no listener set
			// they are discarded.
			if(listener != null)
				listener.receiveData(transmitClient.getBinderDeviceUID(), msg);
		}
		@Override
		public void onSendDataFailed() {
			
		}
		@Override
		public void onSendDataSuccessed() {
			
		}
		@Override
		public void onBeatHeartChecked(TransmitClientInterface transmitClient) {
			
		}
    }
    
    /**
     * 在连接队列里以UID为单位搜索client/服务器
     * @param UID
     * @return
     */
    private List<TransmitClientInterface> searchClientWithUID(String UID){
    	// Collects the clients whose bound UID equals the argument; an empty result means no
    	// successful connection is listed for that device.
    	List<TransmitClientInterface> listClient = new ArrayList<TransmitClientInterface>();
    	for(TransmitClientInterface client:clientList){
    		if(UID.equals(client.getBinderDeviceUID())){
    			listClient.add(client);
    		}
    	}
		return listClient;
    }
}
