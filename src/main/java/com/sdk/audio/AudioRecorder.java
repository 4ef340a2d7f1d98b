/*
 * Captures PCM audio in fixed-size frames and hands each complete frame to an OnAudioDataListener
 * from a background thread named record. The constructor builds the AudioRecord once. startTalk
 * starts recording and the thread, stopTalk interrupts the thread and stops recording, and Release
 * tears both down. After Release a new AudioRecorder is needed, since createAudioRecord runs only
 * from the constructor. The read loop in runRecord ends on either the thread's interrupt flag or
 * mIsTalking.
 */
package com.sdk.audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

@SuppressLint("InlinedApi")
public class AudioRecorder {
	public static final int STATUS_UNINIT   = 0;//未初始化
	public static final int STATUS_INIT     = 1;//初始 化完成
	
	public static final int THREAD_PRIORITY_SEND = 0;//线程优先级   发送数据
	public static final int THREAD_PRIORITY_RECORD = -1;//线程优先级 录音中
	
	protected AudioRecord mAudioRecord;
	protected AudioParam mAudioParam;
	
	protected int mBufferSize;
	protected int mAudioStatus = STATUS_UNINIT;
	protected Runnable mRunnable;
	protected OnAudioDataListener mListener  = null;
	protected Thread mRecordThread = null;
	protected boolean mIsTalking = false;
	
	//构造函数，传递AudioParam参数
	public AudioRecorder(AudioParam param,OnAudioDataListener listener){
		setAudioParam(param);
		initRecorder(listener);
	}
	//构造函数，使用默认AudioParam
	public AudioRecorder(OnAudioDataListener listener){
		setAudioParam(new AudioParam(MediaRecorder.AudioSource.VOICE_COMMUNICATION,AudioFormat.CHANNEL_CONFIGURATION_MONO));
		initRecorder(listener);
	}
	
	//初始化
	private void initRecorder(OnAudioDataListener listener){

		mListener = listener;
		mRunnable = new Runnable(){
			
			@Override
			public void run() {
				try{
					// Android priorities run lower-is-higher, so -1 is one step above the default
					// of 0.
					Process.setThreadPriority(THREAD_PRIORITY_RECORD);
					runRecord();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		createAudioRecord();
	}
	
	public void setAudioParam(AudioParam audioParam){
		mAudioParam = audioParam;
	}
	@SuppressLint("InlinedApi")
	private void createAudioRecord() {
		try{
			mBufferSize = AudioRecord.getMinBufferSize(mAudioParam.sampleRateInHz, mAudioParam.channelConfig, mAudioParam.audioFormat);
			// The record is built only if none exists. If it fails to initialize it is dropped and
			// the status stays UNINIT, so startTalk then does nothing.
			if(mAudioRecord == null){
				mAudioRecord = new AudioRecord(mAudioParam.audioSource, mAudioParam.sampleRateInHz, mAudioParam.channelConfig, mAudioParam.audioFormat, mBufferSize);
			}
			if(mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED){
				mAudioRecord = null;
			}else{
				mAudioStatus = STATUS_INIT;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		};
		
	}

	public void Release(){
		mAudioStatus = STATUS_UNINIT;
		mIsTalking = false;
		// Interrupting first ends the loop in runRecord. Its finally clears the record only when
		// the record reports STATE_UNINITIALIZED.
		if(mRecordThread != null){
			mRecordThread.interrupt();
			mRecordThread = null;
		}
		if(mAudioRecord != null){
			mAudioRecord.stop();
            synchronized (mAudioRecord) {
            	mAudioRecord.release();
            }
            mAudioRecord = null;//释放AudioRecord
		}
	}
	
	public void startTalk(){
		try {
			// A second startTalk interrupts the previous reader thread before starting another.
			if (mRecordThread != null) {
				mRecordThread.interrupt();
				mRecordThread = null;
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			 if(mAudioRecord != null && mAudioStatus == STATUS_INIT){
				mAudioRecord.startRecording();
				mRecordThread = new Thread(mRunnable,"record");
				mRecordThread.start();    
				// Until this flag is true, the new thread's inner loop reads nothing and no frame
				// is delivered.
				mIsTalking=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopTalk(){
		try {
	         // Without a thread, or with mIsTalking false, this does nothing.
	         if(mRecordThread != null && mIsTalking){
	             mRecordThread.interrupt();
	             mRecordThread = null;
	             mIsTalking=false;
	             if(mAudioRecord != null && mAudioStatus == STATUS_INIT){
	            	 mAudioRecord.stop();
	             }
	         }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runRecord(){
		byte[]frame;
		int haveRead;
		int nAdd;
		int nFrameLen = mAudioParam.frameLen;
		
		try{
			while(!Thread.currentThread().isInterrupted())
			{
				// 读数据
				if(mAudioStatus == STATUS_INIT && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED)
				{
					// A new array is allocated for each frame, so the listener receives a
					// different array every time.
					frame = new byte[nFrameLen];
					haveRead = 0;
					while(haveRead < nFrameLen && mIsTalking)
					{
						// 整帧语音，才返回.read为阻塞方法,需要特别注意read阻塞不会即使去进行判断Thread.currentThread().isInterrupted()
						nAdd = mAudioRecord.read(frame, haveRead, nFrameLen - haveRead);
						// A zero or negative count, which is how AudioRecord.read reports errors,
						// ends this frame early.
						if(nAdd <= 0)
						{
							break;
						}
						// Example with frameLen 320: reads of 256 then 64 bytes complete a frame,
						// while a read returning 0 after 256 bytes leaves it short and unsent.
						haveRead += nAdd;
					}

					if(null!=mListener && haveRead == nFrameLen) // a frame cut short is not sent
						mListener.onAudioData(frame,frame.length);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Otherwise the record survives the thread's end and can be reused by the next
			// startTalk.
			if(mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED){
				mAudioStatus = STATUS_UNINIT;
				mAudioRecord = null;//释放AudioRecord
				mIsTalking = false;
			}
		}
	}
	public interface OnAudioDataListener {
		/*
		 * 录音数据回调
		 * @param： data: PCM 音频数据 ;len:data长度
		 */
		public void onAudioData(byte[] data, int len);
	}
}
