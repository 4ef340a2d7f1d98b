/*
 * Serializable record of one captured photo or video: the picture and video paths, a display name,
 * the owning device id, the channel, size and time. mType chooses between TYPE_PHOTO and
 * TYPE_VIDEO.
 */
package com.sdk.data;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;

    public String mName = null;
    public String mPicture = null;
    public String mVideo = null; 
    public int mCurrChannel = 0;
    public int mChannelNum = 1;
    public String mDevId = null;
    public int mSize = 0;
    public long mTime;
    public long Id = -1;
    public int mType = TYPE_PHOTO;
    
    public MediaItem(int type) {
        mType = type;
    }
    
    /**
     * The constructors that take a picture stamp mTime with the current time; the type-only
     * constructor leaves it 0.
     */
    public MediaItem(String pic, int type, String name) {
        mPicture = pic;
        mName = name;
        mType = type; 
        mTime = System.currentTimeMillis();
    }
    
	public MediaItem(String pic, String name, String devId) {
		mPicture = pic;
		mName = name;
		mDevId = devId;
		mCurrChannel = 0;
		mChannelNum = 1;
		mType = TYPE_PHOTO;
		mTime = System.currentTimeMillis();
	}

	public String getName() {
		return mName;
	}
	
	/**
	 * Switching to a photo clears mVideo. Switching to a video keeps any existing mVideo, so the
	 * path comes from setVideo.
	 */
	public void setType(int type) {
	    mType = type;
	    if (mType == TYPE_PHOTO) {
	        mVideo = null;
	    }
	}
	
	public void setVideo(String video) {
	    mVideo = video;
	}
	
	public boolean isVideo() {
	    return mType == TYPE_VIDEO;
	}
}
