/*
 * Runs queued jobs one at a time on one background thread and hands each result back through an
 * Android Handler. addTask wraps the RunTask in an Executor, a Handler built on the calling
 * thread, so that thread needs a Looper and is where onCallback runs; the first addTask also
 * starts the worker. run() takes tasks in FIFO order, calls onRun, then posts the result. Stop()
 * clears mIsRunning and interrupts the worker, after which results are no longer posted and the
 * loop ends; mHasStarted stays true, so later addTask calls only queue.
 */
package com.sdk.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint("HandlerLeak")
public class TaskThread extends Thread {
	
	protected boolean mIsRunning = false;
	protected boolean mHasStarted = false;
	
	/**
	 * Unbounded FIFO shared by callers and the worker; take() blocks while it is empty.
	 */
	LinkedBlockingQueue<RequestTask> mRequestQueue = new LinkedBlockingQueue<TaskThread.RequestTask>();
	
	public void addTask(int aToken,Object aCookie,RunTask aRunTask){
		if(null != aRunTask){
			mRequestQueue.add(new RequestTask(aToken, aCookie, new Executor(aRunTask)));
			if(!mHasStarted){
				mHasStarted = true;
				mIsRunning = true; // counts as running from its start, so the next task joins this queue
				this.start();
			}
		}
	}
	
	public int taskCount(){
		return mRequestQueue.size();
	}

	@Override
	public void run() {
		super.run();
		try {
			mIsRunning = true;
			while(true){
				// An interrupt while blocked here throws InterruptedException, caught by the outer
				// catch, which ends the loop.
				RequestTask nTask = mRequestQueue.take();
				if(null != nTask && null != nTask.executor){
					Object nObj = null;
					try{
						 nObj = nTask.executor.run(nTask.token, nTask.cookie);
					}catch (Exception e) {
						e.printStackTrace();
					}finally{
						// Skips delivery once Stop() has run; nObj is still null here if onRun
						// threw.
						if(mIsRunning){
							nTask.executor.callback(nObj);
						}
					}
				}
				if(!mIsRunning || Thread.currentThread().isInterrupted()){
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			mIsRunning = false;
		}
	}
	
	public boolean IsRunning(){
		return mIsRunning;
	}
	
	public void clearTask(){
		mRequestQueue.clear();
	}
	
	public void Stop(){
		this.interrupt();
		mIsRunning = false; 
	}
	
	public interface RunTask{
		Object onRun(int token,Object aCookie);
		void onCallback(Object aCookie);
	}
	
	class RequestTask{
		public int token = 0;
		public Object cookie = null;
		public Executor executor ;
		
		public RequestTask(int aToken,Object aCookie,Executor aExecutor){
			token = aToken;
			cookie = aCookie;
			executor = aExecutor;
		}
	}
	
	class Executor extends Handler{
		public static final int HANDLER_CALLBACK_MSG = 0x10;
		private RunTask mRunTask;
		public Executor(RunTask callback){
			mRunTask = callback;
		}
		
		public Object run(int token,Object aCookie){
			if(null != mRunTask){
				return mRunTask.onRun(token, aCookie);
			}
			return null;
		}
		
		public void callback(Object aCookie){
			Message msg = this.obtainMessage(HANDLER_CALLBACK_MSG);
			msg.obj = aCookie;
			this.sendMessage(msg);
		}
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_CALLBACK_MSG:
				if(null != mRunTask){
					mRunTask.onCallback(msg.obj);
				}
				break;
			default:
				break;
			}
		};
	}
}
