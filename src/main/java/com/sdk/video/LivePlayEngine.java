/*
 * Runs a live-view session on top of NetPlayEngine. startLive wraps the device address in a task,
 * and innerStartPlay either starts it through playTask or holds it in mWaitTask, then marks the
 * video as opening. Talk and stream switching are request/reply pairs: startTalk, stopTalk and
 * changeStream send a ClientCore request and set a pending state, and onEventCallback settles that
 * state when the matching reply event arrives and reports to the listener. Events not handled here
 * go to the superclass. Init and Uninit register and remove the server observer around the base
 * lifecycle.
 */
package com.sdk.video;

import android.text.TextUtils;

import com.draralia.ClientCore;
import com.draralia.ServerEngine;
import com.draralia.ZEventCode;
import com.sdk.audio.AudioRecorder;
import com.sdk.listener.OnPlayEngineListener;
import com.sdk.util.JsonUtils;

public class LivePlayEngine extends NetPlayEngine {
    /**
     * Talk state moves 0 to 1 in startTalk, 1 to 3 or back to 0 on the start reply, 3 to 2 in
     * stopTalk, and 2 to 0 or back to 3 on the stop reply. Audio is sent only in state 3. The
     * recorder runs from startTalk until the talk ends (a failed start or a stopped talk).
     */
    protected int mTalkState = STATE_CLOSED; //对讲状态：0默认；1开启对讲请求中；2停止对讲请求中；3对讲中
    protected AudioRecorder mAudioSpeaker;
    protected int mRequestingMediaType = -1; //切换视频流的中间状态：请求的视频流,等待服务器返回结果; -1表示当前没有请求
    /**
     * Holds a task that innerStartPlay could not start because its ip was empty or its port was 0.
     */
    protected PlayTask mWaitTask = null;
    ServerEngine.OnServerObserver mServerObserver = new ServerEngine.OnServerObserver() {
        @Override
        public void onServerEvent(ZEventCode code, String content) {

        }
    };

    /**
     * PlayTask plus the device address; an empty ip or a port of 0 marks the address as missing,
     * which innerStartPlay checks.
     */
    class LivePlayTask extends PlayTask {
        public String ip = "";
        public int port = 0;

        public LivePlayTask(int type) {
            super(type);
        }

        public LivePlayTask(int type, String aIp, int aPort) {
            super(type);
            ip = aIp;
            port = aPort;
        }
    }

    /**
     * The engine is always created with DEV_REAL_PLAY as its video type.
     */
    public LivePlayEngine(String devId, int channel, int dev_type) {
        super(devId, channel, NetPlayEngine.DEV_REAL_PLAY);
    }

    public boolean isLivePlay() {
        return mVideoType == NetPlayEngine.DEV_REAL_PLAY;
    }

    public int getTalkState() {
        return mTalkState;
    }

    /**
     * Returns this engine when it is already real-play or has no handle. Otherwise it builds a
     * real-play engine and hands the listener to it. The listener is read before Uninit and
     * cleared afterwards, so this engine reports nothing more once the new one is initialised with
     * it.
     */
    public LivePlayEngine changePlayType() {
        LivePlayEngine playEngine = this;
        if (mVideoType != NetPlayEngine.DEV_REAL_PLAY) {
            if (mPlayHandle != INVALID_HANDLE) {
                playEngine = new LivePlayEngine(mDeviceId, mChannel, NetPlayEngine.DEV_REAL_PLAY);
                playEngine.mVideoType = NetPlayEngine.DEV_REAL_PLAY;
                OnPlayEngineListener listener = mPlayListener;
                Uninit();
                mPlayListener = null;
                playEngine.Init(listener);
            }
        }
        return playEngine;
    }

    //开始直播
    public void startLive(int media_type, String devIp, int devPort) {
        // A null ip or port 0 is ignored here, but an empty non-null ip passes and is parked by
        // innerStartPlay.
        if (devIp != null && devPort != 0) {
            LivePlayTask task = new LivePlayTask(media_type, devIp, devPort);
            innerStartPlay(task);
        }
    }

