/*
 * Drains a queue of messages on a worker thread and hands each one to the listener, spacing
 * deliveries at least sendPeriodMS apart. Producers call addDataToQueue from any thread, and the
 * queue is guarded by its own monitor. run loops over process until stop clears the volatile flag,
 * then calls the listener's release.
 */
package com.obbetia.transmit.protocol.thread;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class TransmitClientRunnable implements Runnable
{	
	protected static int sendPeriodMS = 60;//每帧发送数据的最小间隔60ms
	protected Queue<Object> queueMsg = new LinkedList<Object>();
	protected long lastSendTime = 0;//最后发送时间
	private volatile boolean isRunning = true;
	
	public boolean isRunning() {
		return isRunning;
	}

	private TransmitClientRunnableListener listener;
	
	public TransmitClientRunnable(TransmitClientRunnableListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run() 
	{
		try
		{
			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
			
			while(isRunning)
			{
				process();
			}
			// release is reached only after stop ends the loop; an exception thrown from process
			// skips it.
			release();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void stop()
	{
		isRunning = false;
	}
	
	public void start()
	{
		isRunning = true;
	}
	
	public void addDataToQueue(Object data)
	{
		boolean offered;
		synchronized (queueMsg)
		{
			offered = this.queueMsg.offer(data);
		}
		if(!offered)
		{
			Log.e("TransmitClientRunnable", "TransmitClientRunnable-->queueMsg.offer(data)--> Error!");
		}
	}
	
	private void process()
	{
		long currentTime = System.currentTimeMillis();
		// The comparison is strict: with 60 ms, a message goes out only once 61 ms or more have
		// passed since the last send.
		if(currentTime-lastSendTime > sendPeriodMS)
		{
			Object data = null;
			synchronized (queueMsg) 
			{
				data = queueMsg.poll();
			}
			if(data != null)
			{
				operate(data);
				// The time is taken after operate returns, so the gap is measured from the end of
				// the previous delivery.
				lastSendTime = System.currentTimeMillis();
			}
			else
			{
				try 
				{
					// An empty queue pauses the loop 5 ms before the next poll.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void release()
	{
		listener.release();
	}
	
	private void operate(Object data)
	{
		listener.operateQueue(data);
	}
}
