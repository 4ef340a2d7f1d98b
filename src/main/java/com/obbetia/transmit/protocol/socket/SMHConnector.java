/*
 * Abstract connector for socket links to devices: subclasses implement connect, send to one device
 * or to the current link, disconnect and buffer sizing, and report events through the listener
 * passed to setListener. Each event names a ConnTarget holding the device UID, IP address and
 * port.
 */
package com.obbetia.transmit.protocol.socket;

public abstract class SMHConnector {
    public interface SMHConnectorListener {
        public void onConnect(ConnTarget target);
        public void onDisconnect(ConnTarget target);
        public void onReceiveData(ConnTarget target, byte[] data, int size);
        public void onReceiveBye(ConnTarget target);
    }

    /**
     * A non-static inner class with a package-private constructor, so a ConnTarget is built from a
     * connector instance inside this package.
     */
    public class ConnTarget {
    	public String deviceUID;
        public String ipAddr;
        public int iPort;

        ConnTarget(String deviceUID, String ipAddr, int ipPort) {
        	this.deviceUID = deviceUID;
            this.ipAddr = ipAddr;
            this.iPort = ipPort;
        }
    }

    public void setListener(SMHConnectorListener listener) {
        connListener = listener;
    }

	protected SMHConnectorListener connListener;	
	abstract public void connect(String deviceUID, String ipAddr, int port);
	
	abstract public void send(String deviceUID, byte[] data, int iOffset, int iLen);

	abstract public void disconnect();

    abstract public void send(byte[] data, int iOffset, int iLen);

    abstract public void setBufferSize(int size);

    abstract public boolean isConnected();
}