    //开启对讲
    public void startTalk() {
        //1、播放器[处于直播状态]
        //2、对讲处于"默认状态"
        if (mPlayHandle != INVALID_HANDLE && mVideoState == STATE_OPENED && mTalkState == STATE_CLOSED) {
            // The request is sent and the state set to 1 before the recorder starts. Frames
            // captured while the reply is pending reach sendTalkData and are dropped there.
            ClientCore.StartTalk(mPlayHandle);
            mTalkState = STATE_OPENING;
            mAudioSpeaker = new AudioRecorder(new AudioRecorder.OnAudioDataListener() {
                @Override
                public void onAudioData(byte[] audio_data, int data_len) {
                    sendTalkData(audio_data, data_len);
                }
            });
            mAudioSpeaker.startTalk();
            if (mPlayListener != null) { //告知回调当前[开启对讲请求中...]
                mPlayListener.onStateChange(STATE_FLAG_TALK, mTalkState);
            }
        }
    }

    //停止对讲
    public void stopTalk() {
        // Only state 3 can be stopped; calls while a start or stop is pending are ignored. The
        // recorder keeps running until the stop reply.
        if (mPlayHandle != INVALID_HANDLE && mVideoState == STATE_OPENED && mTalkState == STATE_OPENED) {
            ClientCore.StopTalk(mPlayHandle);
            mTalkState = STATE_CLOSING;
            if (mPlayListener != null) { //告知回调当前[停止对讲请求中...]
                mPlayListener.onStateChange(STATE_FLAG_TALK, mTalkState);
            }
        }
    }

    //发送声音数据
    public void sendTalkData(byte[] data, int dataSize) {
        // Data passed in any state other than talking is discarded without an error.
        if (mPlayHandle != INVALID_HANDLE && mVideoState == STATE_OPENED && mTalkState == STATE_OPENED) {
            ClientCore.TalkSendData(mPlayHandle, data, dataSize);
        }
    }

    //切换视频流
    public void changeStream(int mediatype) {
        //1、播放器[处于直播状态]
        //2、未处于[切换视频流的中间状态]
        //3、切换的视频流类型，有效值
        if (mPlayHandle != INVALID_HANDLE && mVideoState == STATE_OPENED
                && mRequestingMediaType == -1 && mediatype != -1) {
            // Setting the pending type before the request makes a second call refused until a
            // reply arrives. For example, changeStream(1) then changeStream(0) before the reply
            // leaves only 1 requested; mMediaType changes only on success.
            mRequestingMediaType = mediatype;
            ClientCore.ChangeStream(mPlayHandle, mediatype);
        }
    }

    @Override
    public void Init(OnPlayEngineListener listener) {
        // The observer is added before super.Init and removed after super.Uninit, so it stays
        // registered for the whole base lifecycle.
        getServerEngine().addObserver(mServerObserver);
        super.Init(listener);
    }

    @Override
    public void Uninit() {
        super.Uninit();
        getServerEngine().removeObserver(mServerObserver);
    }

    @Override
    protected void onDestroyPlayer() {
        super.onDestroyPlayer();
    }

    @Override
    protected void innerStartPlay(PlayTask task) { //启动播放
        // Only a handle that exists, a real-play type and a closed video state allow a start;
        // repeated calls while opening or opened are ignored.
        if (mPlayHandle != INVALID_HANDLE && mVideoType == NetPlayEngine.DEV_REAL_PLAY && mVideoState == STATE_CLOSED) {
            LivePlayTask livePlayTask = (LivePlayTask)task;
            if (TextUtils.isEmpty(livePlayTask.ip) || livePlayTask.port == 0) {
                mWaitTask = task;
            } else {
                playTask(task);
            }
            // The video state moves to opening whether the task was started or parked.
            int lastState = mVideoState;
            mVideoState = STATE_OPENING;
            if (mPlayListener != null && lastState != mVideoState) { //状态变化
                mPlayListener.onStateChange(STATE_FLAG_VIDEO, mVideoState);
            }
        }
    }

