package com.sdk.service;

import android.content.Context;

import com.sdk.data.MediaItem;
import com.sdk.listener.OnPlayListener;
import com.sdk.listener.OnSaveSnapListener;
import com.sdk.service.impl.EvdavelServiceImpl;
import com.sdk.view.YuvPlayView;

/**
 * Service facade: one play engine per device id, LAN scanning, ezlink network setup, and snapshot
 * saving from the playing view.
 */
public interface EvdavelServiceI {

	/**
	 * Observers receive server events from LAN scans and ezlink setup; adding the same observer
	 * twice keeps one entry.
	 */
	public void addObserver(EvdavelServiceImpl.OnServerObserver l);

	public void removeObserver(EvdavelServiceImpl.OnServerObserver l);

	/**
	 * 初始sdk，application的oncreate方法中调用
	 * 
	 * @param context
	 */
	public void init(Context context);

	/**
	 * 程序退出时调用
	 */
	public void destroy();

	/**
	 * 扫描局域网内的设备
	 */
	public void scanLanDevices();

	/**
	 * 开始ezlink配置网络
	 * 
	 * @param ssid
	 *            wifi名称
	 * @param pwd
	 *            wifi密码
	 * @param timeout
	 *            超时时间
	 */
	public void startSmartLink(String ssid, String pwd, int language,
			int timeout);

	/**
	 * 停止ezlink配置网络
	 */
	public void stopSmartLink();

	/**
	 * 播放视频
	 * 
	 * @param videoView 视频播放界面
	 * @param id 设备id
	 * @param ip  设备ip
	 * @param mediaType 播放类型
	 * @param listener  播放监听  
	 * 
	 */
	public boolean startVideo(YuvPlayView videoView, String id, String ip,
			int mediaType, OnPlayListener listener);

	/**
	 * 停止播放视频
	 * 
	 * @param id
	 */
	public void stopVideo(String id);

	/**
	 * 切换主码流，子码流
	 * 
	 * @param id
	 * @param stream
	 *            0-主码流，1-子码流
	 */
	public boolean changeStream(String id, int stream);

	/**
	 * 开始对讲
	 * 
	 * @param id
	 * @return
	 */
	public boolean openTalk(String id);

	/**
	 * 关闭对讲
	 * 
	 * @param id
	 * @return
	 */
	public boolean stopTalk(String id);

	/**
	 * 打开声音
	 * 
	 * @param id
	 */
	public boolean openAudio(String id);

	/**
	 * 关闭声音
	 * 
	 * @param id
	 */
	public boolean stopAudio(String id);

	/**
	 * 截屏
	 * 
	 * @param bean
	 * @param listener
	 * @return
	 */
	public boolean saveSnapshot(MediaItem bean, OnSaveSnapListener listener);

	/**
	 * 获取对讲状态
	 * 
	 * @param id
	 * @return
	 */
	public int getTalkState(String id);

	/**
	 * 获取视频状态
	 * 
	 * @param id
	 * @return
	 */
	public int getVideoState(String id);

	/**
	 * 获取声音状态
	 * 
	 * @param id
	 * @return
	 */
	public int getAudioState(String id);
}
