/*
 * Drives one player handle through its open and close states and relays the results to an
 * OnPlayEngineListener. Subclasses create the handle and start playback; this class keeps separate
 * video and audio state machines, each CLOSED, then OPENING, OPENED, CLOSING and back to CLOSED.
 * Commands call ClientCore and move a state into OPENING or CLOSING. OnChannelEvent posts each
 * channel event to mEventHandler, and onEventCallback then completes the transition and reports
 * it. Frame and audio callbacks reach the listener only while video is OPENED, so Init must run
 * before any command.
 */
package com.sdk.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.VideoDef;
import com.draralia.ChannelObserver;
import com.draralia.ClientCore;
import com.draralia.ServerEngine;
import com.draralia.ZEventCode;
import com.sdk.listener.OnPlayEngineListener;
import com.sdk.util.JsonUtils;
import com.sdk.util.LogUtils;

import java.util.HashMap;

@SuppressLint("HandlerLeak")
public abstract class PlayEngine implements ChannelObserver {
	public static final int INVALID_HANDLE = -1;

	/**
	 * The flags are distinct bits and name which state machine changed in onStateChange; here only
	 * VIDEO and AUDIO are passed.
	 */
	public static final int STATE_FLAG_VIDEO		= 0x01;
	public static final int STATE_FLAG_AUDIO		= 0x02;
	public static final int STATE_FLAG_TALK			= 0x04;
	public static final int STATE_FLAG_STREAM		= 0x08;
	public static final int STATE_FLAG_SEND_TALKDATA	= 0x20;

	public static final int STATE_CLOSED		= 0;
	public static final int STATE_OPENING		= 1;
	public static final int STATE_CLOSING		= 2;
	public static final int STATE_OPENED		= 3;

	public static final int CMD_START_PLAY		= 1;
	public static final int CMD_STOP_PLAY		= 2;

	public static final int CMD_CHANGE_STREAM		= 5;
	public static final int CMD_OPEN_AUDIO			= 6;
	public static final int CMD_CLOSE_AUDIO			= 7;

	public static final int CMD_START_TALK			= 8;
	public static final int CMD_STOP_TALK			= 9;
	public static final int CMD_SEND_TALK			= 10;

	public static final int CMD_CREATE_PLAY		= 15;
	public static final int CMD_DESTROY_PLAY	= 16;


	public static final int PUSHED_MSG_PLAY_BROKEN		= 100;		/* 视频播放中断 */

	public static final int PUSHED_MSG_TALKING_BROKEN	= 102;

	public static final int PUSHED_MSG_PLAY_FINISH		= 103;		/* 视频播放完成 */

	public static final int STREAM_LOW				= (0);
	public static final int STREAM_MIDDLE			= (1);
	public static final int STREAM_HIGH				= (2);

	public static final int CONNECT_TYPE_CLOSED		= (-1);   //未连接
	public static final int CONNECT_TYPE_LAN		= (0);    //局域网
	public static final int CONNECT_TYPE_UPNP		= (1);    //internet

	/**
	 * Maps each live handle to its engine. Init adds an entry and onDestroyPlayer removes it, so
	 * getEngine returns null for a destroyed or unknown handle.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, PlayEngine> gValidEngine = new HashMap<Integer, PlayEngine>();

	public static ServerEngine getServerEngine() {
		return ServerEngine.loadInstance();
	}

	public static PlayEngine getEngine(int handle) {
		if(gValidEngine.containsKey(handle)) {
			return gValidEngine.get(handle);
		}
		
		return null;
	}

	/**
	 * Inner class holding the start parameters a subclass's playTask reads: the media type, and a
	 * timeout that defaults to VideoDef.DEFAULT_TIMEOUT.
	 */
	class PlayTask {
		public int mediatype = 0;
		public int timeout = VideoDef.DEFAULT_TIMEOUT;

		public PlayTask() {

		}

		public PlayTask(int type) {
			mediatype = type;
		}
	}

    protected int mPlayHandle = INVALID_HANDLE;
    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mVideoState = STATE_CLOSED;
    protected int mAudioState = STATE_CLOSED;
    protected int mConnectType = CONNECT_TYPE_CLOSED;

