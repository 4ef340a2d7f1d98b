/*
 * Callbacks a single channel receives: events tagged with the channel handle, audio and raw bytes,
 * and decoded frames as RGB pixels or YUV planes.
 */
package com.draralia;

public interface ChannelObserver {	
	
	void OnChannelEvent(int code, String content, int handle);
	void OnAudioData(byte[] AudioPkt, int aLen);
	void OnRawData(byte[] data, int dLen);
	void OnRGBData(int[] buf, int dLen, int channel, int streamType);
	void OnVideoData(byte[] yuvY, byte[] yuvU, byte[] yuvV, int y_stride, int uv_stride, int channel);
}