    @Override
    protected void playTask(PlayTask task) {
        // Tasks that are not LivePlayTask are ignored.
        if (task instanceof LivePlayTask) {
            LivePlayTask liveTask = (LivePlayTask)task;
            ClientCore.StartRealPlay(mPlayHandle, task.timeout, task.mediatype, liveTask.ip, liveTask.port);
            // The requested media type is recorded at once, before any reply.
            mMediaType = task.mediatype;
            // Sound that was open is requested again for the new stream and marked opening until
            // its reply.
            if (mAudioState == STATE_OPENED) {
                ClientCore.OpenSound(mPlayHandle);
                mAudioState = STATE_OPENING;
            }
        }
    }

    @Override
    protected void onEventCallback(ZEventCode event_id, String rec_buf) {
        String szReason;
        switch (event_id) {
            case Z_CHANGE_STREAM_OK: //切换视频流成功
                // A success reply with no pending request is still reported, but mMediaType is
                // left as it was.
                if (mRequestingMediaType != -1) {
                    mMediaType = mRequestingMediaType;
                    mRequestingMediaType = -1;
                }
                if (mPlayListener != null) {
                    mPlayListener.onCmdResult(CMD_CHANGE_STREAM, true, rec_buf);
                }
                break;

            case Z_CHANGE_STREAM_FAILED: //切换视频流失败
                if (mRequestingMediaType != -1) {
                    mRequestingMediaType = -1;
                }
                if (mPlayListener != null) {
                    // The failure text passed to the listener is the "reason" field parsed from
                    // the event's JSON.
                    szReason = JsonUtils.parseKeyValue(rec_buf, "reason");
                    mPlayListener.onCmdResult(CMD_CHANGE_STREAM, false, szReason);
                }
                break;

            case Z_START_TALK_OK: //开启对讲成功
                // Replies that do not match the pending state are dropped, e.g. a late start
                // success after the state has returned to 0 produces no callback.
                if (mTalkState == STATE_OPENING) {
                    mTalkState = STATE_OPENED;
                    if (mPlayListener != null) {
                        mPlayListener.onCmdResult(CMD_START_TALK, true, rec_buf);
                    }
                }
                break;

            case Z_START_TALK_FAILED: //开启对讲失败
                if (mTalkState == STATE_OPENING) {
                    mTalkState = STATE_CLOSED;
                    // A failed start releases the recorder that startTalk began.
                    mAudioSpeaker.Release();
                    mAudioSpeaker = null;
                    if (mPlayListener != null) {
                        szReason = JsonUtils.parseKeyValue(rec_buf, "reason");
                        mPlayListener.onCmdResult(CMD_START_TALK, false, szReason);
                    }
                }
                break;

            case Z_STOP_TALK_OK: //停止对讲成功
                if (mTalkState == STATE_CLOSING) {
                    mTalkState = STATE_CLOSED;
                    mAudioSpeaker.Release();
                    mAudioSpeaker.stopTalk();
                    mAudioSpeaker = null;
                    if (mPlayListener != null) {
                        mPlayListener.onCmdResult(CMD_STOP_TALK, true, rec_buf);
                    }
                }
                break;

            case Z_STOP_TALK_FAILED: //停止对讲失败
                if (mTalkState == STATE_CLOSING) {
                    // A failed stop returns to talking; the recorder was never stopped, so audio
                    // keeps being sent.
                    mTalkState = STATE_OPENED;
                    if (mPlayListener != null) {
                        szReason = JsonUtils.parseKeyValue(rec_buf, "reason");
                        mPlayListener.onCmdResult(CMD_STOP_TALK, false, szReason);
                    }
                }
                break;

            case Z_SEND_TALK_FAILED:
                // Send failures are reported only while talking and leave the talk state
                // unchanged.
                if (mTalkState == STATE_OPENED) {
                    if (mPlayListener != null) {
                        szReason = JsonUtils.parseKeyValue(rec_buf, "reason");
                        mPlayListener.onCmdResult(CMD_SEND_TALK, false, szReason);
                    }
                }
                break;

            default:
                super.onEventCallback(event_id, rec_buf);
                break;
        }
    }
}
