/*
 * Walks the user through two camera setup steps before linking. The first press of the next button
 * changes the step number and text from 01 to 02 and sets shownext. Every later press starts
 * SmartLinkActivity with the camera config type.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbetia.device.TARGET_TYPE;
import com.obbetia.smarthome_tv.R;

public class CameraLinkActivity extends Activity implements OnClickListener{
	/**
	 * Never reset, so after returning from the linking screen a single press starts it again.
	 */
	private boolean shownext=false;
	private Button next;
	private TextView stepNumber,stepText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int requestOrientation = this.getRequestedOrientation();
		if(requestOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cameralink);
		next=(Button)findViewById(R.id.camera_next_button);
		next.setOnClickListener(this);
		stepNumber=(TextView)findViewById(R.id.ItemText1);
		stepText=(TextView)findViewById(R.id.ItemText);
		stepNumber.setText("01");
		stepText.setText(R.string.camera_first_text);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// For example, the first press shows step 02, the second opens linking, and a third opens
		// linking again.
		if(shownext){
			Intent intent=new Intent(CameraLinkActivity.this, SmartLinkActivity.class);
			intent.putExtra("configtype", TARGET_TYPE.CAMERA.getName());
			startActivity(intent);
		}else{
			stepNumber.setText("02");
			stepText.setText(R.string.camera_next_text);
			shownext=true;
		}	
	}
}
