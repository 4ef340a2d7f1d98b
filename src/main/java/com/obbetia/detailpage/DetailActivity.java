/*
 * Shows the detail page for one device passed in the launching Intent. onCreate reads a Parcelable
 * Device from the extras and picks a fragment by device type. It fills the label TextViews and the
 * icon, and records in packageName the app that controls that type. A camera device instead starts
 * an external camera list activity in a new task and finishes. The enter button's click listener
 * uses packageName to launch the matching control app. Its focus listener attaches or detaches the
 * one SHFocusFrame overlay inside focusHost.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.detailpage.devices.AirCleanerFragment;
import com.obbetia.detailpage.devices.AirConditionFragment;
import com.obbetia.detailpage.devices.HealthFragment;
import com.obbetia.detailpage.devices.LightFragment;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;

public class DetailActivity extends Activity{
	ImageView deviceIcon;															//设备图标
	TextView deviceType,deviceBrand,deviceModel,deviceCategory,devicefrequence;		//设备类型,品牌,型号  分类、频率
	/**
	 * Set by the type branch in onCreate and read later by the enter button's click listener; it
	 * keeps its empty initial value for socket, health and unmatched types.
	 */
	String packageName = "";
	FrameLayout focusHost;
	private SHFocusFrame mSF;
	/**
	 * Filled from the "deviceID" extra; being static, the value is shared by every instance of
	 * this activity and survives after it finishes.
	 */
	private static int category=0;													//定义静态变量接受传参的值
	private ImageView deviceEnter;
	private Device device;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run before setContentView, because the platform throws if a window feature is
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		
		// Built once and reused; the focus listener below adds and removes this same instance, so
		// it lives in focusHost at most while the enter button has focus.
		mSF = new SHFocusFrame(this, 80,
				(int) this.getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) this.getResources().getDimension(R.dimen.DIMEN_24PX),
				(int) - this.getResources().getDimension(R.dimen.DIMEN_48PX),
				(int) - this.getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);
		focusHost = (FrameLayout) findViewById(R.id.float_ui_detail);
		
		deviceIcon = (ImageView)findViewById(R.id.iv_deviceIcon);
		deviceType = (TextView)findViewById(R.id.tv_devicetype);
		deviceBrand= (TextView)findViewById(R.id.tv_devicebrand);
		deviceModel= (TextView)findViewById(R.id.tv_devicemodel);
		deviceCategory = (TextView)findViewById(R.id.tv_devicecategory);
		deviceEnter = (ImageView)findViewById(R.id.detail_server);
		devicefrequence = (TextView)findViewById(R.id.tv_frequence);
		Bundle bundle=getIntent().getExtras();
		// Expects the extras that DeviceMangerUI puts in: the Device under "device" and the grid
		// item's drawable id under "deviceID", defaulting to 0 when absent.
		category=bundle.getInt("deviceID",0);												//接受点击项传递过来的值,赋值给category
		device = bundle.getParcelable("device");											//接受点击项重parcelable传过来的值
		Fragment curFragment = null;
		if (device!=null) {
			// Types are matched by comparing getDeviceType() with the TARGET_TYPE names. The
			// camera branch hands off to a fixed external component and finishes, leaving
			// curFragment null so no fragment is added.
			if (device.getDeviceType().equals(TARGET_TYPE.CAMERA.getName())) {
				Intent mIntent = new Intent();
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ComponentName comp = new ComponentName("com.obbetia.skyworthcamera", "com.obbetia.skyworthcamera.CameraListActivity");
				mIntent.setComponent(comp);
				startActivity(mIntent);
				finish();
			}else if (device.getDeviceType().equals(TARGET_TYPE.AIRCONDITIONER.getName())) {
				// The fragment receives the device and this activity, and it is added to
				// R.id.container only at the end of onCreate.
				curFragment = new AirConditionFragment(device,this);
				deviceType.setText(getResources().getString(R.string.device_type)+   device.getDeviceName());	 
				deviceBrand.setText(getResources().getString(R.string.device_class)+"KFR-26GW");									
				deviceModel.setText(getResources().getString(R.string.device_fequence)+"1P");
				deviceCategory.setText(getResources().getString(R.string.air_condition_type)+getResources().getString(R.string.air_condition_type_value1)); 
				devicefrequence.setText(getResources().getString(R.string.air_condition_grade)+getResources().getString(R.string.air_condition_grade_value1));
				deviceIcon.setImageResource(R.drawable.device_airconditioner); 
				packageName = "com.obbetia.tvairconditioner"; 
			}else if (device.getDeviceType().equals(TARGET_TYPE.AIRPURIFIER.getName())) {
				curFragment = new AirCleanerFragment(device,this);
				deviceType.setText(getResources().getString(R.string.device_type)+   device.getDeviceName());
				deviceBrand.setText(getResources().getString(R.string.device_class)+"AC4076");									
				deviceModel.setText(getResources().getString(R.string.air_clean_power)+getResources().getString(R.string.air_clean_power_value)); 
				deviceCategory.setText(getResources().getString(R.string.work_power)+"1.5w");
				deviceIcon.setImageResource(R.drawable.device_air_cleaner);
				packageName = "com.obbetia.skyworthaircleaner";
			}else if(device.getDeviceType().equals(TARGET_TYPE.SOCKET.getName())) {
				
			}else if(device.getDeviceType().equals(TARGET_TYPE.LIGHT.getName())) {
				curFragment = new LightFragment(device,this);
				deviceType.setText(getResources().getString(R.string.device_type)+  device.getDeviceName());
				deviceBrand.setText(getResources().getString(R.string.device_class)+"E27");									
				deviceModel.setText(getResources().getString(R.string.light_color)+getResources().getString(R.string.light_color_value)); 
				deviceCategory.setText(getResources().getString(R.string.light_lamp)+getResources().getString(R.string.light_lamp_value));
				devicefrequence.setText(getResources().getString(R.string.work_fequence)+"12W");
				deviceIcon.setImageResource(R.drawable.device_light);
				packageName = "com.obbetia.skyworthlamp";
			}else if(device.getDeviceType().equals(TARGET_TYPE.HEALTH.getName())) {
				// Health sets only a title and an icon; packageName stays empty, so the enter
				// button goes through the generic launch path.
				curFragment = new HealthFragment();
				deviceType.setText(R.string.health_detail);
				deviceIcon.setImageResource(R.drawable.device_health);
			}
			deviceEnter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Air cleaner and air conditioner apps are started by explicit component in a
					// new task. finish() removes this page, so Back from the control app does not
					// return here.
					if ("com.obbetia.skyworthaircleaner".equals(packageName)) {
						Intent mIntent = new Intent();
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ComponentName comp = new ComponentName("com.obbetia.skyworthaircleaner", "com.obbetia.skyworthaircleaner.MainActivity");
						mIntent.setComponent(comp);
						startActivity(mIntent);
						finish();
					}else if ("com.obbetia.tvairconditioner".equals(packageName)) {
						Intent mIntent = new Intent();
						mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ComponentName comp = new ComponentName("com.obbetia.tvairconditioner", "com.obbetia.tvairconditioner.MainActivity");
						mIntent.setComponent(comp);
						startActivity(mIntent);
						finish();
					}else {
						// For any other package the launcher intent is looked up and given the
						// Device under "device". If the PackageManager returns null, the click
						// does nothing and this page stays open.
						PackageManager packageManager = getPackageManager();
						Intent intent= packageManager.getLaunchIntentForPackage(packageName);
						Bundle bundle = new Bundle();
						bundle.putParcelable("device", device);
						if (intent!=null) {
							intent.putExtras(bundle); 
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							startActivity(intent);
							finish();
						}
					}
					
				}
			});
			
			deviceEnter.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Removing the frame when focus is lost is required, because addView would
					// throw if mSF still had a parent on the next focus gain.
					if(hasFocus){
						focusHost.addView(mSF);
						mSF.initStartPosition(v);
					} else {
						focusHost.removeView(mSF);
					}
				}
			});
			
			// Skipped when the activity is being recreated, because the FragmentManager then
			// restores the earlier fragment itself and adding another would stack a duplicate.
			if (savedInstanceState == null && curFragment != null) {
				//向容器中添加Fragment
				getFragmentManager().beginTransaction()
				.add(R.id.container, curFragment)
				.commit();
			}			
		}
		
		

	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Consumes the settings item without further action; other items fall through to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// attachToRoot is false because the fragment framework attaches the returned view to
			// the container itself.
			View rootView = inflater.inflate(
					R.layout.aircondition_fragment_detail, container, false);
			
			
			
			
			return rootView;
		}
	}
}
