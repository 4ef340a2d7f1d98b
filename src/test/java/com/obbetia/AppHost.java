/*
 * A shared test host for Robolectric. It creates SmartService once per JVM and hands its binder to
 * the application's pending bind, sets up Wi-Fi state on both the application and service
 * WifiManagers, and polls conditions while draining the main looper. It also records broadcasts,
 * waits for a LAN device to come online and starts an in-process MQTT broker once. The static
 * service and broker outlive single tests, so later tests see what earlier ones left, and joinWifi
 * needs bindService to have created the service first.
 */
package com.obbetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.service.SmartService;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.standin.LanDevice;

import io.moquette.broker.Server;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Host part for tests: binds SmartService to the test's MyApplication as Android does. The service
 * is created once per JVM, since its managers are process-wide singletons with threads and ports.
 */
public class AppHost {

	/**
	 * Condition may throw, so tests can call binder methods that declare checked exceptions inside
	 * waitFor.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Created on the first bindService and kept for the rest of the JVM.
	 */
	private static SmartService service;
	/**
	 * Null until startBroker runs; nothing here stops it.
	 */
	private static Server broker;

	/**
	 * Hands the service's binder to the bind MyApplication made and returns MyApplication.mService.
	 * Robolectric looks the binder up when bindService is called and answers that bind with none,
	 * so the binder is handed to the connection after that answer has run.
	 */
	public static ISmart bindService() {
		Application app = RuntimeEnvironment.getApplication();
		// Runs pending main-looper work first, so the bind that MyApplication makes on start is
		// recorded before the connections are listed.
		shadowOf(Looper.getMainLooper()).idle();
		if (service == null) {
			service = Robolectric.buildService(SmartService.class).create().get();
		}
		Intent intent = new Intent("com.obbetia.service.SMART_SERVICE").setPackage(app.getPackageName());
		ComponentName name = new ComponentName(app, SmartService.class);
		IBinder binder = service.onBind(intent);
		// Registers the binder for this intent, so binds made after this return get it directly.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
		// Connections already bound were answered with no binder, so each now gets
		// onServiceConnected with the real one.
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			connection.onServiceConnected(name, binder);
		}
		// Drains work posted by onServiceConnected, so mService is set before it is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return MyApplication.mService;
	}

	/**
	 * Plays the host's Wi-Fi: connected to ssid (WPA2, the box at 127.0.0.1), which the scan found.
	 * Set on the application's and the service's WifiManager.
	 */
	public static void joinWifi(String ssid) throws Exception {
		// One WifiInfo shared by both managers, so both report the same connection.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		// The capabilities "[WPA2-PSK-CCMP][ESS]" make WiFiConnecter.getSecurity pick WPA2; the
		// last two arguments are the signal level and the frequency.
		ScanResult scan = ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -50, 2412);
		// The service has its own context and so its own WifiManager; setting only the
		// application's would not reach the service's code.
		for (Context context : new Context[] { RuntimeEnvironment.getApplication(), service }) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
			shadowOf(wifi).setConnectionInfo(info);
			shadowOf(wifi).setScanResults(Collections.singletonList(scan));
		}
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(Condition condition) throws Exception {
		// A wall-clock deadline, so both sleeping and looper work count toward the 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 20 s");
			// Idling lets main-thread callbacks and posted results run between checks, and the 20
			// ms sleep gives worker threads time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Records the broadcasts with this action that reach the test's application from now on. */
	public static List<Intent> record(String action) {
		final List<Intent> received = new ArrayList<Intent>();
		// The receiver is never unregistered, so recording lasts for the rest of the application's
		// life in the test.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		// The list fills as broadcasts are dispatched on the main looper, so it should be read
		// after idling, for example inside waitFor.
		return received;
	}

	/** Announces the stand-in device and waits until the service has it online; returns it. */
	public static Device announce(LanDevice device) throws Exception {
		device.announce();
		// Online status is checked too, because the service can know a device before it marks it
		// online.
		waitFor(() -> MyApplication.mService.getDeviceWithDeviceUID(device.uid()) != null
				&& MyApplication.mService.getDeviceWithDeviceUID(device.uid()).isStatusOnline());
		return MyApplication.mService.getDeviceWithDeviceUID(device.uid());
	}

	/** Starts the MQTT broker (moquette) on port 1883 once per JVM; mqtt.broker.example is 127.0.0.1. */
	public static void startBroker() throws IOException {
		// Guarded so that a second call in the same JVM does not try to bind port 1883 again.
		if (broker == null) {
			Properties config = new Properties();
			config.setProperty("host", "127.0.0.1");
			config.setProperty("port", "1883");
			// Persistence is off, so the broker writes no session data to disk and no state
			// survives the JVM.
			config.setProperty("persistence_enabled", "false");
			config.setProperty("telemetry_enabled", "false");
			broker = new Server();
			broker.startServer(config);
		}
	}
}
