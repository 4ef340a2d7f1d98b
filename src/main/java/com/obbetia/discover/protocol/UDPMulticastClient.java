package com.obbetia.discover.protocol;

import android.util.Log;

import com.obbetia.utils.FunctionUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
	该类负责构建UDP组播客户端，创建时自动启动发送线程。
	发送的数据先进入队列，由发送线程逐条取出并组播。
*/
public class UDPMulticastClient {
    //TTL用来设置多播消息发送范围
    static int TTLTime = 4;
    /**
     * Read by the sender thread on every pass; volatile so that stop is seen without locking.
     */
    private volatile boolean isRunning;
    private Queue<byte[]> queueMsg = new ConcurrentLinkedQueue<byte[]>();
    // 使用多播传输地址：224.0.0.0 - 239.255.255.255
    static String destAddressStr = "239.253.0.1";
    static int destPort = 1993;
    static final int RECEIVE_LENGTH = 1024;//使用最大数据长度表示接收数据长度
    private Thread thread;

    public UDPMulticastClient(){
        createUDPThread();
    }

    private void createUDPThread() {
        start();
    }
    
    /**
     * Makes a new thread only when none exists or the last one ended, so repeated calls on a
     * running client do nothing.
     */
    public void start() {
        if(thread==null || ! thread.isAlive()){
            isRunning = true;
            thread = new Thread(new UDPClientRunnable());
            thread.start();
        }
    }
    
    public void stop() {
        isRunning = false;
        thread = null;
    }
    
    public boolean isConnected(){
        return isRunning;
    }

    /**
     * Non-byte[] arguments throw ClassCastException; the unbounded queue makes offer always
     * succeed.
     */
    public void sendData(Object data){
        if(!queueMsg.offer((byte[])data)){
            Log.e("UDPMulticastClient" , "UDPMulticastClient-->queueMsg.offer(data)--> Error!");
        }
    }

    // 发送组播数据的客户端线程
    class UDPClientRunnable implements Runnable {
        private MulticastSocket multiSocket;

        @Override
        public void run() {
            // Setup checks the group address, joins the group and sets the TTL before the loop;
            // any failure here ends the thread without sending anything.
            try {
                //初始化地址和端口
                InetAddress destAddress = InetAddress.getByName(destAddressStr);
                //检查是否是组播地址
                if(! destAddress.isMulticastAddress()){
                    throw new Exception("地址不是多播地址");
                }
                //创建MutilcastSocket对象
                multiSocket = new MulticastSocket();
                //加入多播组
                multiSocket.joinGroup(destAddress);
                //设置该套接口广播信息的ttl
                multiSocket.setTimeToLive(UDPMulticastClient.TTLTime);
                //发送数据
                while (isRunning) {
                    byte[] sendMsg =  queueMsg.poll();
                    if (sendMsg != null) {
                        sendMsg(sendMsg);
                    }
                    // The 100 ms pause limits sending to about ten queued messages per second.
                    Thread.sleep(100);
                }
                multiSocket.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        private void sendMsg(byte[] sendMsg) {
            try {
                DatagramPacket dp = new DatagramPacket(sendMsg, sendMsg.length, InetAddress.getByName(destAddressStr),
                        destPort);
                multiSocket.send(dp);
                System.out.print("sendMutilcastUDP:");
                // getData returns the queued array itself, so the whole message is printed in hex.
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


	/**
	 * Sends the text 11#msg once to the group, then blocks until any datagram reaches the socket's
	 * automatically chosen port. It then prints the sent packet's text and closes.
	 */
	public static void main(String[] args) throws Exception{
        //初始化地址和端口
        InetAddress destAddress = InetAddress.getByName(destAddressStr);
        //检查是否是多播地址
        if(! destAddress.isMulticastAddress()){
            throw new Exception("地址不是多播地址");
        }
        //创建MutilcastSocket对象
        MulticastSocket multiSocket = new MulticastSocket();
        //设置该套接口广播信息的ttl
        multiSocket.setTimeToLive(TTLTime);
        byte[] sendMSG = "11#msg".getBytes();
        //创建发送类型的数据报
        DatagramPacket dp = new DatagramPacket(sendMSG, sendMSG.length, destAddress, destPort);

        //发送数据
        multiSocket.send(dp);
        //创建接收类型的数据报
        DatagramPacket dpreceive = new DatagramPacket(new byte[RECEIVE_LENGTH], RECEIVE_LENGTH);
        multiSocket.receive(dpreceive);

        System.out.println(new String(dp.getData()).trim());
        multiSocket.close();
    }
}
