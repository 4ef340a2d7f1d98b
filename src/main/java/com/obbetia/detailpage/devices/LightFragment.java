/*
 * Shows a light's power state on a detail screen and lets a remote's D-pad toggle it. Releasing
 * left or right on the power button flips the cached on/off flag, updates the button text and
 * image, and sends a fixed byte frame for the new state through MyApplication.mService. A
 * broadcast receiver, registered on the constructor's context, listens for data pushed for this
 * device, parses it as JSON into ApStatus and redraws from its power bit. The receiver is
 * registered in onCreateView and unregistered exactly once, either on BACK or in onDestroyView,
 * guarded by a shared flag.
 */
package com.obbetia.detailpage.devices;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.obbetia.aidl.Device;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;

@SuppressLint("ValidFragment")
public class LightFragment extends Fragment {
	
	ObbetiaAirConditioner ac = new ObbetiaAirConditioner();
    Button bnpower;
    ObbetiaAirConditioner.AirConditionerKey acstatus;
    private ImageView Lightiv;
    /**
     * Cached power state; each key toggle flips it, and each status broadcast for this device
     * overwrites it.
     */
    private boolean trunOnOrOff = false;
    private String ac_power = "";
    private Receiver receiveBroadCast; // 广播接收器
    /**
     * Set once the receiver has been unregistered, so BACK and onDestroyView never both unregister
     * it; unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    private boolean UnRegisterReceiverFlag = false;

    private Device device;
    private Context cxt;
	/**
	 * Keeps the device used for sendData and UID matching, and the context the receiver is
	 * registered and unregistered on; both of those calls must use this same context.
	 */
	public LightFragment(Device device,Context cxt) {
		this.device = device;
		this.cxt = cxt;
	}

