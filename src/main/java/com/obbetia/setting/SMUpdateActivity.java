/*
 * Shows an offer to update, with the new version name and the release notes passed in by
 * SMSettingActivity, and with update-now and later buttons. Update now forwards the APK URL to
 * SMUpdateStatusActivity with status 0, which starts the download. Before that, if
 * MyApplication.checkUpdate shows no download running, it deletes the cached APK. Later closes the
 * screen. The focus frame follows the two buttons and is hidden while the scroll view holding the
 * notes has focus.
 */
package com.obbetia.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.InstallUtils;

public class SMUpdateActivity extends Activity implements OnClickListener,
		OnFocusChangeListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置横屏
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_update);
		mSF = new SHFocusFrame(SMUpdateActivity.this, 80,
				(int) getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) -getResources().getDimension(R.dimen.DIMEN_48PX),
				(int) -getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);
		floatLayout = (FrameLayout) findViewById(R.id.float_ui_update);
		updateNowbn = (Button) findViewById(R.id.update_now);
		updateLaterbn = (Button) findViewById(R.id.update_later);
		// Focus goes to updateNowbn before the frame is placed on it in the posted runnable, so
		// the frame and the focused button start in the same place.
		updateNowbn.requestFocus();
		floatLayout.addView(mSF);
		updateNowbn.post(new Runnable() {

			@Override
			public void run() {
				mSF.initStartPosition(updateNowbn);
			}
		});
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		scrollview.setOnFocusChangeListener(this);
		newversiontv = (TextView) findViewById(R.id.update_ver_title);
		// A missing "update_versionname" extra is concatenated as the text "null".
		newversiontv.setText(getResources().getString(
				R.string.update_title)
				+ " "
				+ getIntent().getStringExtra("update_versionname"));
		updateNowbn.setOnClickListener(this);
		updateLaterbn.setOnClickListener(this);
		update_content_content = (TextView) findViewById(R.id.update_content_content);
		update_content_content.setText(getIntent().getStringExtra("message"));
		updateNowbn.setOnFocusChangeListener(this);
		updateLaterbn.setOnFocusChangeListener(this);
	}

	private SHFocusFrame mSF;
	private FrameLayout floatLayout;
	private Button updateNowbn;
	private Button updateLaterbn;
	private TextView newversiontv;
	private ScrollView scrollview;
	private TextView update_content_content;

	@Override
	public void onClick(View v) {
		if (v.getId() == updateNowbn.getId()) {
			// MyApplication.checkUpdate is true while UpdatingFragment's download runs, so the
			// file is deleted only when no download is writing to it.
			if(!MyApplication.checkUpdate){
				InstallUtils.deleteFile(getApplicationContext().getCacheDir()+"/"+SMSettingActivity.UPDATE_SERVERAPK);
			}
			Intent intent = new Intent(SMUpdateActivity.this,
					SMUpdateStatusActivity.class);
			// Status 0 makes SMUpdateStatusActivity show UpdatingFragment, which starts the
			// download from the URL passed as "update_appurl".
			intent.putExtra("update_status", 0);
			String url = getIntent().getStringExtra("update_url");
			intent.putExtra("update_appurl", url);
			startActivity(intent);
		} else if (v.getId() == updateLaterbn.getId()) {
			SMUpdateActivity.this.finish();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 滚动区域获得焦点时隐藏焦点框
		if (v.getId() == scrollview.getId()) {
			if (hasFocus) {
				mSF.setVisibility(View.INVISIBLE);
			} else {
				mSF.setVisibility(View.VISIBLE);
			}
		} else {
			mSF.changeFocusPos(v);

		}

	}
}
