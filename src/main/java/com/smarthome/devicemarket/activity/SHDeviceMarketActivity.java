/*
 * Shows a grid of smart-home devices for sale, fetched from a web service, and lets a TV remote
 * move a focus frame over them and open a shopping page for the chosen one. onCreate checks the
 * network, reads this TV's model and type from build.prop, and posts the request. The HTTP
 * listener parses the JSON into deviceUnits, marks entries this TV cannot use, drops hidden
 * entries, then builds the grid and the focus frame. The inner adapter reads deviceUnits for every
 * cell and fills mFirstimagebtn and initFocusViews, which the deferred focus step then uses to
 * choose the starting cell.
 */
package com.smarthome.devicemarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.SHHttpUtils;
import com.smarthome.tools.SHImageLoader;
import com.smarthome.tools.SHLog;
import com.smarthome.tools.SHNetwork;
import com.smarthome.tools.SHToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SHDeviceMarketActivity extends Activity {

	private Context mContext;
	/**
	 * columnsNum sets both the grid's column count and the row count used to size the grid's
	 * height.
	 */
	private int columnsNum = 4, heightNum = 300;
	private SHFocusFrame mSF = null;
	/**
	 * Device id to focus first when the screen opens; 0 means the first cell.
	 */
	private int initFocusId = 0;
	private String skymodel, skytype;

	private String NETWORK_ERROR = "请先连接网络";
	private String TV_NOT_SUPPORT_THIS_DEVICE_SHOWINFO = "该机型暂不支持此设备！";

	private String Post_Url = "http://smarthome.example/NewSmartHome/Public/SmartHome/";
	private String Post_service = "SmartHome.getHomeDeviceMarketInfoApi";

	private SHHttpReturnUints mSHHTtpreturnuints;
	private ArrayList<SHDeviceUints> deviceUnits = new ArrayList<SHDeviceUints>();
	/**
	 * Maps each device id to the image view bound for it by getView, so a focus id passed in the
	 * intent can be found.
	 */
	private Map<Integer, ImageView> initFocusViews = new HashMap<Integer, ImageView>();
	private ImageView mFirstimagebtn;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shdevicelist);

		mContext = this;
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.containsKey("keyword")) {
				// The "keyword" extra must be a decimal integer string, or Integer.valueOf throws.
				initFocusId = Integer.valueOf(mBundle.getString("keyword"));
			}
		}

		// Without a connection only a toast is shown and no request is sent, so the grid stays
		// empty.
		if (!SHNetwork.getInstance(mContext).getNetConnected()) {
			SHToastUtils.showShort(this, NETWORK_ERROR);
		} else {
			/** 获取电视型号 **/
			getTVModelAndType();
			/** http请求 **/
			getPostData();
		}

	}

	private void getPostData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("service", Post_service);
		map.put("times", "0");
		map.put("other", "");
		// The reply arrives in mHttplistener; the grid is built only in its onFinish(String).
		SHHttpUtils.doPost(Post_Url, map, 4, mHttplistener);

	}

	private SHHttpUtils.HttpListener mHttplistener = new SHHttpUtils.HttpListener() {
		@Override
		public void onError(int errorCode) {
			SHLog.i("http error:" + String.valueOf(errorCode));
		}

		@Override
		public void onFinish(InputStream is) {
			SHLog.i("http finish");
		}

		@Override
		public void onFinish(String json) {
			Gson gson = new Gson();
			// Gson.fromJson returns a new object, so this instance is replaced at once.
			mSHHTtpreturnuints = new SHHttpReturnUints();

			final TypeToken<SHHttpReturnUints> type = new TypeToken<SHHttpReturnUints>() {
			};
			mSHHTtpreturnuints = gson.fromJson(json, type.getType());

			// Each outer pass replaces deviceUnits with a fresh copy of every entry, so one copy
			// per entry remains; if the data list is empty, deviceUnits keeps its earlier
			// contents.
			for (SHDeviceUints uints : mSHHTtpreturnuints.getData()) {
				// 默认为读到的所有设备信息
				deviceUnits = new ArrayList<SHDeviceUints>();
				for (int i = 0; i < mSHHTtpreturnuints.getData().size(); i++) {
					SHDeviceUints mSHDU = new SHDeviceUints();
					mSHDU.setInfo(mSHHTtpreturnuints.getData().get(i).getId(),
							mSHHTtpreturnuints.getData().get(i).getImgUrl(),
							mSHHTtpreturnuints.getData().get(i).getTitle(),
							mSHHTtpreturnuints.getData().get(i).getSubTitle(),
							mSHHTtpreturnuints.getData().get(i).getOther(),
							mSHHTtpreturnuints.getData().get(i).getRank(),
							mSHHTtpreturnuints.getData().get(i).getState(),
							mSHHTtpreturnuints.getData().get(i).getTVInfo());
					deviceUnits.add(mSHDU);
				}
			}

			// 判断一下是否支持本机型
			Iterator<SHDeviceUints> iter1 = deviceUnits.iterator();
			while (iter1.hasNext()) {
				SHDeviceUints value = (SHDeviceUints) iter1.next();
				SHLog.e(value.getTVInfo() + "  " + skymodel + "-" + skytype);
				// An entry with a non-empty TV list that lacks "model-type" is marked unsupported
				// by overwriting that list with the message text. Example: list "A1-B2,C3-D4",
				// model "A1", type "B2" gives "A1-B2", which is found, so the entry stays
				// supported; if build.prop gave no values, "null-null" is searched for.
				if (value.getTVInfo() != null && !value.getTVInfo().equals("")
						&& !value.getTVInfo().contains(skymodel + "-" + skytype)) {
					value.setTVInfo(TV_NOT_SUPPORT_THIS_DEVICE_SHOWINFO);
				}
			}

			// 去掉rank为0（不显示）的数据
			Iterator<SHDeviceUints> iter = deviceUnits.iterator();
			// Hidden entries are removed after the support check and before the adapter is set, so
			// grid positions match list indexes.
			while (iter.hasNext()) {
				SHDeviceUints temp = (SHDeviceUints) iter.next();
				if (temp.getRank() == 0) {
					iter.remove();
				}
			}

			GridView mDevicelist = (GridView) findViewById(R.id.devicelist);
			mDevicelist.setAdapter(new DeviceListBaseAdapter(mContext));
			mDevicelist.setSelector(new ColorDrawable(0));
			mDevicelist.setNumColumns(columnsNum);
			mDevicelist.setGravity(Gravity.CENTER);
			mDevicelist.setSelector(new ColorDrawable(0));
			ViewGroup.LayoutParams params = mDevicelist.getLayoutParams();
			int deviceCount = deviceUnits.size();
			// The height is one DIMEN_470PX per row, rounded up: 6 devices in 4 columns gives
			// 6/4+1 = 2 rows, 8 gives 8/4 = 2 rows, and 0 gives a height of 0.
			if (deviceCount % (columnsNum) == 0)
				params.height = (int) getResources().getDimension(
						R.dimen.DIMEN_470PX)
						* (deviceCount / columnsNum);
			else
				params.height = (int) getResources().getDimension(
						R.dimen.DIMEN_470PX)
						* (deviceCount / columnsNum + 1);
			mDevicelist.setLayoutParams(params);
			mDevicelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes deviceUnits directly, which holds only because rank-0
					// entries were already removed.
					SHToastUtils.showShort(SHDeviceMarketActivity.this,
							deviceUnits.get(position).getTitle());
				}

			});
			mSF = new SHFocusFrame(mContext,
					80,
					(int) getResources().getDimension(R.dimen.DIMEN_24PX),
					(int) getResources().getDimension(R.dimen.DIMEN_24PX),
					-(int) getResources().getDimension(R.dimen.DIMEN_48PX),
					-(int) getResources().getDimension(R.dimen.DIMEN_48PX)); // 边框图片的偏移量
			mSF.setImgResource(R.drawable.focus1);
			final FrameLayout outLayout = (FrameLayout) findViewById(R.id.out_lay_fl);
			// Posting defers the frame and focus setup so that getView can fill mFirstimagebtn and
			// initFocusViews first; if no cell is bound yet, the null checks leave focus unset.
			outLayout.post(new Runnable() {
				@Override
				public void run() {
					outLayout.addView(mSF);
					if (initFocusId == 0) {
						if (mFirstimagebtn != null) {
							mSF.initStartPosition(mFirstimagebtn);
							mFirstimagebtn.requestFocus();
							mFirstimagebtn.requestFocusFromTouch();
						}
					} else if (initFocusViews.containsKey(initFocusId)) {
						mSF.initStartPosition(initFocusViews.get(initFocusId));
						initFocusViews.get(initFocusId).requestFocus();
						initFocusViews.get(initFocusId)
								.requestFocusFromTouch();
					} else {
						if (mFirstimagebtn != null) {
							mSF.initStartPosition(mFirstimagebtn);
							mFirstimagebtn.requestFocus();
							mFirstimagebtn.requestFocusFromTouch();
						}
					}
				};
			});
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The adapter holds no list of its own; every call reads the activity's deviceUnits.
	 */
	private class DeviceListBaseAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		/**
		 * Each getView call overwrites these fields, so they point only at the most recently bound
		 * cell.
		 */
		private ImageView mImagebutton = null;
		private ImageView mImagesellbutton = null;

		public DeviceListBaseAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return deviceUnits.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceUnits.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shdevicelistitem, null);
			}
			// 如果不是支持本机型，则显示暂不支持！！
			if (deviceUnits.get(position).getTVInfo() != null
					&& !deviceUnits.get(position).getTVInfo().equals("")
					&& deviceUnits.get(position).getTVInfo()
							.equals(TV_NOT_SUPPORT_THIS_DEVICE_SHOWINFO)) {
				TextView tv_title = (TextView) convertView
						.findViewById(R.id.title);
				tv_title.setText(deviceUnits.get(position).getTVInfo());

				TextView tv_subTitle = (TextView) convertView
						.findViewById(R.id.subTitle);
				tv_subTitle.setText(deviceUnits.get(position).getSubTitle()
						+ "  " + deviceUnits.get(position).getTitle());
			} else {
				TextView tv_title = (TextView) convertView
						.findViewById(R.id.title);
				tv_title.setText(deviceUnits.get(position).getTitle());

				TextView tv_subTitle = (TextView) convertView
						.findViewById(R.id.subTitle);
				tv_subTitle.setText(deviceUnits.get(position).getSubTitle());
			}

			mImagebutton = (ImageView) convertView
					.findViewById(R.id.divice_pic);
			mImagebutton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImagebutton.setFocusableInTouchMode(true);

			mImagesellbutton = (ImageView) convertView
					.findViewById(R.id.divice_sell_state);

			// The badge is set only for "hot", "will" and "empty"; any other state leaves the
			// badge view's background unchanged.
			if (deviceUnits.get(position).getState() != null
					&& !deviceUnits.get(position).getState().equals("")
					&& deviceUnits.get(position).getState().equals("hot")) {
				mImagesellbutton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sell_hot));

			} else if (deviceUnits.get(position).getState() != null
					&& !deviceUnits.get(position).getState().equals("")
					&& deviceUnits.get(position).getState().equals("will")) {
				mImagesellbutton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sell_will));

			} else if (deviceUnits.get(position).getState() != null
					&& !deviceUnits.get(position).getState().equals("")
					&& deviceUnits.get(position).getState().equals("empty")) {
				mImagesellbutton.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.sell_selled));

			}

			if (position == 0) {
				// Stored for the deferred focus step in the HTTP listener.
				mFirstimagebtn = mImagebutton;
			}
			initFocusViews.put(deviceUnits.get(position).getId(), mImagebutton);
			mImagebutton
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (v.isFocused()) {
								// Moves the shared focus frame onto whichever device image gains
								// focus.
								mSF.changeFocusPos(v);
							}
						}
					});
			mImagebutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks go in this order: unsupported TV, then sold out ("empty"), then a
					// goods id in F_other opens the shopping detail page, and otherwise a presale
					// toast. Any exception, including ActivityNotFoundException when no app
					// handles the intent action, shows the install prompt.
					try {
						// 如果不是支持本机型，则显示暂不支持！！
						if (deviceUnits.get(position).getTVInfo() != null
								&& !deviceUnits.get(position).getTVInfo()
										.equals("")
								&& deviceUnits.get(position).getTVInfo()
										.equals(TV_NOT_SUPPORT_THIS_DEVICE_SHOWINFO)) {
							SHToastUtils.showShort(
									DeviceListBaseAdapter.this.mContext,
									TV_NOT_SUPPORT_THIS_DEVICE_SHOWINFO);
						} else if ("empty".equals(deviceUnits.get(position).getState())) {
							// 显示该设备已经售完
							SHToastUtils.showShort(
									DeviceListBaseAdapter.this.mContext,
									"已售罄");
						} else if (deviceUnits.get(position).getOther() != null
								&& !deviceUnits.get(position).getOther()
										.equals("")) {
							Intent mIntent = new Intent(
									"coocaa.intent.shopping.detail");
							mIntent.putExtra("goodsId", ""
									+ deviceUnits.get(position).getOther());
							mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivityForResult(mIntent, 0);
						} else {
							SHToastUtils
									.showShort(
											DeviceListBaseAdapter.this.mContext,
											"预售中...");
						}
					} catch (Exception ex) {
						SHToastUtils.showShort(
								DeviceListBaseAdapter.this.mContext,
								"请安装酷开商城应用");
					}
				}
			});

			SHImageLoader.getInstance(mContext).displayImage(
					deviceUnits.get(position).getImgUrl(), mImagebutton);

			return convertView;
		}

	}

	/**
	 * Reads /system/build.prop line by line and keeps the value after "=" for the two model keys,
	 * so skymodel and skytype stay null if the file or keys are missing.
	 */
	private void getTVModelAndType() {

		File file = new File("/system/build.prop");
		try {
			FileInputStream instream = new FileInputStream(file);
			if (instream != null) {
				InputStreamReader inputreader = new InputStreamReader(instream);

				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";
				while ((line = buffreader.readLine()) != null) {
					if (line.startsWith("ro.build.skymodel")) {
						// split with limit -1 keeps empty fields; index 1 is the text between the
						// first and second '=', e.g. "ro.build.skymodel=A1" gives "A1". A later
						// matching line overwrites an earlier one.
						skymodel = line.split("=", -1)[1];
						continue;
					}
					if (line.startsWith("ro.build.skytype")) {
						skytype = line.split("=", -1)[1];
						continue;
					}
				}
				instream.close();
			}
		} catch (FileNotFoundException e) {
			SHLog.e("没有找到 系统build.prop文件");
		} catch (IOException e) {
			SHLog.e("build.prop  文件读取错误");
		}

		SHLog.i("本机机芯机型：" + skymodel + "  " + skytype);

	}

}
