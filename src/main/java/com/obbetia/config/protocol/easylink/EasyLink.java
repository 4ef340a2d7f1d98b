/*
 * Puts a device onto Wi-Fi through FTC_Service and finds configured devices over mDNS, along two
 * independent paths. On the first path, startConfig hands the SSID, password and phone IP to
 * FTC_Service. Its listener answers the device's socket with an HTTP reply, parses the returned
 * JSON into a Device and passes it to the ConfigCallback. On the second path, the constructor
 * starts a JmDNS browser on a background thread. It watches "_easylink._tcp.local." services and
 * resolves them on another thread. Each resolved service becomes a Device that goes to
 * DeviceManager and TransmitManager instead of the callback.
 */
package com.obbetia.config.protocol.easylink;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.mxchip.ftc_service.FTC_Listener;
import com.mxchip.ftc_service.FTC_Service;
import com.obbetia.aidl.Device;
import com.obbetia.config.protocol.ConfigCallback;
import com.obbetia.config.protocol.ConfigInterface;
import com.obbetia.device.DeviceManager;
import com.obbetia.device.TARGET_NAME;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.transmit.TransmitManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class EasyLink implements ConfigInterface{

    private FTC_Service ftcService = null;

    Context  context;

    private ConfigCallback callback;

    public EasyLink(Context context, ConfigCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
        ftcService = new FTC_Service();
        // wifiManager must be assigned before initMDNS, because the background thread reads it in
        // getLocalAddress and createMulticastLock.
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        initMDNS();
    }

    /**
     * Sends the credentials through FTC_Service, recreating the service only if the field is null.
     * Results arrive asynchronously through ftc_listener.
     */
    @Override
    public void startConfig(String ssid,String password,int phoneIP) {
        if(ftcService == null){
            ftcService = new FTC_Service();
        }
        ftcService.transmitSettings(ssid,password,phoneIP,ftc_listener);
    }


    /**
     * Relies on ftcService being non-null, which the constructor guarantees.
     */
    @Override
    public void stopConfig(){
        ftcService.stopTransmitting();
    }

    /**
     * 完成配置
     * @param socket FTC提供的socket对象
     */
    private void finishConfig(Socket socket){
        if (socket != null) {
            try {
                // The body is a fixed JSON object. Its length is 3 characters, and since it is all
                // ASCII that is also its byte count, so Content-Length matches what is written.
                String configString = "{ }";
                int contentLength = configString.length();
                OutputStream oStream = socket.getOutputStream();
                String outString = "HTTP/1.1 200 OK\r\n" +
                        "Content-Type: application/json\r\n" +
                        "Content-Length: " + contentLength + "\r\n" +
                        "Connection: keep-alive\r\n" +
                        "\r\n" + configString;
                oStream.write(outString.getBytes());
                // Closing a Socket's output stream also closes the socket, so each FTC socket gets
                // one reply and is then shut.
                oStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从json串中抽取设备UID和IP地址，并创建一个新设备
     * @param data
     * @return 新设备对象，若没有返回null
     */
    private Device handleMsg(String data){
        Device device = null;
        if(data != null && !data.equals("")){
            String deviceUID = null,deviceIP = null;
            try {
                JSONObject json = new JSONObject(data);

                // Expects a shape like {"C":[{"N":"WLAN","C":[{"N":"IP
                // address","C":"..."},{"N":"MAC address","C":"..."}]}]}. Top-level items not named
                // "WLAN" are skipped, and a later matching entry overwrites an earlier one. A
                // missing "N" or "C" key, or a non-object entry, throws and lands in the catch,
                // which returns null.
                JSONArray jsonArray = json.getJSONArray("C");
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject item = (JSONObject) jsonArray.get(j);
                    if (item.getString("N").equals("WLAN")) {
                        JSONArray wlanArray = item.getJSONArray("C");
                        for (int k = 0; k < wlanArray.length(); k++) {
                            JSONObject wlanItem = (JSONObject) wlanArray.get(k);
                            if (wlanItem.getString("N").equals("IP address")) {
                                deviceIP = wlanItem.getString("C");
                                System.out.println("IP address:" + deviceIP);
                            }
                            if (wlanItem.getString("N").equals("MAC address")) {
                                deviceUID = wlanItem.getString("C");
                                System.out.println("MAC address:" + deviceUID);
                            }
                        }
                    }
                }
                // The MAC address becomes the device UID, so both values must be present to build
                // a Device.
                if(deviceUID == null || deviceIP == null){
                    return null;
                }
            } catch (Exception e) {
                Log.e("EasyLink","Exception-->"+e.toString());
                return null;
            }
            device = new Device(deviceUID, TARGET_TYPE.LIGHT.getName(), TARGET_NAME.LIGHT_XIAOMING.getName(),deviceIP,1998,1);
        }else{
            return null;
        }
        return device;
    }



    /**
     * As a field initializer, this listener is built before the constructor body runs, so
     * startConfig never hands FTC_Service a null listener.
     */
    private  FTC_Listener ftc_listener = new  FTC_Listener(){

        @Override
        public void onFTCfinished(Socket socket,String data) {
            System.out.println("onFTCfinished --> finishConfig --> start");
            // The socket gets its reply before the data is parsed, so the device is answered even
            // when parsing later fails.
            finishConfig(socket);
            System.out.println("onFTCfinished --> finishConfig --> stop");
            Device device = handleMsg(data);
            // When handleMsg returns null, no callback method is called at all.
            if(device != null) {
                callback.onConfigFinished(device);
            }
        }
    };


    /**
     * MDNS服务 代码开始
     */

    private JmDNS jmdns;
    private WifiManager wifiManager;
    private MDNSServiceListener mdnsListener;
    public InetAddress inetAddress;


    /**
     * 初始化MDNS服务
     */
    private void initMDNS(){
        // JmDNS.create does network I/O, so it runs off the calling thread. startMdnsService then
        // follows on the same thread, after jmdns has been assigned.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress inetAddress = getLocalAddress();
                    jmdns = JmDNS.create(inetAddress);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs even if create threw. jmdns is then null and the resulting exception is
                // swallowed by startMdnsService's catch.
                startMdnsService();			//初始化后启动MDNS服务
            }
        }).start();
    }

    /**
     * 获得本地地址
     * @return
     * @throws UnknownHostException
     */
    private InetAddress getLocalAddress()throws UnknownHostException {
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int intaddr = wifiinfo.getIpAddress();
        // WifiInfo gives the IPv4 address with its first octet in the lowest byte, so the bytes
        // are taken low to high. For example, 0x0101A8C0 becomes C0 A8 01 01, which is
        // 192.168.1.1.
        byte[] byteaddr = new byte[] { (byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff), (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff) } ;
        return InetAddress.getByAddress(byteaddr);
    }

    /**
     * 开启MDNS服务
     */
    private void startMdnsService(){
        try {
            // Android drops incoming multicast packets unless a multicast lock is held, and mDNS
            // replies arrive by multicast.
            WifiManager.MulticastLock mlock = wifiManager.createMulticastLock("mylock");
            mlock.setReferenceCounted(true);
            mlock.acquire();
            System.out.println("MDNS 开启服务监听");
            mdnsListener = new MDNSServiceListener();
            // Only services of this type reach mdnsListener. serviceAdded then requests their
            // details.
            jmdns.addServiceListener("_easylink._tcp.local.", mdnsListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 请求获得服务的绑定信息
     * @param type
     * @param name
     */
    private void requestServiceInfo(final String type, final String name){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sends five resolution requests three seconds apart. Answers arrive
                // asynchronously in serviceResolved, so one service can be resolved more than
                // once. An interrupt only skips the current wait.
                for(int i = 0; i < 5; i++){
                    jmdns.requestServiceInfo(type, name);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * MDNS服务监听
     *
     */
    class MDNSServiceListener implements ServiceListener, ServiceTypeListener{
        /**
         * The type callbacks only log. In this file the listener is registered only through
         * addServiceListener.
         */
        @Override
        public void serviceTypeAdded(ServiceEvent ev) {
            System.out.println("MDNS --> serviceTypeAdded --> event --> type = " + ev.getType() + " name = " + ev.getName());
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent ev) {
        }

        @Override
        public void serviceAdded(ServiceEvent ev) {
            System.out.println("MDNS --> serviceAdded --> event --> type = " + ev.getType() + " name = " + ev.getName());
            // An added service has only a name at this point. Its TXT record and host address come
            // later, through serviceResolved.
            requestServiceInfo("_easylink._tcp.local.", ev.getName());
        }

        @Override
        public void serviceRemoved(ServiceEvent ev) {
            System.out.println("MDNS --> serviceRemoved --> event --> type = " + ev.getType() + " name = " + ev.getName());
        }

        @Override
        public void serviceResolved(ServiceEvent ev) {
            ServiceInfo sInfo = ev.getInfo();
            if(sInfo != null){
                System.out.println("----MDNS --> serviceResolved --> event --> ServiceInfo --> " + sInfo.getTextString()
                        +"     "+sInfo.getHostAddress());

                // The raw TXT record: a length byte and "MAC=" come before the 17-character MAC.
                String textString = new String(sInfo.getTextBytes());
                // Needs 22 characters so that substring(5,22) is in range and yields the
                // 17-character MAC used as the UID. The bytes are decoded with the platform's
                // default charset.
                if (textString == null || textString.length() < 22) {
                    return;
                }
                String deviceUID = textString.substring(5,22);
                String deviceIP = sInfo.getHostAddress();
               Device device = new Device(deviceUID, TARGET_TYPE.LIGHT.getName(), TARGET_NAME.LIGHT_XIAOMING.getName(),deviceIP,1998,1);
                System.out.println("创建设备完成，设备UID = "+device.getDeviceUID()+" IP = "+device.getDeviceIP());
                // The device is connected only when addDeviceToList returns true.
                if (DeviceManager.getInstance(context).addDeviceToList(device)) {
                    TransmitManager.getInstance(context).connectDevice(device);

                }
            }
        }
    }
}
