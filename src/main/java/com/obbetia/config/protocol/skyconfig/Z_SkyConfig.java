/*
 * Adapts SkyConfigAndroidImp to ConfigInterface. The constructor builds the implementation with a
 * listener, and that listener acts only on security updates, which it keeps in a field.
 * startConfig and stopConfig pass straight through to the implementation.
 */
package com.obbetia.config.protocol.skyconfig;

import android.content.Context;

import com.obbetia.config.protocol.ConfigInterface;
import com.obbetia.skyconfig.SkyConfigAndroidImp;
import com.obbetia.skyconfig.SkyConfigAndroidListener;
import com.obbetia.wificonnecter.WIFISecurity;

import java.util.List;

public class Z_SkyConfig implements ConfigInterface{

	private SkyConfigAndroidImp skyConfig;
	private WIFISecurity security;
	
    public Z_SkyConfig(Context context){
    	skyConfig = new SkyConfigAndroidImp(context, new SkyConfigAndroidListener(){
			@Override
			public void onConnectWifiFailureStopConfig() {
				
			}
			@Override
			public void onConnectWifiSuccessStartConfig() {
				
			}
			@Override
			public void onSecurityUpdate(WIFISecurity wifiSecurity) {
				// Overwritten on every callback, so it always holds the most recently reported
				// security value.
				security = wifiSecurity;
			}
			@Override
			public void onSsidListUpdate(List<String> ssidList) {	
			}      		
    	});
    }
	
	@Override
	public void startConfig(String ssid, String password, int clientIP) {
		try {
			// clientIP is not passed on; the third argument is always null. Any exception is
			// printed and swallowed, so the caller gets no failure signal.
			skyConfig.startConfig(ssid, password, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stopConfig() {
		skyConfig.stopConfig();
	}

}
