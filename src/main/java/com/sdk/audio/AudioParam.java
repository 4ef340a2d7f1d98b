/*
 * Holds the sample rate, channel layout, PCM encoding, frame length and source used to build an
 * AudioRecord or AudioTrack; AudioRecorder and AudioPlayer read the public fields directly.
 */
package com.sdk.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.MediaRecorder;

@SuppressLint("InlinedApi")
public class AudioParam{
	public static final int DEFAULT_AUDIO_FREQUENCY = 8000;
	/**
	 * At 8000 Hz, 16-bit mono, 320 bytes are 160 samples, or 20 ms per frame.
	 */
	public static final int DEFAULT_AUDIO_FRAMELENGTH = 320;
	
	public int sampleRateInHz = DEFAULT_AUDIO_FREQUENCY;
	//Track使用
	public int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;//mono
	public int audioFormat   = AudioFormat.ENCODING_PCM_16BIT;
	//录音使用
	public int frameLen = DEFAULT_AUDIO_FRAMELENGTH;//frame length
	public int audioSource;
	
	//default
	public AudioParam(){
		 audioSource = MediaRecorder.AudioSource.MIC;
	}
	
	/**
	 * AudioPlayer passes a stream type as res, since it uses audioSource as the stream type.
	 */
	public  AudioParam(int res,int channel){
		audioSource = res;
		channelConfig = channel;
	}
}
