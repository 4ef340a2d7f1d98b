/*
 * Queues the same 24-byte array on a ModelDiscoverClient ten times, 100 ms apart, from a separate
 * thread; the client's own loop then sends one array per 100 ms.
 */
package com.obbetia.discover.test;

/**
 * 多播发送测试：连续发送10次测试数据
 */
public class ModelSendTest
{
	static ModelDiscoverClient client;
	static byte[] data;
	public static void main(String[] args)
	{
		
		client   =  new  ModelDiscoverClient();
		data     =new  byte[]{-0x42,2,1,6,
				(byte) 0xAA,(byte) 0xBB,(byte) 0xCC,(byte) 0xDD,(byte) 0xEE,-1,
				2,2,0,2,3,5,
				0x4C,0x49,0x47,0x48,0x54,4,1,5,};
		new Thread(myRunnable).start();
		
	
	}

	/**
	 * Assigned when the class loads, before main runs, so it is ready when main starts the thread.
	 */
	private static Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            int count = 10;
            while (count > 0) {
            	client.sendData(data);
            	
                count--;
                try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        }
    };


}
