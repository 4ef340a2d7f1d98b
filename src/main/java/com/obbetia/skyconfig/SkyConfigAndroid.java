/*
 * Extends SkyConfig with getSsidList, which SkyConfigAndroidImp forwards to WIFISSIDList along
 * with the refresh flag.
 */
package com.obbetia.skyconfig;

import java.util.List;

/**
 * skyconfig kit on android platform, provides interfaces of simple config. other than see {@link SkyConfig} see {@link SkyConfigAndroidListener} 
 * see {@link com.obbetia.wificonnecter.WiFiConnecter}
 * 
 */
public interface SkyConfigAndroid extends SkyConfig {

	List<String> getSsidList(boolean refresh);

}
