/*
 * Shows one micro-video entry: a picture, a row of service tiles and a row of device tiles, all
 * built from a JSON string passed in the launching intent under "keyword". onCreate fetches the
 * purchased-device list from MyApplication.mService and parses the JSON into SHMicroVideoUnit.
 * initWidget then wires the views. The two inner adapters read the activity's device_Name and
 * service_Name lists, and the device adapter marks purchased devices by comparing names. One
 * shared SHFocusFrame is moved onto whichever view gains focus, and the picture takes focus once
 * layout is done. Clicking the picture opens the player with the same JSON, while device and
 * service tiles each launch another activity.
 */
package com.smarthome.microvideo.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.aidl.Device;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.SHImageLoader;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.SHMicroVideoUnit;
import com.smarthome.tools.SHNetwork;
import com.smarthome.tools.SHToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SHMicroVideoActivity extends Activity{

	/**
	 * Set in onCreate and read by the click listeners and image loader calls in initWidget.
	 */
	private static Context mContext;

	/**
	 * Each entry is split on '#': part 0 is sent to the device market, part 1 is matched against
	 * purchased device names, and part 2, if present, is the image URL.
	 */
	private List<String> device_Name; //设备列表
	/**
	 * Each entry is split on '#': part 1 is the tile image URL and part 2 is a "package/class"
	 * pair used to launch the service.
	 */
	private List<String> service_Name; //服务列表
	/**
	 * Stays empty if the remote call in onCreate throws, and then no device is shown as purchased.
	 */
	private List<Device> deviceList = new ArrayList<Device>(); // 取的设备信息，判断是否已购买

	private SHFocusFrame mSF = null;
	private int widthNumOne = 0; // 服务gridview单项的宽度，相邻间距25像素
	private int heightNum = 0; // 服务gridview单项的高度
	private int widthNumTwo = 0; // 设备gridview单项的宽度，相邻间距30像素

	private ImageView mImageview; // 显示微视频图片
	private Button yjgm;

	private Button wdsb;

	private String videoUrl = "";
	private String picUrl = "";
	private String NETWORK_ERROR = "请先链接网络！";
	/**
	 * Holds the raw JSON from the intent; while it is empty, clicking the picture does nothing.
	 */
	private String mBundleDataSave = "";
	private SHMicroVideoUnit mSHMicrovideounit;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shmicrovideo);
		mContext = this;
		device_Name = new ArrayList<String>();
		service_Name = new ArrayList<String>();

		widthNumOne = (int)getResources().getDimension(R.dimen.DIMEN_320PX);
		heightNum = (int)getResources().getDimension(R.dimen.DIMEN_215PX);

		widthNumTwo = (int)getResources().getDimension(R.dimen.DIMEN_425PX);

		// 初始化焦点对象
		mSF = new SHFocusFrame(this,85, (int)getResources().getDimension(R.dimen.DIMEN_32PX), (int)getResources().getDimension(R.dimen.DIMEN_32PX), -(int)getResources().getDimension(R.dimen.DIMEN_63PX), -(int)getResources().getDimension(R.dimen.DIMEN_63PX));
		mSF.setImgResource(R.drawable.focus1);
		FrameLayout outLayout = (FrameLayout) findViewById(R.id.out_lay_fl);
		outLayout.addView(mSF);

		try{//取的已购买信息列表
			// A RemoteException is only printed, so the screen still builds with the initial empty
			// list.
			deviceList = MyApplication.mService.getDevicesList();
		}catch (RemoteException e){
			e.printStackTrace();
		}

		Bundle mBundle = this.getIntent().getExtras();
		if(mBundle != null){//处理intent 和 bundle
			if(mBundle.containsKey("keyword")){
				mBundleDataSave = mBundle.getString("keyword");
				// Returning here skips initWidget, so the layout shows with no picture, adapters
				// or listeners.
				if((mBundleDataSave == null) || mBundleDataSave.equals("")){//判断data是否为空，为空时不初始化界面
					return;
				}
				SHLog.e("mBundle -> keyword");
				SHLog.e("Bundle -> " + mBundleDataSave);
				Gson gson = new Gson(); // 针对是单条设备，不是数组
				mSHMicrovideounit = new SHMicroVideoUnit();
				// Parses a single object, not an array; the lists it carries replace the empty
				// ones created above. If there is no bundle or no keyword, initWidget runs with
				// empty lists and an empty picture URL.
				mSHMicrovideounit = gson.fromJson(mBundleDataSave, new TypeToken<SHMicroVideoUnit>(){}.getType());
				videoUrl = mSHMicrovideounit.getF_videourl();
				picUrl = mSHMicrovideounit.getF_picurl();
				device_Name = mSHMicrovideounit.getF_dvc();
				service_Name = mSHMicrovideounit.getService();
				mContext.getPackageManager();
			}else{
				SHLog.e("keyword -> null");
			}
		}else{
			SHLog.e("mBundle -> null");
		}

		initWidget();
	}

	@SuppressWarnings({ "deprecation" })
	private void initWidget(){
		mImageview = (ImageView)findViewById(R.id.mic_pic);
		// Pointing left and up at itself keeps the D-pad from leaving the picture in those
		// directions.
		mImageview.setNextFocusLeftId(mImageview.getId());// 微视频向左、向上不能切换焦点
		mImageview.setNextFocusUpId(mImageview.getId());

		mImageview.setBackgroundDrawable(getResources().getDrawable(R.drawable.setnull));
		SHImageLoader.getInstance(mContext).displayImage(picUrl, mImageview);
		mImageview.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus){
				if(v.isFocused()){
					mSF.changeFocusPos(v);
				}
			}
		});
		// 微视频图片被点击
		mImageview.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				// The player starts only when the network is connected and JSON was received;
				// offline, a toast is shown instead.
				if(SHNetwork.getInstance(mContext).getNetConnected()){//判断是否联网
					if(!mBundleDataSave.equals("")){
						Intent mIntent = new Intent();
						Bundle mBundle = new Bundle();
						mIntent.setClass(mContext, SHMicroVideoPlayerActivity.class);
						mBundle.putString("keyword", mBundleDataSave);
						mIntent.putExtras(mBundle);
						// Request code 100; onActivityResult checks only the result code, so any
						// request returning 1 is handled the same way.
						SHMicroVideoActivity.this.startActivityForResult(mIntent, 100);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
				}else{
					SHToastUtils.showShort(SHMicroVideoActivity.this, NETWORK_ERROR);
				}
			}
		});

		/** 服务列表 */
		GridView buy_done_gridView = (GridView)findViewById(R.id.buy_done);
		// With no services, no adapter is set, and the width and column count below both become 0.
		if(service_Name != null && service_Name.size() > 0){
			buy_done_gridView.setAdapter(new serviceName_Adapter(this));
		}
		ViewGroup.LayoutParams params = buy_done_gridView.getLayoutParams();
		int serviceCount = service_Name.size();// 服务个数
		// Each tile takes its width plus a 25 pixel gap; for example, a width of 320 with three
		// services gives (320+25)*3 = 1035 pixels.
		params.width = (widthNumOne + 25) * serviceCount;
		buy_done_gridView.setLayoutParams(params);
		buy_done_gridView.setNumColumns(service_Name.size());
		buy_done_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				SHToastUtils.showShort(SHMicroVideoActivity.this, service_Name.get(position));
			}
		});
		// 服务gridview不能获得焦点
		buy_done_gridView.setFocusable(false);

		/** 设备列表 */
		GridView buy_todoing_gridView = (GridView)findViewById(R.id.buy_todoing);
		buy_todoing_gridView.setAdapter(new deviceName_Adapter(this));
		ViewGroup.LayoutParams deviceParams = buy_todoing_gridView.getLayoutParams();
		int deviceCount = device_Name.size();// 设备个数
		// The last gap is dropped; for example, a width of 425 with two devices gives
		// (425+30)*2-30 = 880 pixels.
		deviceParams.width = (widthNumTwo + 30) * deviceCount - 30;
		buy_todoing_gridView.setLayoutParams(deviceParams);
		buy_todoing_gridView.setNumColumns(device_Name.size());
		buy_todoing_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				SHToastUtils.showShort(SHMicroVideoActivity.this, device_Name.get(position));
			}
		});
		buy_todoing_gridView.setFocusable(false);

		// Posting waits until the grid has been laid out, so the focus frame starts over the
		// picture at its final position.
		buy_todoing_gridView.post(new Runnable(){
			@Override
			public void run(){
				mImageview.requestFocus();
				mSF.initStartPosition(mImageview); // 默认焦点框定位到微视频图片上
			}
		});

		yjgm = (Button)findViewById(R.id.yjgm);
		// A zero alpha hides the button background; yjgm is also made unfocusable so the D-pad
		// skips it.
		yjgm.getBackground().setAlpha(0);
		yjgm.setFocusable(false);
		yjgm.setFocusableInTouchMode(false);

		wdsb = (Button)findViewById(R.id.wdsb);
		wdsb.getBackground().setAlpha(0);
		wdsb.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus){
				if(v.isFocused()){
					mSF.changeFocusPos(v);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Only result code 1 is read, and then the returned intent is expected to carry extras
		// holding "keyword".
		if(1 == resultCode){
			String keyword = data.getExtras().getString("keyword");
			SHLog.i("keyword:" + keyword);
			SHToastUtils.showShort(this, keyword);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设备列表的适配器
	 */
	private class deviceName_Adapter extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mInflater;

		public deviceName_Adapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount(){
			return device_Name.size();
		}

		@Override
		public Object getItem(int position){
			return device_Name.get(position);
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			// Reused rows keep whatever purchased mark an earlier row gave them, because the mark
			// is only ever set here.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.shbuydeviceitem, null);
			}
			final String[] temp = device_Name.get(position).split("#");

			// Every purchased device is compared by name with part 1 of the entry, so entries
			// without a '#' cannot be matched.
			for(Device device:deviceList){
				if(device.getDeviceName().equals(temp[1])){
					// 如果列表中的设备名等于已购买的设备列表对象设备名
					ImageView mImagebutton = (ImageView)convertView.findViewById(R.id.img_yigou);
					mImagebutton.setBackgroundDrawable(((getResources().getDrawable(R.drawable.yigou))));
				}
			}

			ImageView mImagedevice = (ImageView)convertView.findViewById(R.id.img_device);
			mImagedevice.setBackgroundDrawable(((getResources().getDrawable(R.drawable.setnull))));
			ImageView btn_device = (ImageView)convertView.findViewById(R.id.btn_device);
			btn_device.setBackgroundDrawable(((getResources().getDrawable(R.drawable.setnull))));
			btn_device.setFocusable(true);
			btn_device.setFocusableInTouchMode(true);
			// The first item pins left focus to itself and the last pins right; with a single
			// device only the left edge is pinned.
			if(position == 0){
				btn_device.setNextFocusLeftId(btn_device.getId());
			}else if(position == (device_Name.size() - 1)){
				btn_device.setNextFocusRightId(btn_device.getId());
			}
			// 判断图片地址是否存在
			if(temp.length >= 3){
				// 添加url
				SHImageLoader.getInstance(mContext).displayImage(temp[2], mImagedevice);
			}
			// 添加状态改值监听器
			btn_device.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus){
					if(v.isFocused()){
						mSF.changeFocusPos(v);
					}
				}
			});
			// 添加点击监听器
			btn_device.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					SHLog.i("gridview buton " + position);

					// 点击跳转到设备市场
					Intent mIntent = new Intent("com.smarthome.devicemarket");
					Bundle mBundle = new Bundle();
					mBundle.putString("keyword", temp[0]);
					mIntent.putExtras(mBundle);
					SHMicroVideoActivity.this.startActivityForResult(mIntent, 0); // 跳转到设备市场，并传递参数

				}
			});
			return convertView;
		}
	}

	/**
	 * 服务列表的适配器
	 */
	private class serviceName_Adapter extends BaseAdapter{
		private Context mContext;

		public serviceName_Adapter(Context context){
			mContext = context;
		}

		@Override
		public int getCount(){
			return service_Name.size();
		}

		@Override
		public Object getItem(int position){
			return service_Name.get(position);
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@SuppressWarnings({ "deprecation" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			ImageView mbtn = null;

			// Views are built only when convertView is null; a reused view is returned as is, with
			// its first image and listeners.
			if(convertView == null){
				
				final String[] temp = service_Name.get(position).split("#");

				mbtn = new ImageView(mContext);
				// The id lets the last tile point its right focus at itself, and it stays clear of
				// the picture's id.
				mbtn.setId(position + 100);
				// 设置宽高
				mbtn.setLayoutParams(new AbsListView.LayoutParams(widthNumOne, heightNum));
				mbtn.setFocusable(true);
				mbtn.setScaleType(ImageView.ScaleType.FIT_XY);
				mbtn.setFocusableInTouchMode(true);
				// 判断图片地址是否存在
				if(temp.length >= 3){
					SHImageLoader.getInstance(mContext).displayImage(temp[1], mbtn);
				}else{
					return mbtn;
				}
				// 添加状态改值监听器
				mbtn.setOnFocusChangeListener(new View.OnFocusChangeListener(){
					@Override
					public void onFocusChange(View v, boolean hasFocus){
						if(v.isFocused()){
							mSF.changeFocusPos(v);
						}
					}
				});
				if(position == 0){
					// Left from the first tile moves focus back to the picture.
					mbtn.setNextFocusLeftId(mImageview.getId()); // 当焦点在gridview第一个item上点击按左键时焦点移到微视频上
				}else if(position == (service_Name.size() - 1)){
					mbtn.setNextFocusRightId(mbtn.getId()); // 当焦点在gridview最后一个item上点击按右键时焦点不动
				}
				mbtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						try{
							// The split yields package and class names; a missing part or an
							// unlaunchable component throws, and the catch shows the install
							// toast.
							String[] componentParts = temp[2].split("/"); // “com.obbetia.obbetia_mdk/com.obbetia.obbetia_mdk.Test”
							Intent mIntent = new Intent();
							// The new-task flag lets the service start as its own task, since it
							// is launched through the adapter's context.
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							ComponentName comp = new ComponentName(componentParts[0], componentParts[1]);
							mIntent.setComponent(comp);
							mContext.startActivity(mIntent);
						}catch(Exception e){
							SHToastUtils.showShort(mContext, "请安装该服务");
						}
					}
				});

			}else{
				mbtn = (ImageView)convertView;
			}
			return mbtn;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
}
