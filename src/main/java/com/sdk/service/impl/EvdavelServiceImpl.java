/*
 * Singleton service that runs live video for several devices at once, keyed by device id, and
 * passes LAN scan and smart-link results on to registered observers. Each startVideo creates a
 * LivePlayEngine whose listener is this instance, so every engine sends its frames and audio into
 * the one mPlayView and its command results into the one mPlayListener set by the latest
 * startVideo. Per-device calls look the engine up in map and return false or -1 when the id is
 * empty or unknown. Server events arrive through mServerObserver, which passes one event to a copy
 * of the observer set and then detaches itself.
 */
package com.sdk.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.draralia.ClientCore;
import com.draralia.GlobalObserver;
import com.draralia.ServerEngine;
import com.draralia.ZEventCode;
import com.sdk.data.MediaItem;
import com.sdk.database.MediaTable;
import com.sdk.database.UserDatabase;
import com.sdk.listener.OnPlayEngineListener;
import com.sdk.listener.OnPlayListener;
import com.sdk.listener.OnSaveSnapListener;
import com.sdk.service.EvdavelServiceI;
import com.sdk.util.CPUUtils;
import com.sdk.util.FileUtils;
import com.sdk.video.LivePlayEngine;
import com.sdk.view.YuvPlayView;
import com.evdavel.wifi.SmartLinkAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class EvdavelServiceImpl implements EvdavelServiceI, OnPlayEngineListener,
	GlobalObserver {
	public static interface OnServerObserver {
		/**
		 * 这个接口只回调服务器返回的事件，包括扫描局域网的设备，ezlink连接网络和连接成功后返回的设备id和ip
		 * 
		 * @param code
		 *            事件标识
		 * @param datainfo
		 *            数据
		 * 
		 */
		public void onServerEvent(ZEventCode code, String datainfo);
	}
	/**
	 * Replaced on each successful startVideo; every engine's frames are drawn here, whichever
	 * device they come from.
	 */
	protected YuvPlayView mPlayView = null;
	protected long mSpendDataSize = 0;
	/**
	 * A HashSet, so adding the same observer twice keeps only one entry, and the callback order is
	 * not defined.
	 */
	private HashSet<OnServerObserver> mObservers = new HashSet<OnServerObserver>();
	private static EvdavelServiceImpl instance = null;
	/**
	 * At most one engine per device id; entries are removed by stopVideo and destroy.
	 */
	private Map<String, LivePlayEngine> map = new HashMap<String, LivePlayEngine>();
	protected OnPlayListener mPlayListener = null;
	
	private ServerEngine serverEngine ;

	public static final int MSG_CONNECT_SERVER = 0x0001;
	public static final int MSG_CONNECT_DEVICE = 0x0002;
	public static final int MSG_CONNECT_ONEVENT = 0x0003;
	
	/**
	 * Synchronized so that concurrent first calls create and register only one instance;
	 * ClientCore is initialised with it only on that first call.
	 */
	public static synchronized EvdavelServiceImpl getInstance() {
		if (instance == null) {
			instance = new EvdavelServiceImpl();
			ClientCore.Initialize(instance);
			// Picks decode mode 0 when CPUUtils reports GL render support, otherwise 2.
			ClientCore.SetDecodeMode(CPUUtils.IsSupportGLRender() ? 0 : 2);
		}
		return instance;
	}
	@Override
	public void addObserver(OnServerObserver l) {
		mObservers.add(l);
	}
	@Override
	public void removeObserver(OnServerObserver l) {
		mObservers.remove(l);
	}

	@Override
	public void init(Context context) {
		FileUtils.MakeStorageDirs(context);
		UserDatabase.openDatabase(context, "media"); // 打开数据库
	}
	@Override
	public void destroy() {
		// Each engine is shut down in the order talk, play, then handle before the map and the
		// observer set are emptied; the singleton itself stays usable afterwards.
		Iterator<Map.Entry<String, LivePlayEngine>> iterator = map.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, LivePlayEngine> entry = iterator.next();
			entry.getValue().stopTalk();
			entry.getValue().stopPlay();
			entry.getValue().destroyHandle();
		}
		map.clear();
		mObservers.clear();
	}
	@Override
	public void scanLanDevices() {
		// mServerObserver is registered again on every scan because it removes itself after the
		// first event it receives.
		serverEngine = ServerEngine.loadInstance();
		serverEngine.addObserver(mServerObserver);
		serverEngine.ScanLanDevices();
	}
	@Override
	public boolean startVideo(YuvPlayView view, String id, String ip,
			int mediaType, OnPlayListener listener) {
		// Any missing argument or empty string rejects the call before anything is created.
		if (view == null || id == null || id.equals("") || ip == null
				|| ip.equals("") || listener == null || map==null) {
			return false;
		}
		// A second start for a device that is already playing is refused, so stopVideo must come
		// first.
		if(map.containsKey(id)) {
			return false;
		}
		// Set only once validation passes, so a rejected call leaves the previous view and
		// listener in place.
		mPlayView = view;
		mPlayListener = listener;
		LivePlayEngine livePlayEngine = new LivePlayEngine(id, 0, 0);
		livePlayEngine.Init(this);
		livePlayEngine.startLive(mediaType, ip, 8000);
		map.put(id, livePlayEngine);
		return true;
	}
	@Override
	public void stopVideo(String id) {
		if (id == null || id.equals("") || map==null) {
			return;
		}
		if(map.containsKey(id)) {
			LivePlayEngine livePlayEngine =  map.get(id);
			// As in destroy: talk, then play, then the handle.
			livePlayEngine.stopTalk();
			livePlayEngine.stopPlay();
			livePlayEngine.destroyHandle();
			map.remove(id);
		}
	}
	@Override
	public boolean changeStream(String id, int stream) {
		if (id == null || id.equals("") || map==null) {
			return false;
		}
		if(map.containsKey(id)) {
			LivePlayEngine livePlayEngine =  map.get(id);
			livePlayEngine.changeStream(stream);
			return true;
		}
		return false;
	}
	@Override
	public void startSmartLink(String wifiSSID, String wifiPWD,int language, int time_out) {
		// Empty credentials return without starting smart link or listening for its result.
		if (wifiSSID == null || wifiSSID.equals("") || wifiPWD == null
				|| wifiPWD.equals("")) {
			return;
		}
		// Smart link is started before the ez-link listen, and the listen uses the caller's
		// timeout.
		SmartLinkAPI.SmartLinkStartup();
		SmartLinkAPI.SmartLinkRun(wifiSSID, wifiPWD,language);
		serverEngine = ServerEngine.loadInstance();
		serverEngine.addObserver(mServerObserver);
		serverEngine.StartEzLinkListen(time_out);
	}
	@Override
	public void stopSmartLink() {
		// Cleanup runs before stop; mServerObserver is not removed here, so it stays attached
		// until it next fires.
		SmartLinkAPI.SmartLinkClearup();
		SmartLinkAPI.SmartLinkStop();
		serverEngine = ServerEngine.loadInstance();
		serverEngine.StopEzLinkListen();
	}

	// 开始对讲
	@Override
	public boolean openTalk(String id) {
		if (id == null || id.equals("") || map==null) {
			return false;
		}
		if(map.containsKey(id)) {
			LivePlayEngine playEngine =  map.get(id);
			playEngine.startTalk();
			return true;
		}
		return false;
	}
	// 关闭对讲
	@Override
	public boolean stopTalk(String id) {
		if (id == null || id.equals("") || map==null) {
			return false;
		}
		if(map.containsKey(id)) {
			LivePlayEngine playEngine =  map.get(id);
			playEngine.stopTalk();
			return true;
		}
		return false;
	}
	@Override
	public boolean openAudio(String id) {
		if (id == null || id.equals("") || map==null) {
			return false;
		}
		if(map.containsKey(id)) {
			LivePlayEngine playEngine =  map.get(id);
			playEngine.openAudio();
			return true;
		}
		return false;
	}
	@Override
	public boolean stopAudio(String id) {
		if (id == null || id.equals("") || map==null) {
			return false;
		}
		if(map.containsKey(id)) {
			LivePlayEngine playEngine =  map.get(id);
			playEngine.closeAudio();
			return true;
		}
		return false;
	}
	@Override
	public boolean saveSnapshot(MediaItem bean,
			final OnSaveSnapListener listener) {
		// Width and height of -1 ask for the full-size frame from the current play view; with no
		// view this is null and nothing is saved.
		Bitmap bitmap = getSnapshot(-1, -1);
		boolean result = false;
		// Saving needs a picture path on the item and a frame; the return value is whatever
		// startInsert returns, and the final outcome comes through listener.
		if (!TextUtils.isEmpty(bean.mPicture) && bitmap != null) {
			MediaTable mediaTable = MediaTable.getCurrInstance();
			result = mediaTable.startInsert(bean, bitmap,
					new MediaTable.OnInsertListener() {
						@Override
						public void onResult(boolean isSucceed, MediaItem bean) {
							if (listener != null) {
								listener.onResult(isSucceed, bean);
							}
						}
					});
		}
		return result;
	}
	/**
	 * @Description: 获取当前帧截图，如果只想要原图，请把宽和高都设置为-1
	 * @param w
	 * @param h
	 * @return
	 */
	public Bitmap getSnapshot(int w, int h) {
		if (mPlayView != null) {
			return mPlayView.getSnapBitmap(w, h);
		}
		return null;
	}
	
	@Override
	public int getTalkState(String id) {
		// -1 stands for an empty or unknown id, apart from whatever the engine itself returns.
		if (id == null || id.equals("") || map==null || !map.containsKey(id)) {
			return -1;
		}
		return map.get(id).getTalkState();
	}
	@Override
	public int getVideoState(String id) {
		if (id == null || id.equals("") || map==null || !map.containsKey(id)) {
			return -1;
		}
		return map.get(id).getVideoState();
	}
	@Override
	public int getAudioState(String id) {
		if (id == null || id.equals("") || map==null || !map.containsKey(id)) {
			return -1;
		}
		return map.get(id).getAudioState();
	}
	
	
	ServerEngine.OnServerObserver mServerObserver = new ServerEngine.OnServerObserver() {
		@Override
		public void onServerEvent(ZEventCode code, String datainfo) {
			// Detaching first means only the first event after a scan or smart-link start is
			// passed on.
			serverEngine.removeObserver(mServerObserver);
			// The catch is outside the loop, so an observer that throws stops delivery to the ones
			// after it and the exception is only printed.
			try {
				if (!mObservers.isEmpty()) {
					HashSet<OnServerObserver> ls = new HashSet<OnServerObserver>();
					for (OnServerObserver l : mObservers) {// 先复制一份再回调，避免回调中增删观察者导致并发异常
						ls.add(l);
					}
					for (OnServerObserver l : ls) {
						l.onServerEvent(code, datainfo);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onRawData(byte[] data, int nLen) {
		// Tracks bytes like PlayFragment does, but this total is not read anywhere in the service.
		mSpendDataSize += nLen;
	}
	@Override
	public void onVideoSize(int width, int height) {
		if (mPlayView != null) {
			mPlayView.setVideoSize(width, height);
		}
	}

	@Override
	public void onVideoData(byte[] y, byte[] u, byte[] v, int frameTime) {
		if (mPlayView != null) {
			mPlayView.setVideoData(y, u, v);
		}
	}

	@Override
	public void onRgbData(int[] pixels, int length) {
		if (mPlayView != null) {
			mPlayView.setRenderRgb(pixels);
		}
	}

	@Override
	public void onAudioData(byte[] data, int len) {
		mSpendDataSize += len;
		if (mPlayView != null) {
			mPlayView.setAudioData(data, len);
		}
	}
	@Override
	public void OnGlobalEvent(int eventType, String datainfo) {}
	/**
	 * Of the engine's control callbacks, only command results reach mPlayListener; messages and
	 * state changes stop here.
	 */
	@Override
	public void onCmdResult(int preTypeId, boolean bResult, String strCoreContent) {
		if(mPlayListener!=null) {
			mPlayListener.onCmdResult(preTypeId, bResult, strCoreContent);
		}
	}

	@Override
	public void onReceiveMsg(int preTypeId, String strContent) {
		
	}
	@Override
	public void onStateChange(int iState, int iCode) {
		
	}
}
