/*
 * Holds the device id, channel and video type that a network player is built from. onCreatePlayer
 * passes them, with this engine, to ClientCore to get a handle, and returns INVALID_HANDLE when
 * the device id is null or empty.
 */
package com.sdk.video;

import android.text.TextUtils;

import com.draralia.ClientCore;

public abstract class NetPlayEngine extends PlayEngine {
    //设备实时数据
    public static final int DEV_REAL_PLAY       = 0;
    /**
     * Stays -1 until the constructor sets it; DEV_REAL_PLAY is the only type defined here.
     */
    protected int          mVideoType = -1;
    protected String       mDeviceId;
    protected int          mChannel;

    public NetPlayEngine(String deviceId, int channel, int videoType) {
        super();
        mDeviceId = deviceId;
        mChannel = channel;
        mVideoType = videoType;
    }

    @Override
    protected int onCreatePlayer() {
        int playHandle = INVALID_HANDLE;
        if (!TextUtils.isEmpty(mDeviceId)) {
            playHandle = ClientCore.CreateHandle(mDeviceId, mChannel, this, mVideoType);
        }
        return playHandle;
    }

    @Override
    protected void onDestroyPlayer() {
        super.onDestroyPlayer();
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public int getChannel() {
        return mChannel;
    }

    public interface OnOperateListener {
        void onResult(boolean success, String msg);
    }
}
