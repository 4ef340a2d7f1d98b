// Stand-in for the camera's native core (the libraries com.draralia.ClientCore loads), as a Robolectric
// shadow: one camera at a loopback address, found by a LAN scan or by ezlink, streaming plain frames.
package com.obbetia.standin;

import com.draralia.ChannelObserver;
import com.draralia.ClientCore;
import com.draralia.GlobalObserver;
import com.draralia.ZEventCode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(ClientCore.class)
public class CameraCore {

	public static final String CAMERA_ID = "EV0001";
	public static final String CAMERA_IP = "127.0.9.1";
	public static final int CAMERA_PORT = 8000;
	public static final String DEVICES = "{\"devices\":[{\"device_id\":\"" + CAMERA_ID + "\",\"ip\":\"" + CAMERA_IP + "\"}]}";

	private static final String NOT_PLAYING = "{\"reason\":\"not playing\"}", NOT_TALKING = "{\"reason\":\"not talking\"}";

	/** The core's own thread: every call is handled there in order, and the frames come from it. */
	private static final ScheduledExecutorService core = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "camera-core");
		t.setDaemon(true);
		return t;
	});
	private static final AtomicInteger lastHandle = new AtomicInteger();
	private static final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
	private static GlobalObserver global;
	private static int decodeMode;
	private static String joinedSsid;
	private static ScheduledFuture<?> ezLinkListen;

	/**
	 * The empty body takes the place of ClientCore's own static initializer under Robolectric, so
	 * the native libraries that initializer would load are never loaded here.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void Initialize(GlobalObserver observer) {
		core.execute(() -> global = observer);
	}

	@Implementation
	protected static String GetVersion() {
		return "stand-in 1.0";
	}

	@Implementation
	protected static void UnInitialize() {
		core.execute(() -> {
			for (Channel c : channels.values())
				c.stopStream();
			channels.clear();
			global = null;
		});
	}

	@Implementation
	protected static void SetDecodeMode(int mode) {
		core.execute(() -> decodeMode = mode);
	}

	@Implementation
	protected static void ScanLanDevices() {
		core.execute(() -> global(ZEventCode.Z_SCAN_LAN_DEVICES_OK, DEVICES));
	}

	/** The camera reports once it has joined the Wi-Fi that SmartLinkRun sent, or the listen times out. */
	@Implementation
	protected static void StartEzLinkListen(int timeout) {
		core.execute(() -> {
			if (joinedSsid != null) {
				global(ZEventCode.Z_EZ_LINK_LISTEN_OK, DEVICES);
			} else {
				ezLinkListen = core.schedule(() -> {
					ezLinkListen = null;
					global(ZEventCode.Z_EZ_LINK_LISTEN_FAILED, "{\"reason\":\"timeout\"}");
				}, timeout, TimeUnit.MILLISECONDS);
			}
		});
	}

	@Implementation
	protected static void StopEzLinkListen() {
		core.execute(() -> {
			if (ezLinkListen != null) {
				ezLinkListen.cancel(false);
				ezLinkListen = null;
				global(ZEventCode.Z_EZ_LINK_LISTEN_STOP, "{}");
			}
		});
	}

	/** SmartLinkAPI.SmartLinkRun's broadcast reaching the camera: it joins that Wi-Fi. */
	static void joinWifi(String ssid) {
		core.execute(() -> {
			joinedSsid = ssid;
			if (ezLinkListen != null) {
				ezLinkListen.cancel(false);
				ezLinkListen = null;
				global(ZEventCode.Z_EZ_LINK_LISTEN_OK, DEVICES);
			}
		});
	}

	@Implementation
	protected static int CreateHandle(String deviceId, int port, ChannelObserver observer, int protocolType) {
		int handle = lastHandle.incrementAndGet();
		core.execute(() -> channels.put(handle, new Channel(handle, deviceId, observer)));
		return handle;
	}

	@Implementation
	protected static void DestroyHandle(int handle) {
		on(handle, c -> {
			c.stopStream();
			channels.remove(handle);
			c.event(ZEventCode.Z_DESTROY_HANDLE_OK, "{}");
		});
	}

	/** Called as LivePlayEngine calls it: (handle, timeout, stream, ip, port). */
	@Implementation
	protected static void StartRealPlay(int handle, int timeout, int stream, String ip, int port) {
		on(handle, c -> {
			if (!CAMERA_ID.equals(c.deviceId) || !CAMERA_IP.equals(ip) || port != CAMERA_PORT) {
				c.event(ZEventCode.Z_START_PLAY_FAILED, "{\"reason\":\"no camera " + c.deviceId + " at " + ip + ":" + port + "\"}");
				return;
			}
			c.stream = stream;
			c.event(ZEventCode.Z_START_PLAY_OK, "{\"desc\":\"live\",\"conn_type\":0}");
			c.play = core.scheduleAtFixedRate(c::frame, 40, 40, TimeUnit.MILLISECONDS);
		});
	}

	@Implementation
	protected static void StopPlay(int handle) {
		on(handle, c -> {
			c.stopStream();
			c.event(ZEventCode.Z_STOP_PLAY_OK, "{}");
		});
	}

	@Implementation
	protected static void ChangeStream(int handle, int stream) {
		on(handle, c -> {
			if (c.play == null) {
				c.event(ZEventCode.Z_CHANGE_STREAM_FAILED, NOT_PLAYING);
				return;
			}
			c.stream = stream;
			c.event(ZEventCode.Z_CHANGE_STREAM_OK, "{\"stream\":" + stream + "}");
		});
	}

	@Implementation
	protected static void OpenSound(int handle) {
		on(handle, c -> {
			c.sound = c.play != null;
			c.event(c.sound ? ZEventCode.Z_OPEN_SOUND_OK : ZEventCode.Z_OPEN_SOUND_FAILED, c.sound ? "{}" : NOT_PLAYING);
		});
	}

	@Implementation
	protected static void CloseSound(int handle) {
		on(handle, c -> {
			c.sound = false;
			c.event(ZEventCode.Z_CLOSE_SOUND_OK, "{}");
		});
	}

	@Implementation
	protected static void StartTalk(int handle) {
		on(handle, c -> {
			c.talk = c.play != null;
			c.event(c.talk ? ZEventCode.Z_START_TALK_OK : ZEventCode.Z_START_TALK_FAILED, c.talk ? "{}" : NOT_PLAYING);
		});
	}

	@Implementation
	protected static void StopTalk(int handle) {
		on(handle, c -> {
			c.event(c.talk ? ZEventCode.Z_STOP_TALK_OK : ZEventCode.Z_STOP_TALK_FAILED, c.talk ? "{}" : NOT_TALKING);
			c.talk = false;
		});
	}

	/** The camera plays what it is sent; talk data outside a talk is refused. */
	@Implementation
	protected static void TalkSendData(int handle, byte[] data, int length) {
		on(handle, c -> {
			if (!c.talk)
				c.event(ZEventCode.Z_SEND_TALK_FAILED, NOT_TALKING);
		});
	}

	private interface ChannelCall {
		void run(Channel c);
	}

	private static void on(int handle, ChannelCall call) {
		core.execute(() -> {
			Channel c = channels.get(handle);
			if (c == null)
				global(ZEventCode.Z_HANDLE_IS_INVALID, "{\"handle\":" + handle + "}");
			else
				call.run(c);
		});
	}

	private static void global(ZEventCode code, String content) {
		if (global != null)
			global.OnGlobalEvent(code.ordinal(), content);
	}

	private static class Channel {
		final int handle;
		final String deviceId;
		final ChannelObserver observer;
		int stream, frames;
		boolean sound, talk;
		ScheduledFuture<?> play;

		Channel(int handle, String deviceId, ChannelObserver observer) {
			this.handle = handle;
			this.deviceId = deviceId;
			this.observer = observer;
		}

		void event(ZEventCode code, String content) {
			observer.OnChannelEvent(code.ordinal(), content, handle);
		}

		void stopStream() {
			if (play != null)
				play.cancel(false);
			play = null;
			sound = talk = false;
		}

		/**
		 * One plain grey frame, lighter each time: 64x48 on the main stream (0), 32x24 on the sub
		 * stream, as RGB in decode mode 2, else as Y, U, V planes; handed over as PlayEngine reads
		 * them (width, height, frame time).
		 */
		void frame() {
			try {
				int w = stream == 0 ? 64 : 32, h = w * 3 / 4, level = ++frames * 8 & 0xff;
				if (decodeMode == 2) {
					int[] rgb = new int[w * h];
					Arrays.fill(rgb, 0xff000000 | level * 0x010101);
					observer.OnRGBData(rgb, w, h, frames * 40);
				} else {
					byte[] y = new byte[w * h], u = new byte[w * h / 4], v = new byte[w * h / 4];
					Arrays.fill(y, (byte) level);
					Arrays.fill(u, (byte) 128);
					Arrays.fill(v, (byte) 128);
					observer.OnVideoData(y, u, v, w, h, frames * 40);
				}
				if (sound)
					observer.OnAudioData(new byte[320], 320);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
