/*
 * Defines how a Wi-Fi configuration run is started and stopped.
 */
package com.obbetia.config.protocol;

public interface ConfigInterface {
    public void startConfig(String ssid,String password,int phoneIP);
    public void stopConfig();
}