    protected int mMediaType = -1;

    protected OnPlayEngineListener mPlayListener = null;

    protected static final int MSG_CHANNEL_EVENT = 1;
	/**
	 * Built without a Looper, so the handler runs on the looper of the thread that creates the
	 * engine. onEventCallback therefore runs there, whichever thread calls OnChannelEvent.
	 */
	Handler mEventHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANNEL_EVENT:
				Bundle bundle = msg.getData();
				int code = bundle.getInt("code");
				String content = bundle.getString("content");
				// The int is used as an ordinal into ZEventCode; a code outside the enum's range
				// throws ArrayIndexOutOfBoundsException here.
				ZEventCode nCode = ZEventCode.values()[code];

				onEventCallback(nCode, content);
				break;
			}
		}
	};

	public void Init(OnPlayEngineListener l) {
		mPlayListener = l;
		// The subclass supplies the handle, and registering it lets getEngine find this engine by
		// that handle.
		mPlayHandle = onCreatePlayer();
		gValidEngine.put(mPlayHandle, this);
		
		if(null != mPlayListener)
			mPlayListener.onCmdResult(CMD_CREATE_PLAY, true, "");
	}

	public void Uninit() {
		// The listener gets CMD_DESTROY_PLAY with false right away. The success report arrives
		// later through Z_DESTROY_HANDLE_OK.
		onDestroyPlayer();

		if(null != mPlayListener)
			mPlayListener.onCmdResult(CMD_DESTROY_PLAY, false, "");
	}

	/****** Command Interface ************************************************/
	protected void onDestroyPlayer() {
		// stopPlay acts only when video is OPENED; in any other state it does nothing and the
		// handle is destroyed anyway.
		stopPlay();

		if(INVALID_HANDLE != mPlayHandle) {
			ClientCore.DestroyHandle(mPlayHandle);
			gValidEngine.remove(mPlayHandle);
			// Resetting the handle makes a repeated call skip the destroy step, and it makes
			// innerStartPlay, openAudio and closeAudio refuse to run.
			mPlayHandle = INVALID_HANDLE;
		}
	}

	abstract protected int onCreatePlayer();
	abstract protected void playTask(PlayTask t);

	protected void innerStartPlay(PlayTask t) {
		// A start is accepted only from CLOSED with a valid handle. A call made while OPENING,
		// OPENED or CLOSING is dropped without any report to the listener.
		if((INVALID_HANDLE != mPlayHandle) && (mVideoState == STATE_CLOSED)) {
			// When this runs on the handler's thread, events raised by playTask stay queued until
			// this method returns, so the state is already OPENING when they are handled.
			playTask(t);
			mVideoState = STATE_OPENING;
			if(mPlayListener != null) {
				mPlayListener.onStateChange(STATE_FLAG_VIDEO, mVideoState);
			}
		}
	}

	/**
	 * Only an OPENED stream is stopped. The state stays CLOSING until Z_STOP_PLAY_OK moves it to
	 * CLOSED.
	 */
	public void stopPlay() {
		if(mVideoState == STATE_OPENED) {
			ClientCore.StopPlay(mPlayHandle);
			mVideoState = STATE_CLOSING;
			if(mPlayListener != null) {
				mPlayListener.onStateChange(STATE_FLAG_VIDEO, mVideoState);
			}
		}
	}

	public void openAudio() {
		// Audio can be opened only while video is OPENED. Z_OPEN_SOUND_OK or Z_OPEN_SOUND_FAILED
		// then finishes the transition.
		if((INVALID_HANDLE != mPlayHandle) && (mVideoState == STATE_OPENED) && (mAudioState == STATE_CLOSED)) {
			ClientCore.OpenSound(mPlayHandle);
			mAudioState = STATE_OPENING;
			if(null != mPlayListener) {
				mPlayListener.onStateChange(STATE_FLAG_AUDIO, mAudioState);
			}
		}
	}

	/**
	 * Unlike onDestroyPlayer, this leaves mPlayHandle and the registry entry in place; only the
	 * later Z_DESTROY_HANDLE_OK resets the states.
	 */
	public void destroyHandle() {
		if(INVALID_HANDLE != mPlayHandle) {
			ClientCore.DestroyHandle(mPlayHandle);
		}
	}

	public void closeAudio() {
		if((INVALID_HANDLE != mPlayHandle) && (mVideoState == STATE_OPENED) && (mAudioState == STATE_OPENED)) {
			ClientCore.CloseSound(mPlayHandle);
			mAudioState = STATE_CLOSING;
			if(null != mPlayListener)
				mPlayListener.onStateChange(STATE_FLAG_AUDIO, mAudioState);
		}
	}

	/****** public function *************************************************/
	public int getHandle() {
		return mPlayHandle;
	}

	public int getConnectType() {
		return mConnectType;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public int getVideoState() {
		return mVideoState;
	}

	public int getAudioState() {
		return mAudioState;
	}
	
	/****** Event Procedure Function ****************************************/
	protected void onEventCallback(ZEventCode code, String content) {

		switch (code) {
		// Each case acts only when the state shows its command is pending. A result that arrives
		// after the state has moved on is ignored.
		case Z_START_PLAY_OK: {
			if(mVideoState == STATE_OPENING) {
				mVideoState = STATE_OPENED;
				String str = JsonUtils.parseKeyValue(content, "desc");
				LogUtils.d(true, "Z_START_PLAY_OK :" + str);
				int conn_type = JsonUtils.parseKeyInt(content, "conn_type");
				// The raw conn_type is normalised, so an unknown value is stored as
				// CONNECT_TYPE_CLOSED.
				mConnectType = convertConnectType(conn_type);

				if(null != mPlayListener) {
					mPlayListener.onCmdResult(CMD_START_PLAY, true, str);
				}
			}
			break;
		}

		case Z_START_PLAY_FAILED: {
			if(mVideoState == STATE_OPENING) {
				mVideoState = STATE_CLOSED;
				mConnectType = CONNECT_TYPE_CLOSED;

				if(null != mPlayListener) {
					String str = JsonUtils.parseKeyValue(content, "reason");
					String desc = JsonUtils.parseKeyValue(content, "desc");
					LogUtils.d(true, "Z_START_PLAY_FAILED reason:" + str);
					LogUtils.d(true, "Z_START_PLAY_FAILED desc:" + desc);
					mPlayListener.onCmdResult(CMD_START_PLAY, false, str);
				}
			}
			break;
		}

		case Z_STOP_PLAY_OK: {
			if(mVideoState == STATE_CLOSING) {
				mVideoState = STATE_CLOSED;

				if(null != mPlayListener) {
					mPlayListener.onCmdResult(CMD_STOP_PLAY, true, "");
				}
			}
			break;
		}

		// A broken stream goes back to OPENING, not CLOSED, so a later Z_START_PLAY_OK reopens it
		// and Z_START_PLAY_FAILED closes it.
		case Z_PLAY_BROKEN: {
			if(mVideoState == STATE_OPENED) {
				mVideoState = STATE_OPENING;
				mConnectType = CONNECT_TYPE_CLOSED;

				if(null != mPlayListener) {
					String str = JsonUtils.parseKeyValue(content, "desc");
					LogUtils.d(true, "Z_PLAY_BROKEN:" + str);
					mPlayListener.onReceiveMsg(PUSHED_MSG_PLAY_BROKEN, str);
				}
			}
			break;
		}

		// Finishing closes video directly, with no CLOSING step; mAudioState is left as it was.
		case Z_PLAY_FINISH: {
			if(mVideoState == STATE_OPENED) {
				mVideoState = STATE_CLOSED;
				mConnectType = CONNECT_TYPE_CLOSED;

				if(null != mPlayListener) {
					String str = JsonUtils.parseKeyValue(content, "desc");
					LogUtils.d(true, "Z_PLAY_FINISH:" + str);
					mPlayListener.onReceiveMsg(PUSHED_MSG_PLAY_FINISH, str);
				}
			}
			break;
		}

		// A failed stream change is only logged; it changes no state and sends nothing to the
		// listener.
		case Z_CHANGE_STREAM_FAILED: {
			String str = JsonUtils.parseKeyValue(content, "reason");
			LogUtils.d(true, "Z_CHANGE_STREAM_FAILED :" + str);
			break;
		}

		case Z_OPEN_SOUND_OK: {
			if(mAudioState == STATE_OPENING) {
				mAudioState = STATE_OPENED;
				if(null != mPlayListener)
					mPlayListener.onCmdResult(CMD_OPEN_AUDIO, true, content);
			}
			break;
		}

		case Z_OPEN_SOUND_FAILED: {
			if(mAudioState == STATE_OPENING) {
				mAudioState = STATE_CLOSED;
				if(null != mPlayListener) {
					String str = JsonUtils.parseKeyValue(content, "reason");
					mPlayListener.onCmdResult(CMD_OPEN_AUDIO, false, str);
				}
			}
			break;
		}

		case Z_CLOSE_SOUND_OK: {
			if(mAudioState == STATE_CLOSING) {
				mAudioState = STATE_CLOSED;
				if(null != mPlayListener)
					mPlayListener.onCmdResult(CMD_CLOSE_AUDIO, true, content);
			}
			break;
		}

		// Resets all cached state, including the frame size, whatever state each machine was in.
		// The first frame after a restart then reports its size again.
		case Z_DESTROY_HANDLE_OK: {
			mVideoWidth = 0;
			mVideoHeight = 0;
			mVideoState = STATE_CLOSED;
			mAudioState = STATE_CLOSED;
			mConnectType = CONNECT_TYPE_CLOSED;
			mMediaType = -1;

			if(null != mPlayListener)
				mPlayListener.onCmdResult(CMD_DESTROY_PLAY, true, "");
		}

		default:
			break;
		}
	}

	public void OnRawData(byte[] data, int size) {
		if(mVideoState == STATE_OPENED) {
			if(null != mPlayListener)
				mPlayListener.onRawData(data, size);
		}
	}

	public void OnVideoData(byte[] y, byte[] u, byte[] v, int width, int height, int frame_time) {
		if(mVideoState == STATE_OPENED) {
			if(null != mPlayListener) {
				// The listener hears of a size only when it differs from the last one. For
				// example, the first 640x480 frame after a reset changes 0x0 and fires
				// onVideoSize, and later 640x480 frames do not.
				if((mVideoWidth != width) || (mVideoHeight != height)) {
					mVideoWidth = width;
					mVideoHeight = height;
					mPlayListener.onVideoSize(width, height);
				}
				mPlayListener.onVideoData(y, u, v, frame_time);
			}
		}
	}


	public void OnRGBData(int[] rgb, int width, int height, int frame_time) {
		if(mVideoState == STATE_OPENED) {
			if(null != mPlayListener) {
				if((mVideoWidth != width) || (mVideoHeight != height)) {
					mVideoWidth = width;
					mVideoHeight = height;
					mPlayListener.onVideoSize(width, height);
				}
				mPlayListener.onRgbData(rgb, frame_time);
			}
		}
	}

	public void OnAudioData(byte[] data, int size) {
		if(mVideoState == STATE_OPENED) {
			// Audio is delivered only while both the video and the audio state are OPENED.
			if((null != mPlayListener) && (mAudioState == STATE_OPENED))
				mPlayListener.onAudioData(data, size);
		}
	}

	public void OnChannelEvent(int code, String content, int handle) {
		// Copies the event into a Bundle so it can cross to the handler's thread; the handler
		// reads back only code and content.
		Message msg = mEventHandler.obtainMessage(MSG_CHANNEL_EVENT);
		Bundle bundle = new Bundle();
		bundle.putInt("code", code);
		bundle.putInt("handle", handle);
		bundle.putString("content", content);
		msg.setData(bundle);
		mEventHandler.sendMessage(msg);
	}

	/**
	 * LAN (0) and UPNP (1) pass through unchanged; any other value, such as 5 or -1, becomes
	 * CONNECT_TYPE_CLOSED.
	 */
	private int convertConnectType(int nCode) {
		switch (nCode) {
		case CONNECT_TYPE_LAN:
		case CONNECT_TYPE_UPNP:
			return nCode;
			
		case CONNECT_TYPE_CLOSED:
		default:
			return CONNECT_TYPE_CLOSED;
		}
	}
}