	private View.OnKeyListener bnlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!UnRegisterReceiverFlag)
                {
                    UnRegisterReceiverFlag = true;
                    cxt.unregisterReceiver(receiveBroadCast);
                }                
                // Breaking out leads to return false, so BACK is not consumed and normal back
                // navigation still happens after unregistering.
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // Only key release toggles, so one press flips the state once; the DOWN event is
                // still consumed by the return true below, which keeps focus from moving off the
                // button.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (v.getId() == bnpower.getId()) {
                    	System.out.println("device.getDeviceName():"+device.getDeviceName()+"  "+TARGET_NAME.LIGHT_XIAOMING.getName());
                    	byte[] data = null;
                    	// Picks the frame format: when TARGET_NAME.LIGHT_XIAOMING reports equal to
                    	// the device name, a 21-byte frame with sixteen fill bytes is sent,
                    	// otherwise a 9-byte frame with four fill bytes.
                    	if(TARGET_NAME.LIGHT_XIAOMING.equals(device.getDeviceName())){
	                        // Turning off fills with 0x00 and turning on fills with 0xFF (255 &
	                        // 0xFF stays 255, which becomes -1 as a byte); the first four bytes
	                        // and the last byte are the same in both states.
	                        if(trunOnOrOff){
	                        	trunOnOrOff = false;
	                        	bnpower.setText(R.string.off);
	                        	byte tmp = (byte) (0 & 0xFF);
	                            Lightiv.setBackgroundResource(R.drawable.light_off);
	                        	data = new byte[]{(byte)(0xae),  (byte) 0x00,  (byte) 0x02,  (byte) 0x10,  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(0xbc)};
	                        }else {
	                        	trunOnOrOff = true;
	                        	byte tmp1 = (byte) (255 & 0xFF);
	                        	data = new byte[]{(byte)(0xae),  (byte)0x00,  (byte)0x02,  (byte)0x10,  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(0xbc)};
	                        	bnpower.setText(R.string.on);
		                        Lightiv.setBackgroundResource(R.drawable.light_on);
	                        }
                    	}else {
                    		if(trunOnOrOff){
	                        	trunOnOrOff = false;
	                        	bnpower.setText(R.string.off);
	                        	byte tmp = (byte) (0 & 0xFF);
	                            Lightiv.setBackgroundResource(R.drawable.light_off);
	                        	data = new byte[]{(byte)(0xae),  (byte) 0x00,  (byte) 0x02,  (byte) 0x04,  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte) 0xa8};
	                        }else {
	                        	trunOnOrOff = true;
	                        	byte tmp1 = (byte) (255 & 0xFF);
	                        	data = new byte[]{(byte)(0xae),  (byte)0x00,  (byte)0x02,  (byte)0x04,  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte) 0xa8};
	                        	bnpower.setText(R.string.on);
		                        Lightiv.setBackgroundResource(R.drawable.light_on);
	                        }
                    	}
                        // The flag, text and image have already been switched to the new state; a
                        // RemoteException only prints a stack trace and nothing is rolled back.
                        try {
							MyApplication.mService.sendData(device, data);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                    } 
                }
                return true;
            }                
            // Right does the same toggle as left and builds byte-for-byte the same frames; the
            // check locals hold the same trailing bytes that the left branch writes inline.
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (v.getId() == bnpower.getId()) {
                        System.out.println("device.getDeviceName():"+device.getDeviceName()+"  "+TARGET_NAME.LIGHT_XIAOMING.getName());
                    	byte[] data = null;
                    	if(TARGET_NAME.LIGHT_XIAOMING.equals(device.getDeviceName())){
                    		
                    		if(trunOnOrOff){
	                        	trunOnOrOff = false;
	                        	bnpower.setText(R.string.off);
	                        	byte tmp = (byte) (0 & 0xFF);
	                            byte check = (byte)(0xbc );
	                            Lightiv.setBackgroundResource(R.drawable.light_off);
	                        	data = new byte[]{(byte)(0xae),  (byte) 0x00,  (byte) 0x02,  (byte) 0x10,  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)check};
	                        }else {
	                        	trunOnOrOff = true;
	                        	byte tmp1 = (byte) (255 & 0xFF);
	                        	byte check = (byte)(0xbc );
	                        	data = new byte[]{(byte)(0xae),  (byte)0x00,  (byte)0x02,  (byte)0x10,  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)check};
	                        	bnpower.setText(R.string.on);
		                        Lightiv.setBackgroundResource(R.drawable.light_on);
	                        }
                    	}else {
                    		if(trunOnOrOff){
	                        	trunOnOrOff = false;
	                        	bnpower.setText(R.string.off);
	                        	byte tmp = (byte) (0 & 0xFF);
	                        	byte check = (byte)(0xa8 );
	                            Lightiv.setBackgroundResource(R.drawable.light_off);
	                        	data = new byte[]{(byte)(0xae),  (byte) 0x00,  (byte) 0x02,  (byte) 0x04,  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)(tmp),  (byte)check};
	                        }else {
	                        	trunOnOrOff = true;
	                        	byte tmp1 = (byte) (255 & 0xFF);
	                        	byte check = (byte)(0xa8 );
	                        	data = new byte[]{(byte)(0xae),  (byte)0x00,  (byte)0x02,  (byte)0x04,  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)(tmp1),  (byte)check};
	                        	bnpower.setText(R.string.on);
		                        Lightiv.setBackgroundResource(R.drawable.light_on);
	                        }
                    	}
                        try {
							MyApplication.mService.sendData(device, data);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
                    }
                }
                return true;
            }                
            }
            return false;
        }
    };

    public boolean powerStatus = true;
    /**
     * Each new view registers a fresh receiver and clears the flag, so that receiver can be
     * unregistered later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.light_fragment_detail, container, false);
        bnpower = (Button) rootView.findViewById(R.id.bnLightpower);
        Lightiv = (ImageView) rootView.findViewById(R.id.showLight);
        bnpower.setOnKeyListener(bnlistener); 

        UnRegisterReceiverFlag = false;
        registerBroadCast();
        return rootView;
    }

    /**
     * Second unregister point. The flag skips it when BACK has already unregistered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!UnRegisterReceiverFlag){
            UnRegisterReceiverFlag = true;
            cxt.unregisterReceiver(receiveBroadCast);
        }
    }
    
    
	/**
	 * Listens only for the transmit_receive_data action; data for every device arrives here, and
	 * Receiver filters it by UID.
	 */
	void registerBroadCast()
    {
         receiveBroadCast = new Receiver();
         IntentFilter filter = new IntentFilter();
         filter.addAction("com.obbetia.smartsdk.broadcast.transmit_receive_data");
         cxt.registerReceiver(receiveBroadCast, filter);
    } 
    
    /**
     * Redraws from a device report rather than from a toggle. Example: base status 0x12 (18)
     * shifted right by four is 1, masked to 1, so on; 0x0F (15) shifts to 0, so off. The text
     * comes from the activity's resources, so the fragment must still be attached.
     */
    private void updateViews(ApStatus apstatus) {
    	// bit 4 of the base status is the power state
    	trunOnOrOff = (((apstatus.getBasestatus().intValue()>>4)&0x01) == 1) ? true : false;
    	ac_power = trunOnOrOff ? getActivity().getResources().getString(R.string.on)
                : getActivity().getResources().getString(R.string.off);
        bnpower.setText(ac_power);
        if(trunOnOrOff){
        	Lightiv.setBackgroundResource(R.drawable.light_on);
        }else {
        	Lightiv.setBackgroundResource(R.drawable.light_off);
		}
    }
    /**
     * Decodes pushed device data and applies it only when it belongs to this fragment's device.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obbetia.smartsdk.broadcast.transmit_receive_data")) {
                  Bundle bundle = intent.getExtras();
                  String deviceUID = bundle.getString("deviceUID");
                  // Broadcasts without a deviceUID, or for another device, are ignored.
                  if (deviceUID != null) {
                       if(deviceUID.equals(device.getDeviceUID())) {
                            try {
                                byte[] recdata = bundle.getByteArray("byteArray");
                                // The bytes are decoded with the platform default charset and
                                // parsed by Gson as ApStatus JSON; any exception here or in
                                // updateViews is caught and logged.
                                String mString = new String(recdata);
                                Gson gson = new Gson();
                                ApStatus lastStatus = gson.fromJson(mString, ApStatus.class);
                                
                                updateViews(lastStatus);
                            } catch (Exception e) {
                                Log.d("dddd", e.getMessage());
                            }
                       }
                   }
            }
        }
    }
}
