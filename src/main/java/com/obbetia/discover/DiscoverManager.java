/*
 * Coordinates device discovery through one shared instance. That instance holds multicast and
 * broadcast UDP clients for sending probes and matching servers for receiving announcements.
 * Probes go out once on both clients, or on a background thread ten times, alternating between
 * them. The servers report parsed devices through MyUDPServerCallback on their receiver threads.
 * The callback forwards each device to the listener and keeps a list of distinct UIDs, so
 * setListener must be called before startDiscoverServer.
 */
package com.obbetia.discover;

import android.content.Context;

import com.obbetia.aidl.Device;
import com.obbetia.discover.protocol.UDPBroadcastClient;
import com.obbetia.discover.protocol.UDPBroadcastServer;
import com.obbetia.discover.protocol.UDPMulticastClient;
import com.obbetia.discover.protocol.UDPMulticastServer;
import com.obbetia.discover.protocol.UDPServerCallback;

import java.util.ArrayList;
import java.util.List;

/*
	该类对发现设备进行管理
	作用：调用UDP组播、广播协议发现设备。
	使用1、查找设备
	 		search()
	 	2、发送数据 
	 		sendDiscoverData()
	注意：单例，创建时必须传入context
*/
public class DiscoverManager implements DiscoverManagerInterface {
	private DiscoverManagerListener listener;
	public DiscoverManagerListener getListener() {
		return listener;
	}

	public void setListener(DiscoverManagerListener discoverManagerListener) {
		this.listener = discoverManagerListener;
	}
	
	private static DiscoverManager instance;

	/**
	 * Only the first call's context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static DiscoverManager getInstance(Context context){
		if (instance == null) {
			instance = new DiscoverManager(context);
		}
		return instance;
	}
	private DiscoverManager(Context context){
		this.context = context;
		listSearched = new ArrayList<Device>();
    }
    
	private Context context = null;
	private List<Device> listSearched = null;
	
	private UDPMulticastServer multiServer = null;
	private UDPMulticastClient multiClient = null;
	private UDPBroadcastServer broadServer = null;
	private UDPBroadcastClient broadClient = null;
	
	/**
	 * Each server constructor starts its receiver thread at once, so the callback is set just
	 * after it; repeated calls do nothing once both servers exist.
	 */
	@Override
	public void startDiscoverServer(){//启动设备服务器
        if (multiServer == null) {
            multiServer = new UDPMulticastServer(context);
            multiServer.setCallback(new MyUDPServerCallback());
        }
        if (broadServer == null) {
            broadServer = new UDPBroadcastServer(context);
            broadServer.setCallback(new MyUDPServerCallback());
        }
    }
	
	/**
	 * A new client starts its sender thread in its constructor; an existing one is restarted only
	 * when isConnected reports it stopped.
	 */
	@Override
	public void startDiscoverClient(){//启动设备Client，用于发现时，发送数据
        if (multiClient == null) {
        	multiClient = new UDPMulticastClient();
        }else if(!multiClient.isConnected()){
        	multiClient.start();
        }
        
        if (broadClient == null) {
            broadClient = new UDPBroadcastClient();
        }else if(!broadClient.isConnected()){
            broadClient.start();
        }
    }

	@Override
	public void search() {
		startDiscoverClient();
		byte[] msgs = {(byte)0xbe,(byte)0x01};
		
		//send data
		sendDataRepeat(msgs);
		
		// The list is emptied after the send thread starts, so devices answering this search build
		// a fresh list.
		try {
			this.listSearched.clear();
		} catch (Exception e) {
			System.out.println("清除搜索列表-->Exception-->"+ e.toString());
		}
	}

	@Override
	public void sendDiscoverData(byte[] data,boolean isRepeat) {
		startDiscoverClient();
		if (isRepeat) {
			sendDataRepeat(data);
		}else{//不循环，直接发送
	        multiClient.sendData(data);
	        broadClient.sendData(data);
		}

    }
	private void sendDataRepeat(byte[] data) {//使用子线程，重复发送
        Thread thread = new Thread(new SendRunnable(data));
        thread.start();
    }
	
	
	
    /**
     * Linear scan comparing UIDs with equals; it keeps listSearched free of duplicates.
     */
    private boolean isDeviceInSearchedList(Device nowDevice) {
		boolean isIn = false;
		for (Device device : listSearched) {
			if( device.getDeviceUID().equals(nowDevice.getDeviceUID())){
				isIn = true;
				break;
			}
		}
		return isIn;
	}
    
    
	private class SendRunnable implements Runnable{
        private byte[] data;
        public SendRunnable(byte[] data) {
            this.data = data;
        }
		@Override
		public void run() {
			// Ten rounds one second apart: i = 10, 8, 6, 4, 2 use multicast and 9, 7, 5, 3, 1 use
			// broadcast, so each path sends the data five times over about ten seconds.
			for (int i = 10; i > 0; i--) {
	            if (i % 2 == 0) {//偶数,使用组播
	                multiClient.sendData(data);
	            } else {//奇数，广播
	                broadClient.sendData(data);
	            }
	            try {
					Thread.sleep(1 * 1000);//1秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        }
		}
    }
	
	class MyUDPServerCallback implements UDPServerCallback{

		@Override
		public void discoverDevice(Device device) {
			listener.discoverDevice(device);
			if (!isDeviceInSearchedList(device)) {
				listSearched.add(device);
			}
			listener.discoverDevice(listSearched);
			System.out.println("发现设备-->"+ device.getDeviceUID());
			System.out.println("设备列表设备数：" +listSearched.size() +" 具体设备-->");
			for (Device dev : listSearched) {
				System.out.println(dev.getDeviceUID());
			}

		}
		
	}

	
}
