/*
 * Java bindings to the native client core, covering global start-up and shutdown, per-channel
 * handles for live play, sound and talk, LAN scanning and frame conversion. The static block loads
 * the native libraries when the class is first initialized, so they are present before any native
 * method runs.
 */
package com.draralia;

import android.graphics.Bitmap;

public class ClientCore {

	/**
	 * Status codes that native results are compared against.
	 */
	public static final int Z_OK    = 0;
	public static final int Z_ERROR = 1;
	
	public static native void Initialize(GlobalObserver globalObserver);
	public static native String GetVersion();
	public static native void UnInitialize();

	/**
	 * Returns an int handle that the per-channel methods below take as hChannel; DestroyHandle
	 * releases it.
	 */
	public static native int CreateHandle(String deviceID, int Port, ChannelObserver channelObserver, int ProtocolType);
	public static native void DestroyHandle(int hChannel);
	
	public static native void ScanLanDevices();
	public static native void StartEzLinkListen(int nTimeout);
	public static native void StopEzLinkListen();
	
	public static native void SetLogOption(String Directory, String FileName, String LogLevel);
	
	public static native void StartRealPlay(int hChannel, int timeout, int Stream, String ip, int port);
	public static native void StopPlay(int hChannel);
	public static native void ChangeStream(int hChannel, int Stream); 
	
	public static native void OpenSound(int hChannel);
	public static native void CloseSound(int hChannel);
	
	public static native void StartTalk(int hChannel);
	public static native void StopTalk(int hChannel);
	public static native void TalkSendData(int hChannel, byte[] pDataBuf, int nDataLen);

	public static native void SetDecodeMode(int Mode);
	/**
	 * Plane parameters come in Y, V, U order, unlike the Y, U, V order of
	 * ChannelObserver.OnVideoData.
	 */
	public static native int Yuv2Rgb32(
			byte[] yPlane,byte[] vPlane,byte[] uPlane,
			int y_stride,int uv_stride,Bitmap coreBitmap,
			int screenWidth,int screenHeight);
	
	
	static{
		// A library that cannot be found throws UnsatisfiedLinkError, and the class then fails to
		// initialize.
		System.loadLibrary("stlport_shared"); //C++ lib dynamically
		System.loadLibrary("ffmpeg_zmd"); //FFmpeg lib dynamically
		System.loadLibrary("jingle");
		System.loadLibrary("core");
	}
}
