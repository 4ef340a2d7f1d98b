/*
 * Lets the user pick one device name from the list that AddSelectCategory passes in, then starts
 * SmartLinkActivity for it. initdata reads the data, devicetype and configtype extras and builds
 * one grid item per name, with an icon chosen by configtype. setGridView wires up the grid, the
 * focus frame and the listeners. configtype is kept in a field because the click handler forwards
 * it along with the chosen name.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

public class AddSelectType  extends Activity{
	GridView gridview;
	SHFocusFrame mSF;
	private DeviceMangerViewAdapter adapter;
	private String configtype;
	private List<Item> itemlist = new ArrayList<Item>();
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
		setContentView(R.layout.add_device_select_gridview);
		gridview = (GridView)findViewById(R.id.brand_gridview);
		mSF = new SHFocusFrame(this,80,(int)getResources().getDimension(R.dimen.DIMEN_24PX),
				(int)getResources().getDimension(R.dimen.DIMEN_24PX),
				-(int)getResources().getDimension(R.dimen.DIMEN_48PX),
				-(int)getResources().getDimension(R.dimen.DIMEN_48PX));
		mSF.setImgResource(R.drawable.focus1);
		FrameLayout temp=(FrameLayout)findViewById(R.id.float_ui);
		temp.addView(mSF);
		// Items are built only when the service is bound; otherwise the grid gets no adapter.
		if(MyApplication.isbindService()){
			initdata(getIntent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	private void initdata(Intent intent) {
		itemlist.clear();
		// Expects the starting intent to carry the data list, which AddSelectCategory's
		// several-devices path supplies.
		List<String> list=intent.getStringArrayListExtra("data");
		// Defaults to 0 when the extra is absent; otherwise it holds the drawable id sent by
		// AddSelectCategory.
		int devicetype=intent.getIntExtra("devicetype", 0);
		configtype=intent.getStringExtra("configtype");
		SHLog.d(" AddSelectType     devicetype-----  "+devicetype+"  configtype "+configtype);
	   	for(int i=0;i<list.size();i++){
 			Item it = new Item();
 			it.setTitle(list.get(i));
 			// Every item gets the same icon because configtype is fixed for the whole screen.
 			// devicetype 6 is checked only when configtype matches none of the four names, and
 			// otherwise the item keeps only its title.
 			if(TARGET_TYPE.AIRCONDITIONER.getName().equals(configtype)){
 				it.setId(R.drawable.type_air_condition);
 			}else if(TARGET_TYPE.AIRPURIFIER.getName().equals(configtype)){
 				it.setId(R.drawable.type_air_cleaner);
 			}else if(TARGET_TYPE.CAMERA.getName().equals(configtype)){
 				it.setId(R.drawable.type_camera);
 			}else if(TARGET_TYPE.LIGHT.getName().equals(configtype)){
 				it.setId(R.drawable.type_light);
 			}else if(devicetype==6){
 				it.setId(R.drawable.type_switch);
 			}
		   	itemlist.add(it);
	    }
	   setGridView();
	}
	private void setGridView()
	{
		adapter=new DeviceMangerViewAdapter(this,itemlist);
		gridview.setAdapter(adapter);//设置GRIDVIEW的ADAPTER
		// Runs after layout, so the first cell exists before it is focused and the frame is placed
		// on it.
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
				Intent intent=new Intent(AddSelectType.this, SmartLinkActivity.class);
				// The tapped title is used as the device name. devicetype is not forwarded to
				// SmartLinkActivity.
				intent.putExtra("devicename", itemlist.get(position).getTitle());
				intent.putExtra("configtype", configtype);
				startActivity(intent);
			}
		});
		gridview.setOnItemSelectedListener(new OnItemSelectedListener() {	//GRIDVIEW的OnItemSelected的事件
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
