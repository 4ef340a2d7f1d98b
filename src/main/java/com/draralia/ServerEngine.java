/*
 * Keeps one process-wide engine that starts the native core, registers itself as the core's global
 * observer and passes global events on to registered listeners. loadInstance must run before any
 * events can arrive, because it initializes the core with this object. unloadInstance shuts the
 * core down and drops the instance, so the next load starts fresh. Calls to OnGlobalEvent are
 * repackaged as handler messages, so observers run on the Looper thread that built the engine.
 */
package com.draralia;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sdk.util.CPUUtils;

import java.util.HashSet;

@SuppressLint("HandlerLeak")
public class ServerEngine implements GlobalObserver {  
    
    /**
     * Single shared instance, created by loadInstance and cleared by unloadInstance.
     */
    protected static ServerEngine mInstance = null;     

	public static final int MSG_CONNECT_SERVER = 1; 
	public static final int MSG_CONNECT_DEVICE = 2; 
	public static final int MSG_CONNECT_ONEVENT = 3; 
	
	private Handler mEventHandler = null;
	/**
	 * Set membership ignores duplicate registrations, and the order in which observers are
	 * notified is unspecified.
	 */
	private HashSet<OnServerObserver>  mObservers = new HashSet<OnServerObserver>();
	
	private ServerEngine() {
		// A Handler built with no Looper argument binds to the constructing thread's Looper, so
		// loadInstance must first run on a thread that has one, such as the main thread.
		mEventHandler = new EventHandler();		
	}
	
	public static ServerEngine loadInstance() {

		if(mInstance == null) {
			mInstance = new ServerEngine();
			ClientCore.Initialize(mInstance);
			
			// The decode mode is set once, right after Initialize, and only when the instance is
			// first created.
			int decodeMode = CPUUtils.IsSupportGLRender() ? 0 : 2;
			ClientCore.SetDecodeMode(decodeMode);
		}
		return mInstance;
	}
	
	public static void unloadInstance() {
		if(mInstance != null) {
			ClientCore.UnInitialize();
			mInstance = null;
		}
	}
        
	
	public void addObserver(OnServerObserver l) {
		mObservers.add(l);		
	}
	
	
	public void removeObserver(OnServerObserver l){	
		mObservers.remove(l);		
	}

	public void clearObservers() {		
		mObservers.clear();
	}	
	
	
	public void ScanLanDevices() {
		ClientCore.ScanLanDevices();
	}
	
	public void StartEzLinkListen(int time_out) {
		ClientCore.StartEzLinkListen(time_out);
	}
	
	public void StopEzLinkListen() {		
		ClientCore.StopEzLinkListen();
	}
	
	
	@Override
	public void OnGlobalEvent(int code, String content) {
		
    	Bundle bundle = new Bundle();
    	bundle.putInt("code", code);
    	bundle.putString("content",content);

    	// obtainMessage takes a pooled message already targeted at mEventHandler, so sendMessage
    	// queues it on that handler.
    	Message msg = mEventHandler.obtainMessage(MSG_CONNECT_ONEVENT);
    	msg.setData(bundle);
    	mEventHandler.sendMessage(msg);		
	}
	
	
    class EventHandler extends Handler {
    	
        @Override
        public void handleMessage(Message msg) {
            
        	if (msg.what == MSG_CONNECT_ONEVENT) {
        		
        		Bundle bundle = msg.getData();
        		int code = bundle.getInt("code");
        		String content = bundle.getString("content");
        		
        		// code is used as an ordinal of ZEventCode, so code 0 maps to its first constant
        		// and native codes must follow the enum's declaration order.
        		ZEventCode nCode = ZEventCode.values()[code];
        		
    			try {
    				if(!mObservers.isEmpty()) {
    					// Iterating a copy lets an observer add or remove observers inside its
    					// callback without a ConcurrentModificationException on mObservers.
    					HashSet<OnServerObserver> ls = new HashSet<OnServerObserver>();
    					for (OnServerObserver l : mObservers){	
    						ls.add(l);
    					}				
    					for (OnServerObserver l : ls){	
    						l.onServerEvent(nCode, content);
    					}
    				}				
    			}catch (Exception e) {
    				// A throwing observer ends this dispatch, so observers later in the iteration
    				// miss the event; the error is only printed.
    				e.printStackTrace();
    			} 

            }
        }
    }
        
    public interface OnServerObserver {
		public void onServerEvent(ZEventCode code, String content); 
	}
}
