/*
 * Repeatedly multicasts a byte array on a background thread until stopped. The bytes travel in
 * group addresses and the pair index in packet lengths; the payloads are all zero. configStart
 * stores the array and starts a thread that runs init, loops sendData while isRunning holds, then
 * runs release. Each packet uses its own MulticastSocket and is followed by a 20 ms pause.
 */
package com.obbetia.skyconfig;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * Sends data in the form of multicast packages, encoding it in the
 * destination addresses and packet lengths.
 * 
 */
public class ConfigSenderImp implements ConfigSender {

	private static final int IDENTIFY_SEND_INTERVAL = 3;
	private static final int DATA_INDEX_BIAS = 13;
	private static final int LEN_IDENTIFY = 5;
	private static final String IP_HEADER_IDENTIFY = "5.13.";
	private static final String IP_DATA_IDENTIFY = "88.";
	private static final String IP_PREFIX_BASE = "239.";
	private static final long SEND_INTERVAL = 20;
	private static final int DEFAULT_PORT = 1988;
	private Thread thread;
	private volatile boolean isRunning = false;
	private byte[] bytes;
	private Runnable sendProcess = new Runnable() {

		@Override
		public void run() {
			init();
			while (isRunning) {
				try {
					sendData(bytes);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			release();
		}
	};

	protected void init() {

	}

	protected void release() {

	}

	protected void sendPack(DatagramPacket datagramPacket, String ip_addr) throws Exception {
		MulticastSocket sock = new MulticastSocket();
		try {
			sock.setReuseAddress(true);
			sock.joinGroup(InetAddress.getByName(ip_addr));
			sock.send(datagramPacket);
		} finally {
			sock.close();
		}
	}

	private void send(String ip, int len) throws Exception {
		InetAddress inetAddress = InetAddress.getByName(ip);
		InetSocketAddress sockAddr = new InetSocketAddress(inetAddress, DEFAULT_PORT);
		byte[] pack = new byte[len];
		sendPack(new DatagramPacket(pack, len, sockAddr), ip);
		Thread.sleep(SEND_INTERVAL);
	}

	private void sendData(byte[] datas) throws Exception {
		// header address carries the data length; each data address carries two bytes,
		// and the packet length carries their index
		String ip_identify = IP_PREFIX_BASE + IP_HEADER_IDENTIFY + datas.length;
		String ip;
		for (int i = 0; i < datas.length; i += 2) {
			if (i % IDENTIFY_SEND_INTERVAL == 0) {
				send(ip_identify, LEN_IDENTIFY);
			}
			ip = IP_PREFIX_BASE + IP_DATA_IDENTIFY;
			ip += (datas[i] & 0xff) + "." + (i + 1 < datas.length ? (datas[i + 1] & 0xff) : 0);
			send(ip, i / 2 + DATA_INDEX_BIAS);
		}
	}

	@Override
	public boolean configStart(byte[] datas) {
		boolean started = true;
		if (!isRunning) {
			isRunning = true;
			bytes = datas;
			thread = new Thread(sendProcess);
			thread.start();
		} else {
			started = false;
		}
		return started;
	}

	@Override
	public boolean configStop() {
		boolean stopped = false;
		if (isRunning) {
			isRunning = false;
			// The interrupt wakes the thread from its pause. The exception is caught in the loop,
			// which then sees the cleared flag and exits, so release still runs.
			thread.interrupt();
			thread = null;
			stopped = true;
		}
		return stopped;
	}

	@Override
	public boolean isRunningConfig() {
		return isRunning;
	}

	@Override
	public boolean toggle(byte[] datas) {
		if (isRunningConfig()) {
			configStop();
		} else {
			configStart(datas);
		}
		return isRunningConfig();
	}

	public static void main(String[] args) {
		ConfigSender configSender = new ConfigSenderImp();
		int size = 47;
		byte[] datas = new byte[size];
		for (int i = 0; i < size; i++) {
			datas[i] = (byte) i;
		}
		configSender.configStart(datas);
	}

}
