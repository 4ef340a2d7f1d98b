/*
 * Listens on UDP port 1992 for broadcast announcements on a thread started by the constructor.
 * Each datagram is printed and parsed by handleMessage. When parsing yields a device, the server
 * first replies with its own probe and then registers and connects the device through
 * addAndConnect.
 */
package com.obbetia.discover.protocol;

import android.content.Context;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/*
	该类负载构建UDP广播服务器，并自动打开服务端口通道接收数据。
	同一端口不能被多个实例同时打开，故该类应只创建一个实例。
 */
public class UDPBroadcastServer extends UDPServer {
	
    static int localPort = 1992; // 广播接收端口
    static String broadcastHost = "255.255.255.255";

    public UDPBroadcastServer(Context context){//构造函数。
    	this.context = context;
    	createUDPThread();
    }
    
    private void createUDPThread() {
        System.out.println("createBroadcastUDPThread");
        Thread thread = new Thread(new UDPThread());
        thread.start();
    }
    class UDPThread implements Runnable {//消息接收线程
        private DatagramSocket broadSocket;
        @Override
        public void run() {
        	Target targetInfo = null;
            try {
                //创建接收广播的socket对象
                broadSocket = new DatagramSocket(localPort);
                //创建数据报来对象，用于接受数据
                DatagramPacket dp = new DatagramPacket(new byte[RECEIVE_LENGTH], RECEIVE_LENGTH,
                        InetAddress.getByName(broadcastHost), localPort);
                while(true){
                	//阻塞方法，若没有接收到数据则会在这阻塞。
                	System.out.println("广播-->阻塞之前-->长度："+dp.getLength());
                	broadSocket.receive(dp);
                	System.out.println("------广播-->阻塞之后-->长度："+dp.getLength());
                	// Only the first length bytes are this datagram; the reused buffer may still
                	// hold older bytes past that point.
                	int length = dp.getLength();
                	byte[] dataTest = dp.getData();
                	for (int i = 0; i < length; i++) 
                	System.out.print(" " + dataTest[i]);
                	System.out.println();
                	targetInfo = handleMessage(dp);
                	// A null result means a non-announcement or malformed packet, and it is
                	// skipped without a reply.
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
            // The loop ends only through an exception, and the port goes with it.
            if (broadSocket != null)
                broadSocket.close();
        }
    }
}
