/*
 * Lets the user rename devices. The device list is fetched once from the bound service at creation
 * and shown in a ListView. Each row shows the name stored in the "setting" SharedPreferences under
 * the device UID, or the device's own name when none is stored. Clicking a row opens a dialog that
 * edits and saves that name. The refresh button drops offline devices from the in-memory list. The
 * adapter tracks the selected row so the UP key can move focus from the first row to the refresh
 * button, whose focus toggles the highlight on mLayout.
 */
package com.obbetia.detailpage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.aidl.Device;
import com.obbetia.smarthome_tv.MyApplication;
import com.obbetia.smarthome_tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceList extends Activity implements OnClickListener,OnFocusChangeListener{
	private ListView listview;
	private ListViewAdapter adapter;
	private Button refreshButton;
	private LinearLayout mLayout;
	private RelativeLayout mRelativeLayout;
	/**
	 * Starts as an empty list so the adapter still works when the service is not bound or the
	 * remote call fails; otherwise it is replaced by the service's list.
	 */
	List<Device> list = new ArrayList<Device>();
	private SharedPreferences mPreferences;
	private Editor mEditor;
	private boolean isResume = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.device_list_rename);
		mPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A single Editor is kept for the activity's lifetime and reused by every save in the
		// rename dialog.
		mEditor = mPreferences.edit();
		refreshButton = (Button)findViewById(R.id.refrush_button);
		refreshButton.setOnClickListener(this);
		refreshButton.setOnFocusChangeListener(DeviceList.this);
		mLayout = (LinearLayout)findViewById(R.id.lineralayout);
		mRelativeLayout = (RelativeLayout)findViewById(R.id.relayout);
		listview = (ListView)findViewById(R.id.list_view);
		// The list is queried only when the service is bound. On a RemoteException, list keeps its
		// earlier empty value.
		if (MyApplication.isbindService()) {
			try {
				list = MyApplication.mService.getDevicesList();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		adapter = new ListViewAdapter();
		listview.setAdapter(adapter);
		listview.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View content,
					int position, long id) {
				// Records the highlighted row for getView's selected state and for the UP-key
				// handling in onKeyDown.
				adapter.setSelectItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View clicked,
					final int position, long id) {
				final Dialog dialog = new Dialog(DeviceList.this,R.style.dialog);
				View view = getLayoutInflater().inflate(R.layout.rename_dialog, null);
				dialog.setContentView(view);
				dialog.show();
				Button save = (Button)view.findViewById(R.id.rename_save);
				Button cancel = (Button)view.findViewById(R.id.rename_cancle);
				final EditText mEditText = (EditText)view.findViewById(R.id.rename_edit);
				// Prefills the field with the saved custom name, or with the device name when the
				// saved value is empty. For example, a UID with no entry reads back "", so
				// getDeviceName() is shown.
				mEditText.setText(mPreferences.getString(list.get(position).getDeviceUID(), "").equals("")?list.get(position).getDeviceName():mPreferences.getString(list.get(position).getDeviceUID(), ""));
				save.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String deviceName = mEditText.getText().toString();
						// Names that are empty or only whitespace are ignored and the dialog stays
						// open. Accepted names are stored as typed, without trimming, and commit()
						// writes synchronously before the list is redrawn to re-read the
						// preferences.
						if (deviceName!=null&&!"".equals(deviceName.trim())) {
							mEditor.putString(list.get(position).getDeviceUID(),deviceName);
							mEditor.commit();
							
							dialog.dismiss();
							adapter.notifyDataSetChanged();
						}
						
					}
				});
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		// The empty-state layout is shown only here at creation; refreshing an emptied list does
		// not toggle it.
		if (list==null||list.size()==0) {
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() ==  R.id.refrush_button){
			if (list!=null&& list.size()>0) {
				// 移除离线设备
				Iterator<Device> iterator = list.iterator();
				while (iterator.hasNext()) {
					Device device = iterator.next();
					if (!device.isStatusOnline()) {
						iterator.remove();
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.refrush_button) {
			if (hasFocus) {
				// The highlight is drawn on the surrounding layout rather than on the button, and
				// it is cleared to transparent when focus leaves.
				mLayout.setBackgroundResource(R.drawable.refrush_list_select);
			}else{
				mLayout.setBackgroundResource(android.R.color.transparent);
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	private class ViewHolder{
		public TextView name;
		public ImageView control;
	}
	
	private class ListViewAdapter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		/**
		 * -1 means no row is selected yet; onKeyDown compares this index with 0.
		 */
		public int mCurrentSelectId = -1;
		
		public ListViewAdapter(){
			mInflater = LayoutInflater.from(DeviceList.this);
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void setSelectItem(int index) {
			mCurrentSelectId = index;
			// Redraws every visible row so only the newly selected row's control image shows the
			// selected state.
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// view is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.sys_devicename_listview_item, null);
				viewHolder.name = (TextView)convertView.findViewById(R.id.devicename_item);
				viewHolder.control = (ImageView)convertView.findViewById(R.id.device_control_item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Uses the same name rule as the rename dialog, so a saved name appears here once
			// notifyDataSetChanged runs.
			viewHolder.name.setText(mPreferences.getString(list.get(position).getDeviceUID(), "").equals("")?list.get(position).getDeviceName():mPreferences.getString(list.get(position).getDeviceUID(), ""));
			if (mCurrentSelectId == position) {
				viewHolder.control.setSelected(true);
			} else {
				viewHolder.control.setSelected(false);
			}
			
			
			return convertView;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// When the first row (index 0) is selected, UP sends focus to the refresh button. The
			// event is still passed to super, so default key handling continues in every case.
			refreshButton.setFocusable(true);
			if (adapter.mCurrentSelectId==0) {
				refreshButton.requestFocus();
			}
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
