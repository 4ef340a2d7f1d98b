/*
 * Shows a full-screen landscape feedback form with a text field and submit and cancel buttons, and
 * moves a floating focus frame onto whichever of those three views changes focus. Every text
 * change copies the whole field into content_feedback. Submit hands that string to
 * ApkUpdate.postFeedbackInfo, shows the loading bar and closes the screen two seconds later, while
 * cancel closes it at once. The frame must be added to floatLayout before its start position is
 * set on the edit field after the first layout pass.
 */
package com.obbetia.setting;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lidroid.xutils.download.ApkUpdate;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;

public class FeedbackSMUpdateActivity extends Activity implements
		OnClickListener, OnFocusChangeListener {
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
		// requestWindowFeature above must run before setContentView, since Android rejects window
		// features once content has been added.
		setContentView(R.layout.activity_feedback);
		// The dimension values are truncated to int, and the last two are negated before being
		// passed to the frame.
		mSF = new SHFocusFrame(FeedbackSMUpdateActivity.this,
				80,
				(int) getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) -getResources().getDimension(R.dimen.DIMEN_48PX),
				(int) -getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);

		floatLayout = (FrameLayout) findViewById(R.id.float_ui_feedback);
		submitbn = (Button) findViewById(R.id.submitbn);
		subcancelbn = (Button) findViewById(R.id.fkcancelbn);
		bar = (ProgressBar) findViewById(R.id.feedback_loading_bar);
		bar.setVisibility(View.GONE);
		feedback_edit = (EditText) findViewById(R.id.feedback_content);
		floatLayout.addView(mSF);
		// Posted so the frame is placed after the first layout gives feedback_edit its position.
		// The frame has to be added to floatLayout first, as it is just above.
		feedback_edit.post(new Runnable() {

			@Override
			public void run() {
				mSF.initStartPosition(feedback_edit);
			}
		});

		submitbn.setOnClickListener(this);
		subcancelbn.setOnClickListener(this);

		feedback_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This stores the full current text, not just the changed range, so onClick can
				// send it without reading the EditText again.
				content_feedback = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		submitbn.setOnFocusChangeListener(this);
		subcancelbn.setOnFocusChangeListener(this);
		feedback_edit.setOnFocusChangeListener(this);
	}

	private SHFocusFrame mSF;
	private FrameLayout floatLayout;
	private Button submitbn;
	private Button subcancelbn;
	/**
	 * This starts as an empty string, so submitting before any typing sends "" rather than null.
	 */
	private String content_feedback = "";
	private ProgressBar bar;
	private EditText feedback_edit;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {}
		}
	};

	@Override
	public void onClick(View v) {
		// Views are matched by id, and only submitbn and subcancelbn register this listener, so
		// any other id falls through both branches and does nothing.
		if (v.getId() == submitbn.getId()) {
			System.out.println("focus: submitbn");
			bar.setVisibility(View.VISIBLE);
			// Submit posts the text to the server, shows the loading bar for 2000 ms, then closes.
			new ApkUpdate(this).postFeedbackInfo(content_feedback);
			// The Handler is created on the UI thread, so the runnable runs there.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The bar is hidden first and then the activity finishes, whatever the outcome
					// of the feedback post.
					bar.setVisibility(View.GONE);
					FeedbackSMUpdateActivity.this.finish();
				}
			}, 2000);

		} else if (v.getId() == subcancelbn.getId()) {
			System.out.println("focus: subcancelbn");
			FeedbackSMUpdateActivity.this.finish();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		System.out.println("focus:" + v.getId() + "fd:" + feedback_edit.getId());

		// hasFocus is ignored, so the frame is asked to move both for the view losing focus and
		// for the view gaining it.
		mSF.changeFocusPos(v);
	}
}
