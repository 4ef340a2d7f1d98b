package com.obbetia.discover.test;

import android.util.Log;

import com.obbetia.utils.FunctionUtils;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 多播测试：把队列中的数据通过多播发送出去
 */
public  class ModelDiscoverClient
{
	static  final int RECEIVE_LENGTH=1024;
	static  String 	destAddressStr      ="239.253.0.1";
	static  int   	destPort 			=1990;
	static  int 	TTLTime				=4;				//网络间跳转数
	
	private Thread thread;
	private boolean isRunning;
	private Queue<byte[]> queueMsg = new LinkedList<byte[]>();
	
	public ModelDiscoverClient() {
		createUDPThread();
	}

	private void createUDPThread() {

			start();

	}

	public void start() {
		// A new sender is made only when none exists or the last one has finished, so calling this
		// while a sender runs does nothing.
		if (thread == null || !thread.isAlive()) {
			isRunning = true;
			thread = new Thread(new UDPClientRunnable());
			thread.start();
		}

	}

	public void stop() {
		isRunning = false;
		thread = null;
	}

	public  boolean isConnected() {
		return isRunning;
	}

	/**
	 * 发送数据
	 */
	public void sendData(Object data) {
		// The cast needs data to be a byte[]; any other type throws ClassCastException back to the
		// caller.
		if (!queueMsg.offer((byte[]) data)) {
			Log.e("UDPMulticastClient", "UDPMulticastClient-->queueMsg.offer(data)-->"
					+ " Error!");
		}

	}
	
	class UDPClientRunnable implements Runnable {
		private MulticastSocket multiSocket;

		@Override
		public void run() {
			try {
				java.net.InetAddress destAddress = InetAddress
						.getByName(destAddressStr);
				// A non-multicast address throws inside the try, so the thread prints the trace
				// and ends without sending anything.
				if (destAddress.isMulticastAddress()) {
					multiSocket = new MulticastSocket();
					
					multiSocket.setTimeToLive(TTLTime);
					// 每100毫秒从队列取一条数据发送
					while (isRunning) {
						byte[] sendMsg = queueMsg.poll();
						if (sendMsg != null) {
							sendMsg(sendMsg);
						}
						Thread.sleep(100);
					}
					multiSocket.close();
				} else {
					throw new Exception("地址不是多播地址");
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		private void sendMsg(byte[] sendMsg) {
			try {
				DatagramPacket dp = new DatagramPacket(sendMsg, sendMsg.length,
						InetAddress.getByName(destAddressStr), destPort);
				System.out.println("send:"+destPort+" "+destAddressStr); 
				multiSocket.send(dp);

				for(byte b :sendMsg)
					System.out.print(" "+FunctionUtils.changeByte16toString(b,true));	
				System.out.println();

			} catch (Exception e) {
				e.printStackTrace();

				System.err.println("send failed");

			}
		}

	}

}
