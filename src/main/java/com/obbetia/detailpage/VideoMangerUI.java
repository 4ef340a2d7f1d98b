/*
 * Shows a landscape, full-screen grid of saved video thumbnails and starts a player for the chosen
 * cell. onCreate reads the count from the "videosize" extra, and initdata loads that many images
 * from the "smarthome_tv.videos" preferences before setGridView binds them. The grid focuses its
 * first cell after layout and moves an SHFocusFrame overlay as the selection changes. A click
 * looks up the JSON stored under "videoData" plus the position and sends it as "keyword" to the
 * com.smarthome.player action.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.aidl.Device;
import com.obbetia.data.ImageSaveAsSharedPreferences;
import com.obbetia.data.MySharedPreferences;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;
import com.obbetia.view.VideoMangerViewAdapter;
import com.smarthome.tools.SHSharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoMangerUI extends Activity {

	GridView gridview;
	private MyApplication myApp;
	private VideoMangerViewAdapter adapter;
	private TextView text;
	private SHFocusFrame mSF; 

	/**
	 * Static, so it is shared by all instances and keeps the earlier value if a later launch has
	 * no intent; with an intent but no extra it becomes 0.
	 */
	private static int videoCount = 0;

	List<Device> list;
	private List<Drawable> list_drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.all_video_select_gridview);

		myApp = MyApplication.getInstance();
		gridview = (GridView) findViewById(R.id.all_gridview);
		// The focus frame is added to the float_ui layout above the grid and drawn with the focus1
		// image.
		mSF = new SHFocusFrame(this, 80,
				(int)getResources().getDimension(R.dimen.DIMEN_24PX),
				(int)getResources().getDimension(R.dimen.DIMEN_24PX),
				(int)-getResources().getDimension(R.dimen.DIMEN_48PX),
				(int)-getResources().getDimension(R.dimen.DIMEN_48PX));

		mSF.setImgResource(R.drawable.focus1);
		FrameLayout temp = (FrameLayout)findViewById(R.id.float_ui);
		temp.addView(mSF);
		text = (TextView) findViewById(R.id.alltv);
		if (this.getIntent() != null) {
			videoCount = getIntent().getIntExtra("videosize", 0);
		}

		initdata();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initdata() {
		
		SharedPreferences preferences = MySharedPreferences
				.getMySharedPreferences(VideoMangerUI.this, "smarthome_tv.videos");
		list_drawable = new ArrayList<Drawable>();
		// Thumbnails are keyed "0" to videoCount-1. A missing image gets the loading2 placeholder
		// so each cell index still matches its "videoData" key.
		for (int i = 0; i < videoCount; i++) {
			Drawable drawable = ImageSaveAsSharedPreferences.readImage(
					VideoMangerUI.this, preferences, String.valueOf(i));
			if (drawable != null) {
				list_drawable.add(drawable);
			} else {
				list_drawable.add(getResources().getDrawable(R.drawable.loading2)); 
			}
		}
		setGridView();

	}

	private void setGridView() {
		adapter = new VideoMangerViewAdapter(VideoMangerUI.this, list_drawable);
		gridview.setAdapter(adapter);
		
		// Posting waits until the grid has laid out its children, so getChildAt(0) exists; with
		// zero videos there is no child and nothing gets focus.
		gridview.post(new Runnable() {

			@Override
			public void run() {
				if(gridview.getChildAt(0)!=null){
					gridview.getChildAt(0).requestFocus();
					mSF.initStartPosition(gridview.getChildAt(0));
				}

			}
		});
		
		
		
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Checks the key before reading it; a missing key shows an error toast instead of
				// starting the player.
				if (SHSharedPreferenceUtils.contains(VideoMangerUI.this, "videoData" + position)) {
					String sJson = (String) SHSharedPreferenceUtils.get(
							VideoMangerUI.this, "videoData" + position, ""); 
					Intent mIntent = new Intent("com.smarthome.player");
					Bundle mBundle = new Bundle();
					// A null value is replaced with a fixed message, so the player always gets a
					// non-null keyword.
					if (sJson==null) {
						mBundle.putString("keyword", "sJson is null");
					} else {
						mBundle.putString("keyword", sJson);
					}
					mIntent.putExtras(mBundle);
					// The player is found implicitly by its action and started with request code
					// 0.
					VideoMangerUI.this.startActivityForResult(
							mIntent/* intent */, 0/* requestCode */);
					
					
				} else {
					Toast.makeText(VideoMangerUI.this, "微视频数据错误", Toast.LENGTH_SHORT).show(); 
				}
			}
		});
		
		gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the focus frame onto the newly selected cell's view.
				mSF.changeFocusPos(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With no selection, the grid takes focus before its children so key focus stays
				// on the grid.
				parent.setDescendantFocusability(android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		});

	}

}
