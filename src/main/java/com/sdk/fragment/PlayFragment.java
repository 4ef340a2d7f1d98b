/*
 * Abstract base fragment that hosts a play engine and a YUV play view: subclasses supply the
 * layout, the engine and the view, and this class wires them together and passes engine callbacks
 * on to the view. The layout is built once in onCreateView, then onActivityCreated creates the
 * engine with no EngineInfo, fetches the view and calls Init(this) only when both exist, so the
 * fragment itself becomes the engine's listener. Frame, size and audio callbacks go to mPlayView,
 * while raw and audio byte counts add up in mSpendDataSize, which formatNetData can turn into a
 * readable size. Periodic timers run on daemon Timer threads and post to mTimerHandler before
 * their listeners are called, and onDestroyView cancels them all and uninitialises the engine.
 */
package com.sdk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bean.EngineInfo;
import com.draralia.ServerEngine;
import com.sdk.listener.OnPlayEngineListener;
import com.sdk.video.NetPlayEngine;
import com.sdk.video.PlayEngine;
import com.sdk.view.YuvPlayView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public abstract class PlayFragment extends Fragment implements OnPlayEngineListener {

	/**
	 * Receives ticks on mTimerHandler's thread; frequency is the 1-based tick count of that
	 * listener's own timer, so a 500 ms timer delivers 1 at about 500 ms, 2 at about 1000 ms, and
	 * so on.
	 */
	public interface OnTimerListener {
		public void onTimer(int frequency);
	}

	// 常量定义
	public static final int HANDLE_MESSAGE_TIMER = 1;
	/**
	 * Binary divisors used by formatNetData; TERABYTE needs the long suffix because 2^40 does not
	 * fit in an int.
	 */
	public static final int KILOBYTE = 1024; // K
	public static final int MEGABYTE = 1048576; // M
	public static final long GIGABYTE = 1073741824; // G
	public static final long TERABYTE = 1099511627776l; // T
	public static final int MAX_SAVING_COUNT = 2;

	// 成员变量
	protected View mLayoutView = null;
	protected Context mContext = null;
	/**
	 * Running byte total fed by both onRawData and onAudioData.
	 */
	protected long mSpendDataSize = 0;
	protected PlayEngine mPlayEngine = null;
	protected YuvPlayView mPlayView = null;
	protected boolean mIsDestroyed = false;
	/**
	 * One Timer per listener; created lazily by addTimer and set back to null by removeAllTimer,
	 * so every reader checks for null first.
	 */
	protected Map<OnTimerListener, Timer> mTimerMap = null;
	private int mSavingPhotoCount = 0;
	/**
	 * Built with the default Handler constructor, so it runs messages on the Looper of the thread
	 * that constructs the fragment; timer ticks hop here from the Timer thread before any listener
	 * runs.
	 */
	protected Handler mTimerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MESSAGE_TIMER:
				OnTimerListener listener = (OnTimerListener) msg.obj;
				if (listener != null) {
					listener.onTimer(msg.arg1);
				}
				break;

			default:
				break;
			}
		}
	};

	// 抽象接口方法
	public abstract View createLayoutView(LayoutInflater inflater,
			ViewGroup container);

	/**
	 * @Description: 创建播放引擎，不需要在该方法里面初始化播放引擎
	 * @param bean
	 * @return
	 */
	public abstract PlayEngine createPlayEngine(EngineInfo bean);

	/**
	 * @Description: 用来获取播放控件, 如果控件为空的话，你需要自己创建，并添加到mLayoutView中
	 * @param layoutView
	 * @return
	 */
	public abstract YuvPlayView onGetPlayView(View layoutView);

	public static ServerEngine getServerEngine() {
		return ServerEngine.loadInstance();
	}

	// 系统回调
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the cached layout when the view is recreated, so createLayoutView and initView
		// run only the first time.
		if (mLayoutView == null) {
			mLayoutView = createLayoutView(inflater, container);
			initView(mLayoutView, savedInstanceState);
		}
		return mLayoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = this.getActivity();
		if (mLayoutView != null) {
			// The first engine always gets a null EngineInfo; only switchPlayChannel passes a real
			// one.
			mPlayEngine = this.createPlayEngine(null);
			mPlayView = this.onGetPlayView(mLayoutView);
			if (mPlayEngine != null && mPlayView != null) {
				mPlayEngine.Init(this);
			}
			initFragment(savedInstanceState);
		} else {
			// Without a layout there is nothing to play into, so the host activity is closed.
			this.getActivity().finish();
		}
	}

	@Override
	public void onDestroyView() {
		// Timers are cancelled first so no tick reaches a listener after the engine is gone; the
		// engine is nulled so later calls such as IsPlaying see no engine.
		removeAllTimer();
		if (mPlayEngine != null) {
			mPlayEngine.Uninit();
			mPlayEngine = null;
		}

		mIsDestroyed = true;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		mIsDestroyed = true;
		super.onDestroy();
	}

	// 子类回调
	/**
	 * @Description: 在这里可以对控件进行一些初始化工作
	 * @param view
	 * @param savedInstanceState
	 */
	protected void initView(View view, Bundle savedInstanceState) {
	}

	/**
	 * @Description: Fragment创建完成回调
	 * @param savedInstanceState
	 */
	protected void initFragment(Bundle savedInstanceState) {
	}

	public void updateUI() {
	}

	// 成员方法
	public PlayEngine getPlayEngine() {
		return mPlayEngine;
	}

	/**
	 * @Description: 切换播放通道
	 * @param nChannel
	 * @return
	 */
	public boolean switchPlayChannel(int nChannel) {
		// Rejects negative channels, a missing engine and any engine that is not a NetPlayEngine;
		// asking for the current channel also returns false without restarting.
		if (nChannel < 0 || mPlayEngine == null
				|| !(mPlayEngine instanceof NetPlayEngine)) {
			return false;
		}
		NetPlayEngine engine = (NetPlayEngine) mPlayEngine;
		if (engine.getChannel() == nChannel) {
			return false;
		}

		// The old engine is uninitialised before the new one is created for the same device id and
		// the requested channel, so only one engine is bound to this listener at a time.
		EngineInfo bean = new EngineInfo(engine.getDeviceId(), nChannel);
		engine.Uninit();
		mPlayEngine = createPlayEngine(bean);
		mPlayEngine.Init(this);
		return true;
	}

	protected boolean IsPlaying() {
		// True only when an engine exists and its video state is STATE_OPENED.
		return (mPlayEngine != null && mPlayEngine.getVideoState() == PlayEngine.STATE_OPENED);
	}

	/**
	 * @Description: 添加定时器
	 * @param milliseconds
	 * @param listener
	 */
	public void addTimer(int milliseconds, OnTimerListener listener) {
		if (mTimerMap == null) {
			mTimerMap = new HashMap<OnTimerListener, Timer>();
		}
		// A listener already in the map is ignored, so calling again with a new interval does not
		// change an existing timer.
		if (!mTimerMap.containsKey(listener)) {
			// A daemon timer, so a timer that is never cancelled does not keep the process alive;
			// the first delay and the period are both milliseconds.
			Timer timer = new Timer(true);
			timer.schedule(new PlayTimerTask(listener), milliseconds,
					milliseconds);
			mTimerMap.put(listener, timer);
		}
	}

	/**
	 * @Description: 删除定时器
	 * @param listener
	 */
	public void removeTimer(OnTimerListener listener) {
		if ((mTimerMap != null) && mTimerMap.containsKey(listener)) {
			Timer t = mTimerMap.get(listener);
			// Cancelling stops later ticks, but a message already posted to mTimerHandler may
			// still reach the listener.
			t.cancel();
			mTimerMap.remove(listener);
		}
	}

	/**
	 * @Description:销毁所有的定时器
	 */
	public void removeAllTimer() {
		if (mTimerMap != null) {
			for (Timer timer : mTimerMap.values()) {
				timer.cancel();
			}
			mTimerMap.clear();
			// Dropping the map lets a later addTimer start again from an empty map.
			mTimerMap = null;
		}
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

	// 按十进制阈值切换单位，按1024进制换算数值
	protected String formatNetData(long netData) {
		String strData = "";
		// Worked example: 1500 is at least 1000, so it is divided by 1024 to get 1.4648… and
		// printed as 1.46KB; 999999 gives 976.56KB, and zero or negative input gives 0B.
		if (netData <= 0) {
			strData = "0B";
		} else if (netData < 1000) {
			strData = String.valueOf(netData) + "B";
		} else if (netData < 1000000) {
			double value = (double) (netData) / KILOBYTE;
			DecimalFormat df = new DecimalFormat("##0.00");
			strData = df.format(value) + "KB";
		} else if (netData < 1000000000L) {
			double value = (double) (netData) / MEGABYTE;
			DecimalFormat df = new DecimalFormat("##0.00");
			strData = df.format(value) + "MB";
		} else if (netData < 1000000000000L) {
			double value = (double) (netData) / GIGABYTE;
			DecimalFormat df = new DecimalFormat("##0.00");
			strData = df.format(value) + "GB";
		} else {
			double value = (double) (netData) / TERABYTE;
			DecimalFormat df = new DecimalFormat("##0.00");
			strData = df.format(value) + "TB";
		}
		return strData;
	}

	// 播放回调方法
	@Override
	public void onReceiveMsg(int cmdType, String msgContent) {
	}

	@Override
	public void onStateChange(int playType, int playState) {
	}

	@Override
	public void onRawData(byte[] data, int nLen) {
		// Only the byte count is used here; the data itself is not read.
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
		// Audio bytes are counted in addition to being handed to the view.
		mSpendDataSize += len;
		if (mPlayView != null) {
			mPlayView.setAudioData(data, len);
		}
	}

	// 内部类
	class PlayTimerTask extends TimerTask {
		OnTimerListener mListener = null;
		protected int mFrequency = 0;

		public PlayTimerTask(OnTimerListener listener) {
			mListener = listener;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = HANDLE_MESSAGE_TIMER;
			msg.obj = mListener;
			// The counter lives in the task, so each listener's ticks are numbered on their own,
			// starting at 1.
			msg.arg1 = ++mFrequency;
			mTimerHandler.sendMessage(msg);
		}
	}
}
