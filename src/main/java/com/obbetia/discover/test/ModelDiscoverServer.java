package com.obbetia.discover.test;

import android.content.Context;

import com.obbetia.discover.protocol.UDPServerCallback;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class ModelDiscoverServer
{
	static final int RECEIVE_LENGTH = 1024;
	static  String 	multicastHost =  "239.253.0.1";
	static  int   	localPort =1993;
	private UDPServerCallback callback;

	
	public UDPServerCallback getCallback() {
		return callback;
	}

	public void setCallback(UDPServerCallback callback) {
		this.callback = callback;
	}

	public ModelDiscoverServer(Context context) {
		createUDPThread();
	}

	private void createUDPThread() {
		new Thread(new UDPThread()).start();
	}

	class UDPThread implements Runnable {
		private MulticastSocket receiveMulticast;

		@Override
		public void run() {
			try {

				java.net.InetAddress receiveAddress = InetAddress
						.getByName(multicastHost);
				if (receiveAddress.isMulticastAddress()) {
					receiveMulticast = new MulticastSocket(localPort);
					receiveMulticast.joinGroup(receiveAddress);
				} else
					throw new Exception("请使用多播地址");

				// One 1024-byte buffer and one packet are reused for every receive; a longer
				// datagram is cut to fit the buffer.
				byte[] buffer = new byte[RECEIVE_LENGTH];
				DatagramPacket dp = new DatagramPacket(buffer, buffer.length);

				// There is no stop flag; the loop ends only when receive throws, and the catch then
				// closes the socket.
				while (true) {

					receiveMulticast.receive(dp);

					System.out.println("收到数据");
					// Printing the array object itself gives its type-and-hash string, not the
					// bytes that were received.
					System.out.println(dp.getData().toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.getMessage());
				// The socket is still null when the failure came before it was created, such as a
				// non-multicast address.
				if (receiveMulticast != null)
					receiveMulticast.close();
			}
		}
	}

}
