/*
 * Shows the device categories that the bound service reports in a landscape grid, and routes a
 * pick to the next setup screen. initdata asks MyApplication.mService for every device type and
 * drops those containing the health or socket text. It tags the rest with a TARGET_TYPE name and
 * an icon, and setGridView attaches them to the grid with click and selection listeners. A camera
 * opens CameraLinkActivity. For any other category the service is asked how many device names
 * share its title: exactly one opens SmartLinkActivity, and more than one opens AddSelectType with
 * the full list.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obbetia.device.TARGET_TYPE;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;
import com.obbetia.view.DeviceMangerViewAdapter;
import com.obbetia.view.Item;
import com.obbetia.view.SHFocusFrame;
import com.smarthome.tools.SHLog;

import java.util.ArrayList;
import java.util.List;

public class AddSelectCategory  extends Activity{
	GridView gridview;
	SHFocusFrame mSF;
	private LayoutInflater mInflater;
	private MyApplication myApp;
	private DeviceMangerViewAdapter adapter;
	
	/**
	 * Backs the adapter and is indexed by click position, so it must keep the same order as the
	 * grid cells.
	 */
	private List<Item> itemlist = new ArrayList<Item>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Forces landscape only when another orientation was requested.
		int requestOrientation = this.getRequestedOrientation();
		if(requestOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws, so this call
		// stays above the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_device_select_gridview);
		myApp=MyApplication.getInstance();
		gridview = (GridView)findViewById(R.id.brand_gridview);
		mInflater = LayoutInflater.from(this);
		// The focus frame is sized from dimension resources cast to whole pixels. It is added to
		// the float_ui container and later moved by the selection listener.
		mSF = new SHFocusFrame(this,80,(int)getResources().getDimension(R.dimen.DIMEN_24PX),
				(int)getResources().getDimension(R.dimen.DIMEN_24PX),
				-(int)getResources().getDimension(R.dimen.DIMEN_48PX),
				-(int)getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);
		FrameLayout temp=(FrameLayout)findViewById(R.id.float_ui);
		temp.addView(mSF);
		SHLog.d(" AddSelectCategory  onCreate  MyApplication.isbindService()  "+MyApplication.isbindService());

		// When the service is not bound yet, initdata is skipped and the grid is left without an
		// adapter.
		if(MyApplication.isbindService()){
			initdata();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	private void initdata() {
		try {
			// Cleared first so a repeated call does not duplicate entries.
			itemlist.clear();
		   	List<String>  list=MyApplication.mService.getAllDeviceType();
		   	SHLog.d(" AddSelectCategory  onCreate  list  "+list.size());
		   	for(int i=0;i<list.size();i++){
		   		// Matching is a substring test against localized strings, so any type whose text
		   		// contains the health or socket label is left out of the grid.
		   		if(list.get(i).contains(getResources().getString(R.string.health_detail))||list.get(i).contains(getResources().getString(R.string.socket_detail))) {
		   			
		   		}else{
		   			Item it = new Item();
		   			it.setTitle(list.get(i));
		   			// The checks run in order and the first hit wins, so a type containing both
		   			// the air cleaner and the air conditioner text becomes AIRPURIFIER. A type
		   			// that matches none of the four is still added, with only its title set.
		   			if(list.get(i).contains(getResources().getString(R.string.air_cleaner_detail))){
		   				it.setName(TARGET_TYPE.AIRPURIFIER.getName());
		   				it.setId(R.drawable.type_air_cleaner);	 
		   			}else if(list.get(i).contains(getResources().getString(R.string.aircondition_detail))){
		   				it.setName(TARGET_TYPE.AIRCONDITIONER.getName());
		   				it.setId(R.drawable.type_air_condition);
		   			}else if(list.get(i).contains(getResources().getString(R.string.light_detail))){
		   				it.setName(TARGET_TYPE.LIGHT.getName());
		   				it.setId(R.drawable.type_light);
		   			}else if(list.get(i).contains(getResources().getString(R.string.camera_detail))){
		   				it.setName(TARGET_TYPE.CAMERA.getName());
		   				it.setId(R.drawable.type_camera);
		   			}
		   			itemlist.add(it);
		   		}
		    }
		   // Reached only when every remote call succeeded. A RemoteException skips it, and the
		   // grid stays empty.
		   setGridView();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	private void setGridView()
	{
		adapter=new DeviceMangerViewAdapter(this,itemlist);
		gridview.setAdapter(adapter);//设置GRIDVIEW的ADAPTER
		// Posted so it runs after the grid has laid out its children. With no categories,
		// getChildAt(0) is null and nothing gets focus.
		gridview.post(new Runnable() {//设置获得焦点的view
			@Override
			public void run() {
				if(gridview.getChildAt(0)!=null){
					gridview.getChildAt(0).requestFocus();
					mSF.initStartPosition(gridview.getChildAt(0));
				}
			}
		});
		gridview.setOnItemClickListener(new OnItemClickListener() {		//GRIDVIEW的OnItemClick的事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				SHLog.d(" AddSelectCategory  itemclick  "+itemlist.get(position).getName());

				try {
					// Cameras skip the device-name lookup and go straight to the camera
					// instructions.
					if(TARGET_TYPE.CAMERA.getName().equals(itemlist.get(position).getName())){
						Intent intent=new Intent(AddSelectCategory.this, CameraLinkActivity.class);
						intent.putExtra("configtype", TARGET_TYPE.CAMERA.getName());
						startActivity(intent);
					}else {
						// Each getAllDeviceNameWithType call is a separate remote request keyed by
						// the category title. One name goes straight to linking and several go to
						// AddSelectType. With none, the click does nothing.
						if(MyApplication.mService.getAllDeviceNameWithType(itemlist.get(position).getTitle()).size()==1){
							Intent intent=new Intent(AddSelectCategory.this, SmartLinkActivity.class);
							// devicetype carries the item's drawable id, which AddSelectType reads
							// back as an int.
							intent.putExtra("devicetype", itemlist.get(position).getId());
							intent.putExtra("devicename", MyApplication.mService.getAllDeviceNameWithType(itemlist.get(position).getTitle()).get(0));
							if(TARGET_TYPE.AIRPURIFIER.getName().equals(itemlist.get(position).getName())){
								intent.putExtra("configtype", TARGET_TYPE.AIRPURIFIER.getName());

								Log.d("dddd", "   TARGET_TYPE.AIRPURIFIER.getName() "+TARGET_TYPE.AIRPURIFIER.getName());
							}else if(TARGET_TYPE.AIRCONDITIONER.getName().equals(itemlist.get(position).getName())){
								intent.putExtra("configtype", TARGET_TYPE.AIRCONDITIONER.getName());
								Log.d("dddd", "   TARGET_TYPE.AIRCONDITIONER.getName() "+TARGET_TYPE.AIRCONDITIONER.getName());
							}else if(TARGET_TYPE.LIGHT.getName().equals(itemlist.get(position).getName())){
								intent.putExtra("configtype", TARGET_TYPE.LIGHT.getName());
								Log.d("dddd", "   TARGET_TYPE.LIGHT.getName() "+TARGET_TYPE.LIGHT.getName());
							}
							startActivity(intent);
						}else if(MyApplication.mService.getAllDeviceNameWithType(itemlist.get(position).getTitle()).size()>1){
							Intent intent=new Intent(AddSelectCategory.this, AddSelectType.class);
							intent.putExtra("devicetype", itemlist.get(position).getId());
							if(TARGET_TYPE.AIRPURIFIER.getName().equals(itemlist.get(position).getName())){
								intent.putExtra("configtype", TARGET_TYPE.AIRPURIFIER.getName());
								Log.d("dddd", "   TARGET_TYPE.AIRPURIFIER.getName() "+TARGET_TYPE.AIRPURIFIER.getName());
							}else if(TARGET_TYPE.AIRCONDITIONER.getName().equals(itemlist.get(position).getName())){
								intent.putExtra("configtype", TARGET_TYPE.AIRCONDITIONER.getName());
								Log.d("dddd", "   TARGET_TYPE.AIRCONDITIONER.getName() "+TARGET_TYPE.AIRCONDITIONER.getName());
							}else if(TARGET_TYPE.LIGHT.getName().equals(itemlist.get(position).getName())){
								intent.putExtra("configtype", TARGET_TYPE.LIGHT.getName());
								Log.d("dddd", "   TARGET_TYPE.LIGHT.getName() "+TARGET_TYPE.LIGHT.getName());
							}
							// putStringArrayListExtra takes an ArrayList, so the service's list is
							// cast to one. AddSelectType reads it back under the key data.
							intent.putStringArrayListExtra("data", (ArrayList<String>)MyApplication.mService.getAllDeviceNameWithType(itemlist.get(position).getTitle()));
							startActivity(intent);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});
		gridview.setOnItemSelectedListener(new OnItemSelectedListener() { //GRIDVIEW的OnItemSelected的事件
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
				mSF.changeFocusPos(view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the grid itself takes focus ahead of its cells.
				parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS); 
			}

		});  
	}

}
