/*
 * Callbacks a play engine sends to its owner: command results, messages, state changes, raw byte
 * counts, video size, decoded YUV or RGB frames and audio data.
 */
package com.sdk.listener;

public interface OnPlayEngineListener {

	public void onCmdResult(int preTypeId, boolean bResult,
			String strCoreContent);

	public void onReceiveMsg(int preTypeId, String strContent);

	public void onStateChange(int iState, int iCode);

	public void onRawData(byte[] data, int nLen);

	public void onVideoSize(int iWidth, int iHeight);

	public void onVideoData(byte[] y, byte[] u, byte[] v, int iSurplusFrames);

	public void onRgbData(int[] pixels, int iSurplusFrames);

	public void onAudioData(byte[] data, int nLen);
}
