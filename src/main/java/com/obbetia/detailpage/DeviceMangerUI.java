/*
 * Shows every device from the bound service as a grid of Items, each with a title, an
 * online/offline text and a type icon, and opens DetailActivity for a clicked item. initdata
 * builds itemlist in the same order as list, so one grid position indexes both lists. setGridView
 * attaches the adapter and focuses the first cell after layout. It also moves the SHFocusFrame
 * whenever the selection changes.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obbetia.aidl.Device;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.DeviceMangerViewAdapter;
import com.obbetia.view.Item;
import com.obbetia.view.SHFocusFrame;

import java.util.ArrayList;
import java.util.List;

public class DeviceMangerUI extends Activity{
    /**
     * Set by initdata from the service; it stays null when the service is not bound, and no
     * adapter is attached in that case.
     */
    List<Device> list ;	
    private MyApplication myApp;
    GridView gridview;
	/**
	 * Parallel to list: element i describes list.get(i).
	 */
	private List<Item> itemlist = new ArrayList<Item>();
	private DeviceMangerViewAdapter adapter;
	private SHFocusFrame mSF;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_device_select_gridview);
		
		myApp = MyApplication.getInstance();
		gridview = (GridView)findViewById(R.id.all_gridview);
		mSF = new SHFocusFrame(this, 80, 
				(int)this.getResources().getDimension(R.dimen.DIMEN_24PX),
				(int)this.getResources().getDimension(R.dimen.DIMEN_24PX), 
				(int)-this.getResources().getDimension(R.dimen.DIMEN_48PX), 
				(int)-this.getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);
		FrameLayout temp = (FrameLayout) findViewById(R.id.float_ui);
		// Unlike DetailActivity, the frame is attached once and stays; only its position changes.
		temp.addView(mSF);
		System.out.println("isbindService:"+MyApplication.isbindService());
		if (MyApplication.isbindService()) {
			initdata();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//获取设备列表并生成网格项
	private void initdata() {
		try {
			// Cleared first so that calling initdata again rebuilds the grid instead of appending
			// duplicates.
			itemlist.clear();
			list = MyApplication.mService.getDevicesList();	
			for (int i = 0; i < list.size(); i++) {
				Item it = new  Item();
				it.setTitle(list.get(i).getDeviceName());
				// The status text is a fixed Chinese string for the running or offline state.
				it.setStatus(list.get(i).isStatusOnline()?"设备运行中":"设备离线了");
				// A type that matches none of the branches never gets setId, so its Item keeps
				// whatever id it was constructed with.
				if (list.get(i).getDeviceType().equals(TARGET_TYPE.AIRPURIFIER.getName())) {
					it.setId(R.drawable.type_air_cleaner);	
				} else if (list.get(i).getDeviceType().equals(TARGET_TYPE.AIRCONDITIONER.getName())){
					it.setId(R.drawable.type_air_condition);
				} else if (list.get(i).getDeviceType().equals(TARGET_TYPE.HEALTH.getName())){
					it.setId(R.drawable.type_health);
				} else if (list.get(i).getDeviceType().equals(TARGET_TYPE.LIGHT.getName())){
					it.setId(R.drawable.type_light);
				}else if (list.get(i).getDeviceType().equals(TARGET_TYPE.SOCKET.getName())){
					it.setId(R.drawable.type_switch);
				}else if (list.get(i).getDeviceType().equals(TARGET_TYPE.CAMERA.getName())){
					it.setId(R.drawable.type_camera);
				}
				
				
				System.out.println(" name:"+list.get(i));
				itemlist.add(it);
			}

			setGridView();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private void setGridView() {
		adapter = new  DeviceMangerViewAdapter(this, itemlist);
		gridview.setAdapter(adapter);
		// Cells exist only after the grid's layout pass, so focusing the first one is posted. With
		// an empty list, getChildAt(0) is null and nothing is focused.
		gridview.post(new Runnable() {

			@Override
			public void run() {
				if (gridview.getChildAt(0)!=null) {
					gridview.getChildAt(0).requestFocus();
					mSF.initStartPosition(gridview.getChildAt(0));
				}
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("click pos:"+position+" page:"+id);
				Intent intent = new Intent(DeviceMangerUI.this, DetailActivity.class);//启动DetailActivity
				Bundle bundle=new Bundle();
				// Because list and itemlist share indices, position picks both the Device and its
				// icon id, sent as "device" and "deviceID" for DetailActivity to read.
				bundle.putParcelable("device", list.get(position));
				bundle.putInt("deviceID", itemlist.get(position).getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		gridview.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSF.changeFocusPos(view);
				System.out.println("select pos:"+position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the grid itself may take focus before its children.
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
			
		});
		
	}
	
}
