/*
 * Plays PCM data through a streaming AudioTrack built from an AudioParam and keeps its own state
 * in mAudioStatus. mIsReady says whether a track exists, and createAudioTrack builds one only when
 * none does, so startPlay after release rebuilds it. PREPARE moves to PLAYING, PLAYING and PAUSE
 * switch between each other, stopPlay returns PLAYING to PREPARE, and release returns to UNINIT. A
 * call made in the wrong state does nothing.
 */
package com.sdk.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class AudioPlayer {
	protected static final String TAG = AudioPlayer.class.getSimpleName();
	
	protected AudioTrack mAudioTrack;
	protected AudioParam mAudioParam;
	protected boolean mIsReady = false;
	protected int mAudioStatus = STATUS_UNINIT;
	
	public static final int STATUS_UNINIT   = 0;//未初始化
	public static final int STATUS_PREPARE  = 1;//准备完成
	public static final int STATUS_PLAYING  = 2;//启动播放
	public static final int STATUS_PAUSE    = 3;//暂停播放
	
	//构造函数
	public AudioPlayer(){
		setAudioParam(new AudioParam(AudioManager.STREAM_MUSIC,AudioFormat.CHANNEL_OUT_MONO));
	}
	
	public AudioPlayer(AudioParam audioParam){
		setAudioParam(audioParam);
	}
	
	//开始播放
	public void startPlay(){
		createAudioTrack(); // a released player gets a new track
		if(!mIsReady) return;
		// A paused track is not restarted here; only resumePlay leaves PAUSE.
		if(mAudioStatus == STATUS_PREPARE){
			mAudioTrack.play();
			mAudioStatus  = STATUS_PLAYING;
		}
	}
	//暂停播放
	public void pausePlay(){
		if(!mIsReady) return;
		if(mAudioStatus == STATUS_PLAYING){
			mAudioTrack.pause();
			mAudioStatus = STATUS_PAUSE;
		}
	}
	//恢复播放
	public void resumePlay(){
		if(!mIsReady) return;
		if(mAudioStatus == STATUS_PAUSE){
			mAudioTrack.play();
			mAudioStatus = STATUS_PLAYING;
		}
	}
	//停止播放
	public void stopPlay(){
		if(!mIsReady) return;
		// Stopping from PAUSE is ignored, so a paused player stays paused.
		if(mAudioStatus == STATUS_PLAYING){
			mAudioTrack.stop();
			mAudioStatus = STATUS_PREPARE;
		}
	}
	
	public void setAudioParam(AudioParam audioParam){
		mAudioParam = audioParam;
		// A track made with the old parameters is replaced, and plays on if it was playing.
		boolean playing = release();
		createAudioTrack();
		if(playing) startPlay();
	}
	//释放音轨; returns whether it was playing. startPlay makes a new track.
	public boolean release(){
		if(!mIsReady) return false;
		boolean playing = mAudioStatus == STATUS_PLAYING;
		mAudioTrack.release();
		mIsReady = false;
		mAudioStatus = STATUS_UNINIT;
		return playing;
	}
	//获取音频数据，撒放
	public void writeData(byte[]data,int len){
		mAudioTrack.write(data, 0, len);
	}
	
	private void createAudioTrack(){
		if(!mIsReady){
			// The buffer is exactly the platform minimum for this rate, channel layout and
			// encoding, with no extra headroom.
			int bufferSize = AudioTrack.getMinBufferSize
					(mAudioParam.sampleRateInHz, mAudioParam.channelConfig, mAudioParam.audioFormat);
			// audioSource is used as the stream type here
			mAudioTrack = new AudioTrack(mAudioParam.audioSource, mAudioParam.sampleRateInHz
					, mAudioParam.channelConfig, mAudioParam.audioFormat,
					bufferSize, AudioTrack.MODE_STREAM);
			mIsReady = true;
			mAudioStatus = STATUS_PREPARE;
		}
	}
}
