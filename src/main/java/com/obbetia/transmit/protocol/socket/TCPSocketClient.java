/*
 * Sends and receives raw bytes over TCP for one device, reporting connection state and incoming
 * data to a TransmitClientCallback. start creates a TCPThread unless one is still connecting or
 * connected; sendData queues byte arrays only while the socket is connected, and the sender thread
 * drains that queue every 100 ms. stop only clears isSocketConnect, after which the sender loop
 * exits and closeSocket ends the link, reporting false unless a newer thread has taken over.
 * Heartbeat devices also drop the link when no heartbeat reply arrives within 15 seconds.
 */
package com.obbetia.transmit.protocol.socket;

import android.util.Log;

import com.obbetia.aidl.Device;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.transmit.protocol.TransmitClientCallback;
import com.obbetia.transmit.protocol.TransmitClientInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * TCP transport: a TCPThread opens the socket, then starts separate sender, receiver and optional
 * heartbeat threads that all loop while isSocketConnect is true and their TCPThread is the current
 * one.
 */
public class TCPSocketClient implements TransmitClientInterface {
	private String deviceUID;
	private String targetIP;
	private int targetPort;
	/**
	 * The current link; workers compare themselves against it so that a replaced TCPThread's
	 * workers stop, and it is nulled on a failed connect or in closeSocket.
	 */
	private volatile TCPThread tcpThread;
	/**
	 * isSocketConnect is the shared run flag of all workers; isNeedHeartbeat is set only by the
	 * Device constructor for the matching device name.
	 */
	private volatile boolean isSocketConnect, isNeedHeartbeat = false;
	private TransmitClientCallback callback;
	/**
	 * sendData adds and the sender thread polls; entries still queued when a link closes remain
	 * for the next link.
	 */
	private Queue<byte[]> queueMsg = new ConcurrentLinkedQueue<byte[]>();

	public String getDeviceUID() {
		return deviceUID;
	}

	public TCPSocketClient(Device device, final TransmitClientCallback callback) {
		super();
		this.callback = callback;
		this.deviceUID = device.getDeviceUID();
		this.targetIP = device.getDeviceIP();
		this.targetPort = device.getDevicePort();
		if (TARGET_NAME.AIRCONDITIONER_OBBETIA.equals(device.getDeviceName())) {
			isNeedHeartbeat = true;
		}
	}

	public TCPSocketClient(String UID, String IP, int port,
			final TransmitClientCallback callback) {
		super();
		this.callback = callback;
		this.deviceUID = UID;
		this.targetIP = IP;
		this.targetPort = port;
	}

	/**
	 * Synchronized with the ownership check in closeSocket, so a start and a closing thread cannot
	 * both settle who owns tcpThread.
	 */
	@Override
	public synchronized void start() {
		if (tcpThread != null) {
			// A thread that is still connecting is alive with a null socket and is left to finish; a
			// link that stop has cleared gets a new thread, and the old thread's workers then end.
			if (!isSocketConnect && (tcpThread.isSocketConnected() || !tcpThread.isAlive())) {
				System.out.println("TCP-->start-->!tcpThread.isSocketConnected()-->重新创建TCPSocket");
				createTCPSocket();
			} else
				System.out.println("TCP-->start-->tcpThread.isSocketConnected()");
		} else {
			System.out.println("TCP-->start-->tcpThread == null-->创建TCPSocket");
			createTCPSocket();
		}
	}

	@Override
	public void stop() {
		// The socket is closed by the sender thread when its loop next checks the flag, within
		// about 100 ms.
		isSocketConnect = false;
	}

	@Override
	public boolean isConnected() {
		// Stays true after stop until closeSocket clears tcpThread.
		return tcpThread != null ? tcpThread.isSocketConnected() : false;
	}

	@Override
	public void sendData(Object data) {
		if (!isConnected()) {
			Log.e("TCP", "sendData-->TCP未连接");
			return;
		}
		if (!queueMsg.offer((byte[]) data))
			Log.e("TCPClient", "TCPClient-->queueMsg.offer(data)--> Error!");
	}

	@Override
	public String getBinderDeviceUID() {
		return getDeviceUID();
	}

