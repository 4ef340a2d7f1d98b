package com.obbetia.discover.protocol;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/*
	该类负载构建UDP组播服务器，并自动打开服务端口通道接收数据。
	同一端口不能被多个实例同时打开，故该类应只创建一个实例。
 */
public class UDPMulticastServer extends UDPServer {


    // 组播地址
    static String multicastHost = "239.253.0.1";
	//组播端口
    static int localPort = 1990;

	public UDPMulticastServer(Context context) {//构造函数。
    	this.context = context;
    	createUDPThread();
    }														
    														
    private void createUDPThread() {
        System.out.println("createMutilcastUDPThread");
        Thread thread = new Thread(new UDPThread()); 
        thread.start();
    }
    
    class UDPThread implements Runnable {//消息接收线程															
        private MulticastSocket receiveMulticast;
		@Override
		public void run() {
			Target targetInfo = null;
			WifiManager.MulticastLock mlock = null;
			try {
                WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
                // Android's Wi-Fi stack filters multicast packets unless a multicast lock is held,
                // so receiving depends on acquiring the lock first.
                mlock = wifiManager.createMulticastLock("multicast.test");
                mlock.acquire();
                //加入多播组进行组播（监听消息）
				receiveMulticast = new MulticastSocket(localPort);
                // Passing true disables loopback, so packets this host sends to the group are not
                // delivered back to this socket.
                receiveMulticast.setLoopbackMode(true); // 禁用回环
				
				//检查是否是组播地址
				InetAddress group = InetAddress.getByName(multicastHost);
				if(! group.isMulticastAddress()){
					throw new Exception("请使用多播地址");
				}
				//加入多播组
				receiveMulticast.joinGroup(group);
				
				//创建数据报来对象，用于接受数据
                DatagramPacket dp = new DatagramPacket(new byte[RECEIVE_LENGTH], RECEIVE_LENGTH,
                        InetAddress.getByName(multicastHost), localPort);
                while(true){
                	//阻塞方法，若没有接收到数据则会在这阻塞。
                	System.out.println("组播-->阻塞之前-->长度："+dp.getLength());
                	receiveMulticast.receive(dp);
                	System.out.println("------组播-->阻塞之后-->长度："+dp.getLength());
                	// Only the first length bytes belong to this datagram; the reused buffer may
                	// hold older bytes past that point.
                	int length = dp.getLength();
                	byte[] dataTest = dp.getData();
                	for (int i = 0; i < length; i++) 
                	System.out.print(" " + dataTest[i]);
                	System.out.println();
                	targetInfo = handleMessage(dp);
                	if (targetInfo!=null) {//收到的是设备信息时，回复自己的信息并添加连接该设备
                		replySelfInformation();
                		addAndConnect(targetInfo);
					}
                }
			}catch(Exception e){
				e.printStackTrace();
                Log.e("ReceiveUDP", "Exception-->"+ e.getMessage());
				System.out.println(e.getMessage());
			}
			// The loop ends only through an exception, and the lock and the port go with it.
			if (mlock != null && mlock.isHeld())
				mlock.release();
			if (receiveMulticast != null)
				receiveMulticast.close();
			
		}
	}
    


}
