package com.obbetia.discover.protocol;

import android.util.Log;

import com.obbetia.utils.FunctionUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
	该类负责构建UDP广播客户端，创建时自动启动发送线程。
	发送的数据先进入队列，由发送线程逐条取出并广播。
*/
public class UDPBroadcastClient {
    private volatile boolean isRunning;
    private Queue<byte[]> queueMsg = new ConcurrentLinkedQueue<byte[]>();
    // 广播地址和目标端口
    static String destAddressStr = "255.255.255.255";
    static int destPort = 1995;
    static final int RECEIVE_LENGTH = 1024;//使用最大数据长度表示接收数据长度
    private Thread thread;

    public UDPBroadcastClient(){
        createUDPThread();
    }

    private void createUDPThread() {
        start();
    }
    
    /**
     * A new thread is made only when none exists or the previous one has ended, so calling start
     * on a running client does nothing.
     */
    public void start() {
        if(thread==null || ! thread.isAlive()){
            isRunning = true;
            thread = new Thread(new UDPClientRunnable());
            thread.start();
        }
    }
    
    /**
     * The old thread sees the flag at its next pass, closes its socket and exits; messages still
     * queued stay for the next start.
     */
    public void stop() {
        isRunning = false;
        thread = null;
    }
    
    public boolean isConnected(){
        return isRunning;
    }

    /**
     * The argument must be a byte[]; any other type throws ClassCastException. The queue is an
     * unbounded ConcurrentLinkedQueue, so offer does not fail.
     */
    public void sendData(Object data){//发送广播数据
        if(!queueMsg.offer((byte[])data)){
            Log.e("UDPBroadcastClient" , "UDPBroadcastClient-->queueMsg.offer(data)--> Error!");
        }
    }

    // 发送广播数据的客户端线程
    class UDPClientRunnable implements Runnable {
        private DatagramSocket broadSocket;

        @Override
        public void run() {
            try {               
                //创建发送广播的socket对象
                broadSocket = new DatagramSocket();
                while (isRunning) {
                    byte[] sendMsg =  queueMsg.poll();
                    if (sendMsg != null) {
                        sendMsg(sendMsg);
                    }
                    Thread.sleep(100);
                }
                broadSocket.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        private void sendMsg(byte[] sendMsg) {
            try {
                DatagramPacket dp = new DatagramPacket(sendMsg, sendMsg.length, InetAddress.getByName(destAddressStr),
                        destPort);
                broadSocket.send(dp);
                System.out.print("sendBroadcastUDP:");
                byte[] data = dp.getData();
                for (byte d : data) {
                    System.out.print(" " + FunctionUtils.changeByte16toString(d, true));
                }
                System.out.println();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
}