	private void createTCPSocket() {
		tcpThread = new TCPThread();
		tcpThread.start();
	}
	private String changeTime()   
    {   
		// 获得一个 java.sql包中的时间戳
       Timestamp ts = new Timestamp(System.currentTimeMillis());    
        String tsStr = ""; 
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");   
        try   
        {   
			// 实现时间戳到字符串的转换
            tsStr = sdf.format(ts);   
            System.out.println(tsStr);  
        }   
        catch (Exception e)   
        {   
            e.printStackTrace();   
        }
		return tsStr;
    }    
	class TCPThread extends Thread {
		Socket socket = null;
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		/**
		 * Last heartbeat reply time, seeded when the thread is created so the 15 s limit counts
		 * from then.
		 */
		long beatHeartTime = 0;
		public TCPThread() {
			beatHeartTime = System.currentTimeMillis();
		}
		@Override
		public void run() {
			super.run();
			try {
				// 创建一个Socket
				System.out.println("TCP-->RUN-->开始创建socket-->IP="+targetIP+" port="+targetPort);
				// Blocks this thread; until it returns, socket is null and isSocketConnected is
				// false, which is how start leaves a connecting thread alone.
				socket = new Socket(targetIP, targetPort);
				System.out.println("TCP-->RUN-->创建socket成功");
				os = new BufferedOutputStream(socket.getOutputStream());
	            is = new BufferedInputStream(socket.getInputStream());
				isSocketConnect = true;
				callback.onConnectedSucessed(TCPSocketClient.this, true);
			} catch (ConnectException e) {
				try {
					Log.e("TCP", "Socket ConnectException--> " + e.toString());
					System.out.println("TCP-->RUN-->创建socket失败");
					isSocketConnect = false;
					callback.onConnectedSucessed(TCPSocketClient.this, false);
					tcpThread = null;
					return;
				} catch (Exception e1) {
					Log.e("TCP", "TCP-->RUN-->Exception-->" + e1.toString());
					return;
				}
			} catch (Exception e) {
				try {
					Log.e("TCP", "Socket Connect2 Exception--> " + e.toString());
					isSocketConnect = false;
					callback.onConnectedSucessed(TCPSocketClient.this, false);
					tcpThread = null;
					return;
				} catch (Exception e1) {
					Log.e("TCP", "TCP-->RUN-->Exception-->" + e1.toString());
					return;
				}
			}

			// The workers are started and run returns, so this thread ends while they keep the
			// link going.
			try {
				sendMSG();
				receiveMSG();
				if(isNeedHeartbeat)
					{beatHeartThread();}
			} catch (Exception e) {
				Log.e("TCP", "TCP-->RUN-->Exception-->" + e.toString());
			}
		}

		public boolean isSocketConnected() {
			return socket != null ? socket.isConnected() : false;
		}

		private void sendMSG() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Leaves when stop clears the flag or a newer TCPThread replaces this one;
					// either way this thread then closes the socket.
					while (isSocketConnect && tcpThread == TCPThread.this) {
						try {
							byte[] sendMsg = queueMsg.poll();
							if (sendMsg != null)
								sendTCP(sendMsg);
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("TCP", "sendTCP-->Exception");
						}
					}
		            Log.e("TCP", "sendMSG-->over!");
		            closeSocket();
				}
			}).start();
		}

		private void receiveMSG() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isSocketConnect && tcpThread == TCPThread.this) {
						try {
							// A read takes at most 1024 bytes, so one device message may come
							// split across reads or merged with another; each chunk is passed on
							// as read.
							byte buff[] = new byte[1024];
		                    int count = 0;
		                    // read blocks until data arrives and returns -1 at end of stream,
		                    // which ends the inner loop.
		                    while ((count = is.read(buff)) > 0) {
		                    	 System.out.print("receiveTCP-->" + changeTime() + "-->bytes = "+buff+" , count = "+count+"-->");
		                    	 byte[] buffs = new byte[count];
		                    	 for(int i = 0 ; i < buffs.length ; i++)
		                    	 {
		                    		 buffs[i] = buff[i];
		                    		 System.out.print(buffs[i]+" ");
		                    	 }
		                    	 System.out.println(); 
		                    	// 心跳回包只刷新心跳时间
		                    	if(count >= 3 && buffs[0] == -82 && buffs[1] == 0 && buffs[2] == 0)
		                    	{
		                    		beatHeartTime = System.currentTimeMillis();
		                    	}else{callback.onReceiveMsg(TCPSocketClient.this, buffs);}
		                    }
		                    // End of stream: the device has closed the link, so this thread's link stops.
		                    if (tcpThread == TCPThread.this)
		                    	TCPSocketClient.this.stop();
							// stop has just cleared the flag, so after this pause the outer loop
							// normally ends.
							Thread.sleep(100);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("TCP", "receiveMsg-->Exception-->" + e.toString());
						}
					}
		            Log.e("TCP", "receiveMSG-->over!");
				}
			}).start();
		}
		/**
		 * Sends a heartbeat every 3 s and stops the link once 15 s pass without a reply; with the
		 * last reply at t=0, the check at t=15 s calls stop.
		 */
		private void beatHeartThread()
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isSocketConnect && tcpThread == TCPThread.this) {
						try {
							sendTCP(new byte[]{(byte) 0xAE,0x00,0x00});
							if(System.currentTimeMillis()-beatHeartTime >= 15000)//大于15秒断开
							{TCPSocketClient.this.stop();}
							Thread.sleep(3000);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("TCP", "beatHeartThread-->Exception-->" + e.toString());
						}
					}
				}
			}).start();
		}
		/**
		 * Called from both the sender and heartbeat threads; each call writes the whole array and
		 * then flushes.
		 */
		private void sendTCP(byte[] sendMsg) throws Exception {
			System.out.print("sendTCP-->" + changeTime() + "-->UID="
					+ getDeviceUID() + " --> ");
			for (byte d : sendMsg) {
				System.out.print(" " + d);
			}
			System.out.println();
			os.write(sendMsg);
            os.flush();
		}

		/**
		 * Called only by the sender thread after its loop ends; an exception from any close skips
		 * the state reset below.
		 */
		private void closeSocket() {
			try {
				os.close();
				is.close();
				socket.close();
				// A start after stop may already have put a new thread in place, which keeps the link.
				synchronized (TCPSocketClient.this) {
					if (tcpThread == this) {
						isSocketConnect = false;
						tcpThread = null; 
						callback.onConnectedSucessed(TCPSocketClient.this, false);
					}
				}
			} catch (Exception e) {
				Log.e("TCP", "closeSocket-->Exception-->" + e.toString());
			}
		}
	}

}
