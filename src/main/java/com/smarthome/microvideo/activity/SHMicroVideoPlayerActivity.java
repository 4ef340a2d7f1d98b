/*
 * Plays one video whose address comes from the launch intent, either directly under "url" or
 * inside a JSON object under "keyword", and, when a bound service has a light-cue list for the
 * file, forwards cues in step with playback. A worker thread polls the player while the volatile
 * flag is true and posts messages to the UI-thread handler, which updates the time labels and seek
 * bar and passes cues to the service. D-pad keys show or hide the control bar and seek 15 seconds
 * at a time. On completion or back, keyword launches start the "com.smarthome.microvideo" activity
 * again. The position is saved to shared preferences in onPause and restored in onRestart.
 */
package com.smarthome.microvideo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.smarthome.loading.SHLoadingView;
import com.smarthome.myview.SHMyVideoView;
import com.smarthome.tools.SHDevicePath;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.SHMicroVideoUnit;
import com.smarthome.tools.SHSharedPreferenceUtils;
import com.smarthome.tools.SHTimeAxisUnit;
import com.smarthome.tools.SHToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SHMicroVideoPlayerActivity extends Activity{
	
	private Button btn_load;
	private Button btn_play;
	private Button btn_pause;
	private TextView current_time;
	private TextView total_time;
	private SeekBar sb_progress;
	private SHMyVideoView vv_player;
	private Context mContext;
	private SHLoadingView mLoading = null;
	/**
	 * Set to 0 when playback completes and to 1 when a click starts the player.
	 */
	private int videoState = 0;
	private String mUrl = "";
	private SHMicroVideoUnit mSHMicrovideounit;
	/**
	 * Auto-hide delays for the control bar, in milliseconds: 10 s after the screen is built, 7 s
	 * after each D-pad up, left or right press.
	 */
	private int SEEKBAR_HIDETIME_FIRST = 10000;
	private int SEEKBAR_HIDETIME_OTHER = 7000;

	public RelativeLayout rl_cc;
	private RelativeLayout mLoadLayout;
	/**
	 * Written on the UI thread and read by playThread's loop, so it is volatile; the loop ends as
	 * soon as it reads false. onCreate never sets it, but onResume, which always follows onCreate,
	 * does.
	 */
	private volatile boolean flag = false;
	/**
	 * The raw keyword JSON, kept so bootMicroVideo can hand it back unchanged.
	 */
	private String mBundleDataSave = "";
	public Thread playThread;
	private List<SHTimeAxisUnit> mTimeAxis = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shmicrovideoplayer);
        mContext = this;
        loadView();
        addListener();

		// The loading view stays up until the handler receives a nonzero playback position.
		mRLLoadingview = (RelativeLayout)findViewById(R.id.LoadingView);
		mRLLoadingview.setVisibility(View.VISIBLE);
		mTimeAxis = new ArrayList<SHTimeAxisUnit>();

        Bundle mBundle = getIntent().getExtras();
        if(mBundle != null){
        	if(mBundle.containsKey("keyword")) {
        		save_boot_type = "keyword";
        		mBundleDataSave = mBundle.getString("keyword");
        		// An empty keyword returns before the player is set up, and the activity is not
        		// finished here.
        		if(mBundleDataSave == null || mBundleDataSave.equals("")){
        			return;
        		}
        		Log.d("ddddd", "   mBundleDataSave  " + mBundleDataSave);
            
        		Gson gson = new Gson();
                mSHMicrovideounit = new SHMicroVideoUnit();
            	// The instance made on the line above is replaced by the one Gson builds.
            	mSHMicrovideounit = gson.fromJson(mBundleDataSave, new TypeToken<SHMicroVideoUnit>(){}.getType());
            	mUrl = mSHMicrovideounit.getF_videourl();
            	SHLog.e("mBundle -> keyword");
				SHLog.e(mUrl);
				// Example: ".../a/clip.mp4" gives the last segment "clip.mp4"; splitting on a
				// literal dot gives ["clip","mp4"], so the service is asked for "clip.json". A
				// name with no dot gives one element and skips the lookup.
				String[] video_name = mUrl.split("/");
 				String[] light_name = video_name[video_name.length - 1].split("\\.");
				if(MyApplication.isbindService() && light_name.length > 1){
					try {
						Gson gson1 = new Gson();
						// A RemoteException only logs, leaving the empty list from above;
						// timeAxisSendAction returns early on a null or empty list.
						mTimeAxis = gson1.fromJson(MyApplication.mService.getLightTag(light_name[0] + ".json"),new TypeToken<List<SHTimeAxisUnit>>(){}.getType());
						SHLog.e("4Dvideo file :" + mTimeAxis);
					}catch (RemoteException e){
						SHLog.e("not find 4Dvideo light file");
					}
				}
            }else if(mBundle.containsKey("url")) {
            	save_boot_type = "url";
            	String url = mBundle.getString("url");
            	if(url == null || url.equals("")){
            		SHToastUtils.showShort(mContext,"播放地址为空");
            		finish();
            		return;
            	}
            	mUrl = url;
            	SHLog.e("mBundle -> url");
				SHLog.e(mUrl);
				String[] video_name = mUrl.split("/");
 				String[] light_name = video_name[video_name.length - 1].split("\\.");
				if(MyApplication.isbindService() && light_name.length > 1){
					try {
						Gson gson1 = new Gson();
						mTimeAxis = gson1.fromJson(MyApplication.mService.getLightTag(light_name[0] + ".json"),new TypeToken<List<SHTimeAxisUnit>>(){}.getType());
						SHLog.e("4Dvideo file :" + light_name[0] + ".json    " + mTimeAxis);
					}catch (RemoteException e){
						SHLog.e("not find 4Dvideo light file");
					}
				}
        	}else{
        		SHToastUtils.showShort(mContext,"启动参数错误");
        		finish();
        		return;
        	}
		}else{
			// With no extras, result code 1 and the message go back to the caller before
			// finishing.
			sendToOtherActivity(1,"启动参数为空");
            finish();
            return;
		}
		try{
			// Example: "localhost/movie.mp4" gives temp[1] "movie.mp4", which is searched for on
			// USB storage. A bare "localhost" has no temp[1], so the exception branch shows its
			// toast. An empty result also shows a toast, but setup continues with that empty
			// address.
			if(mUrl.startsWith("localhost")){
       			String[] temp =mUrl.split("/");
       			SHLog.e("11111 -> url" + temp[1]);
         		mUrl = SHDevicePath.findFileOnUSB(temp[1]);
         		SHLog.e("222 -> url" + mUrl);
         		if (mUrl.equals("")) SHToastUtils.showShort(mContext,"没有找到本地播放文件");
         		SHLog.e("localhost filepath : " + mUrl);
     		}
		}catch(Exception e){
       		SHToastUtils.showShort(mContext,"本地播放路径解析错误");
     		}
     	Uri uri = Uri.parse(mUrl);
        vv_player.setVideoURI(uri);
    	vv_player.requestFocus();
    	// This image stays until a click starts playback and makes the background transparent.
    	vv_player.setBackgroundDrawable(getResources().getDrawable(R.drawable.ready_play));
    	
    	// Stops the polling loop, relaunches the keyword screen when there is one, then closes
    	// this one.
    	vv_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                SHLog.i("play end");
                flag = false;
                videoState = 0;
                vv_player.resume();
                bootMicroVideo();
                SHMicroVideoPlayerActivity.this.finish();
            }
        });
        
		/**
		 * 模拟点击videoview
		 */
        vv_player.post(new Runnable() {
            @Override
            public void run() {
                vv_player.callOnClick();
            }});
        
        /*
		 * 监听视频播放屏幕被点击事件
		 */
        vv_player.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(vv_player.isPlaying()){
                	vv_player.pause();
                	btn_play.setText(R.string.btn_play);
                	vv_player.setBackgroundDrawable(getResources().getDrawable(R.drawable.ready_pause));
                }else{
                	vv_player.start();
                	videoState = 1;
                	btn_play.setText(R.string.btn_pause);
                	vv_player.setBackgroundColor(Color.TRANSPARENT);
                }
                // Starts the thread only if it is not already running; onResume builds a fresh,
                // unstarted thread after onPause drops the old one.
                if( playThread != null){
					if(!playThread.isAlive()){
							playThread.start();
					}
				}
			    
            }
        });
        
        // Returning true marks the error handled, so MediaPlayer does not go on to call the
        // completion listener.
        vv_player.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {				
				flag = false;
				sendToOtherActivity(1,"播放解析错误");
				SHMicroVideoPlayerActivity.this.finish();
				return true;
			}
        
        });
   
        
        /**
         * 监听视频准备情况
         */
        vv_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                SHLog.i(String.valueOf(mediaPlayer.getDuration()));
                // The buffering listener is attached only once the player is prepared.
                mediaPlayer.setOnBufferingUpdateListener(bufferingDownloadListener);
            }
        });
		 
        sb_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar counts seconds, so progress 75 seeks to 75000 ms. Nothing happens while
                // paused.
                int progress = sb_progress.getProgress();
                if(vv_player != null && vv_player.isPlaying()){
                    vv_player.seekTo(progress * 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Clears the background at second 1 or one second before the end; for a 120500 ms
                // video, duration/1000 is 120, so progress 119 matches.
                if(progress == 1 || progress+1 == vv_player.getDuration() / 1000){
					vv_player.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
        
        initStartThread();	
    }
     
     public void initStartThread()
     {
    	 /**
          * 启动线程
          */
         playThread = new Thread(){
             @Override
             public void run() {
                 super.run();
                 while(flag){
                     if(vv_player != null && vv_player.isPlaying()){
                         int duration = vv_player.getDuration() / 1000;
                         sb_progress.setMax(duration);

                         Message msg = handler.obtainMessage();
                         msg.what = 1;
                         msg.getData().putInt("current",vv_player.getCurrentPosition());
                         handler.sendMessage(msg);

                         timeAxisSendAction(vv_player.getCurrentPosition());
                     }
                         // on every pass, also before playback starts, so the loop sees it start
                         try {
                             sleep(0);
                         } catch (Exception e) {

                         }
                 }
             }
         };
     }
     
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch on the activity, so touches are not passed on to the default
        // handling.
        return true;
    }
     
	
	public void loadView()
	{
		btn_load = (Button) findViewById(R.id.btn_load);
		btn_play =  (Button) findViewById(R.id.btn_play);
		btn_pause = (Button) findViewById(R.id.btn_pause);
		current_time = (TextView) findViewById(R.id.current_time);
		total_time = (TextView) findViewById(R.id.total_time);
        rl_cc = (RelativeLayout) findViewById(R.id.content_contorl);
        // First auto-hide of the control bar, 10 s after the views are found.
        rl_cc.postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_cc.setVisibility(View.INVISIBLE);
            }
        },SEEKBAR_HIDETIME_FIRST);
        sb_progress = (SeekBar) findViewById(R.id.sb_progress);
		vv_player = (SHMyVideoView) findViewById(R.id.vv_player);
	}
	
	/**
	 * Turns the buffered percentage into milliseconds: a 200000 ms video at 40% gives 80000, which
	 * the handler divides to secondary progress 80.
	 */
	MediaPlayer.OnBufferingUpdateListener bufferingDownloadListener = new MediaPlayer.OnBufferingUpdateListener(){

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Message msg = handler.obtainMessage();
        	msg.what = 2;
            msg.getData().putInt("current",vv_player.getDuration() * percent / 100);
            handler.sendMessage(msg);
		}
	};
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Message 1
	 * carries position, 2 the buffered position, and 3 a light cue.
	 */
	Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        	
			switch(msg.what)
			{
				case 1:
                    current_time.setText(getStandardTime(msg.getData().getInt("current",0)));
                    total_time.setText(getStandardTime(vv_player.getDuration()));
                    // The first nonzero position shows playback has begun, so the loading view is
                    // removed.
                    if(msg.getData().getInt("current",0) != 0){
                        mRLLoadingview.setVisibility(View.GONE);
                    }
					sb_progress.setProgress(msg.getData().getInt("current",0)/1000);
					break;
				case 2:
					sb_progress.setSecondaryProgress(msg.getData().getInt("current",0)/1000);
					break;
				case 3:
					// Forwards the cue value to the service, but only while it is bound.
					if(MyApplication.isbindService()){
						try {
							MyApplication.mService.sendLightData(msg.getData().getString("value"));
						}catch (RemoteException e){
							e.printStackTrace();
						}
					}else{
						SHLog.e("调用光影文件时，服务绑定失败");
					}
					break;
			}
		}
        
    };
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Built once and reused, so removeCallbacks can cancel the pending hide before a new one
		// is posted.
		if(mRunnable == null){
			mRunnable = new Runnable() {
				@Override
				public void run() {
					rl_cc.setVisibility(View.INVISIBLE);
				}
			};
		}
        // Only the first back event is acted on; auto-repeats fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            flag = false;
            bootMicroVideo();
            SHMicroVideoPlayerActivity.this.finish();
             this.overridePendingTransition(R.anim.zoomin,
                 	R.anim.zoomout);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Down hides the bar at once and cancels any pending hide.
            rl_cc.removeCallbacks(mRunnable);
            rl_cc.setVisibility(View.INVISIBLE);
            rl_cc.removeCallbacks(mRunnable);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            rl_cc.removeCallbacks(mRunnable);
            rl_cc.setVisibility(View.VISIBLE);
            rl_cc.postDelayed(mRunnable,SEEKBAR_HIDETIME_OTHER);
        }else if( keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
       		rl_cc.removeCallbacks( mRunnable );
            if(rl_cc.getVisibility() == View.INVISIBLE){
                rl_cc.setVisibility(View.VISIBLE);
                rl_cc.postDelayed(mRunnable,SEEKBAR_HIDETIME_OTHER);
        	}else{
       			rl_cc.setVisibility(View.VISIBLE);
                rl_cc.postDelayed(mRunnable,SEEKBAR_HIDETIME_OTHER);
       			vv_player.seekTo(vv_player.getCurrentPosition() - 15000);
       		}
       	}else if( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
       		rl_cc.removeCallbacks( mRunnable );
            if(rl_cc.getVisibility() == View.INVISIBLE){
                rl_cc.setVisibility(View.VISIBLE);
                rl_cc.postDelayed(mRunnable,SEEKBAR_HIDETIME_OTHER);
        	}else{
        		rl_cc.setVisibility(View.VISIBLE);
                rl_cc.postDelayed(mRunnable,SEEKBAR_HIDETIME_OTHER);
        		vv_player.seekTo(vv_player.getCurrentPosition() + 15000);
       		}
       	}
        // Every key except the first back press also goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }
	
	public void bootMicroVideo(){
		// Launches made with "url" only finish; keyword launches reopen the screen with the saved
		// JSON, using request code 0.
		if(!save_boot_type.equals("url")){
			Intent mIntent = new Intent("com.smarthome.microvideo");
			Bundle mBundle = new Bundle();
			mBundle.putString("keyword", mBundleDataSave);
			mIntent.putExtras(mBundle);
			startActivityForResult(mIntent, 0);
		}
	}
	
	/**
	 * Example: 3725000 ms gives hours 1, minutes (3725000-3600000)/60000 = 2, seconds
	 * (125000-120000)/1000 = 5, so the result is "01:02:05". Each part is padded to two digits;
	 * hours of 100 or more print in full.
	 */
	public String getStandardTime(long mss){
		String temp_hours;
		String temp_minutes;
		String temp_seconds;
		
		int hours = (int)(mss / (1000 * 60 * 60));
		int minutes = (int)((mss - (hours*3600*1000)) / (1000 * 60));
		int seconds = (int)((mss - (hours*3600*1000) - (minutes*1000*60)) / 1000);
        if(hours < 10){temp_hours = "0" + String.valueOf(hours);}else{temp_hours = String.valueOf(hours);}
        if(seconds < 10){temp_seconds = "0" + String.valueOf(seconds);}else{temp_seconds = String.valueOf(seconds);}
        if(minutes < 10){temp_minutes = "0" + String.valueOf(minutes);}else{temp_minutes = String.valueOf(minutes);}
		return temp_hours + ":" + temp_minutes + ":" + temp_seconds;

	}
	
	
	/**
	 * Set in onCreate to "keyword" or "url" and read by bootMicroVideo.
	 */
	private String save_boot_type;
	private Thread timesThread;	
    private RelativeLayout mRLLoadingview;

    public void addListener()
	{
		btn_load.setOnClickListener(new View.OnClickListener(){
		    @Override
		    public void onClick(View v) {
		    }
		});
		
		btn_play.setOnClickListener(new View.OnClickListener(){
		        
		    @Override
		    public void onClick(View v) {
		    	
		    }
		});
		btn_pause.setOnClickListener(new View.OnClickListener(){
			
		    @Override
		    public void onClick(View v) {

		    }
		});
	}
	
	/**
	 * 100 ms bucket of the last cue sent, so a cue fires once even though the loop sees the same
	 * bucket many times.
	 */
	int lastTime = 0;

	/**
	 * Runs on the polling thread. Cue times are millisecond strings compared in 100 ms buckets:
	 * cue "12345" is bucket 123, so position 12390 sends it once and sets lastTime to 123. Sending
	 * goes through the handler as message 3.
	 */
	public void timeAxisSendAction(int position){
		if(mTimeAxis == null) return;
		if(mTimeAxis.size() == 0) return;
			for(SHTimeAxisUnit cue:mTimeAxis) {
				if((Integer.valueOf(cue.getTime()) / 100 == position / 100) && (lastTime != Integer.valueOf(cue.getTime()) / 100)) {
					lastTime = Integer.valueOf(cue.getTime()) / 100;
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.getData().putString("key", cue.getTime());
					msg.getData().putString("value", cue.getValue());
 					handler.sendMessage(msg);
				}
			}
	}

	/**
	 * The message goes back to the caller under "keyword", with the given result code.
	 */
	public void sendToOtherActivity(int resultCode,String message){
		// Only sets the result; each caller finishes the activity itself.
		Intent data = new Intent();
		data.putExtra("keyword",message);
		setResult(resultCode,data);
	}
	
	@Override
    protected void onRestart() {
		// Sets flag before building and starting a new thread so the loop runs. The saved position
		// defaults to 1 ms when nothing was stored. onResume then finds playThread set and leaves
		// it alone.
		flag = true;
		vv_player.start();
		Object savedTime = SHSharedPreferenceUtils.get(mContext,"currentTime",1);
		vv_player.seekTo(Integer.parseInt(savedTime.toString()));
		initStartThread();
		playThread.start();
		SHLog.e("onRestart: " + Integer.parseInt(savedTime.toString()));
		super.onRestart();  
    }
	
	@Override
    protected void onPause() {
		// Clearing flag and interrupting end the polling loop. The position is saved in
		// milliseconds under "currentTime" for onRestart.
		flag = false;
		vv_player.pause();
		SHSharedPreferenceUtils.put(mContext,"currentTime", vv_player.getCurrentPosition());
		SHLog.e("save: " + vv_player.getCurrentPosition());
		if( playThread != null){
			playThread.interrupt();
			playThread = null;
		}
		super.onPause();
    }
	
	@Override 
    protected void onStop() { 
		super.onStop();
    }  
	
	@Override
	protected void onResume() {
		super.onResume();
		// Turns polling back on after onPause cleared it.
		flag = true;
		// onPause drops the thread and a pause without a stop skips onRestart, so it is built
		// again here; the next tap on the video starts it, as after onCreate.
		if( playThread == null){
			initStartThread();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private Runnable mRunnable = null;


}
