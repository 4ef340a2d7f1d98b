/*
 * Builds a TV home-screen panel of the user's devices as a TableLayout with three rows: a title, a
 * row holding an add button and a manage button, and a vertical LinearLayout whose contents are
 * rebuilt from a device count. UpdateView stores the given list, calls setDeviceList to lay out
 * slot views for that count, then fills each slot with an icon chosen by device type, an online or
 * offline state image and a text. Each slot and head button uses this view as its focus listener,
 * which asks the hosting HomeActivity to draw a border. Each also gets a ClickEvent that opens a
 * screen chosen by the clicked view's id. Device-slot clicks read devicesInfo by position, so the
 * list and the drawn slots must come from the same UpdateView call.
 */
package com.obbetia.modules;

import MyViews.DeviceCoocaaView;
import MyViews.DeviceFirstView;
import MyViews.DeviceHeadView;
import MyViews.DeviceMoreView;
import MyViews.DeviceSecendView;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obbetia.data.DeviceData;
import com.obbetia.data.MyWidgetsID;
import com.obbetia.detailpage.AddSelectCategory;
import com.obbetia.detailpage.DetailActivity;
import com.obbetia.detailpage.DeviceList;
import com.obbetia.detailpage.DeviceMangerUI;
import com.obbetia.device.TARGET_TYPE;
import com.obbetia.smarthome_tv.HomeActivity;
import com.obbetia.smarthome_tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting Context must be a HomeActivity, because onFocusChange casts it to one on every focus
 * change.
 */
public class ModuleDevices extends TableLayout implements View.OnFocusChangeListener {
	/**
	 * Set only by the two-argument constructor; used to create every row and slot view, to start
	 * activities from clicks and to reach HomeActivity for the focus border.
	 */
	private Context context;
	/**
	 * Holds the device slots; setDeviceList empties and refills it, while the title and head rows
	 * above it are built once in the constructor.
	 */
	private LinearLayout ll;
	/**
	 * Static, so it is shared by every instance of this panel. setDeviceList sets it to the device
	 * count for 0 to 5 and to 6 for any larger count. ClickEvent reads it to decide whether the
	 * fifth slot opens a device or the device manager screen.
	 */
	private static int DEVICENUM = 0;
	/**
	 * Used only to turn a pixel dimension back into a size that setTextSize scales up again by
	 * density.
	 */
	private DisplayMetrics metrics;
	private Resources res;
	/**
	 * Head-row button that opens the add-device category screen.
	 */
	private DeviceHeadView btn_add;
	/**
	 * Head-row button that opens the device list screen.
	 */
	private DeviceHeadView btn_manager;
	private View view;
	/**
	 * Slot ids map to indexes in this list: 1281 is index 0, up to 1285 at index 4. UpdateView
	 * refills it before rebuilding the slots, so clicks read the same data that was drawn.
	 */
	List<DeviceData> devicesInfo = new ArrayList<DeviceData>();
	/**
	 * Only calls super, so context, res and ll stay null and no rows are built; all layout work
	 * happens in the AttributeSet constructor, which is the one XML inflation calls.
	 */
	public ModuleDevices(Context context) {
		super(context);
	}
	/**
	 * Rows are appended in call order: the title row, then HeadRowView's button row, then the row
	 * holding ll, and only then the empty-state slot is placed in ll.
	 */
	public ModuleDevices(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		// Stretching all columns makes the add and manage buttons share the row width, and gives
		// ll the combined width of both columns.
		this.setStretchAllColumns(true);
		metrics = new DisplayMetrics();
		metrics = context.getResources().getDisplayMetrics();
		res = this.getResources();
		TableRow tabview = new TableRow(context);
		TextView tv = new TextView(context);
		// getDimension gives pixels and setTextSize(float) takes scaled units. For example, a
		// dimension of 72 px on a density-2.0 screen gives 36, which at a font scale of 1 draws at
		// 72 px again.
		tv.setTextSize(res.getDimension(R.dimen.DIMEN_36PX)/metrics.density);
		tv.setTextColor(res.getColor(R.color.text_FFFFFFFF));
		tv.setText(res.getString(R.string.home_device));
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// The bottom margin spaces the title from the button row below it.
		params.setMargins(0, 0, 0, (int) res.getDimension(R.dimen.DIMEN_14PX));
		tv.setLayoutParams(params);
		tabview.addView(tv);
		this.addView(tabview);
		// Must run between the title row and the ll row, since addView appends rows in order and
		// the button row has to sit between them.
		HeadRowView(context);
		TableRow tabview1 = new TableRow(context);
		ll = new LinearLayout(context);
		TableRow.LayoutParams param = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// Placing ll in column 0 with a span of 2 lets the slot area cover both button columns of
		// the row above.
		param.column = 0;
		param.span = 2;
		ll.setLayoutParams(param);
		ll.setOrientation(LinearLayout.VERTICAL);
		tabview1.addView(ll);
		this.addView(tabview1);
		// Starts with no devices, which shows only entry 1288 until UpdateView runs.
		setDeviceList(context,0);
	}
	/**
	 * Builds one table row with the add and manage buttons side by side. Each button is created
	 * with its own id so that onFocusChange and ClickEvent can tell them apart.
	 */
	private void HeadRowView(Context context) {
		TableRow tabview = new TableRow(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		params.span=1;
		btn_add = new DeviceHeadView(context,
				MyWidgetsID.ModuleDevices.ID_AddDevice);
		btn_add.setLayoutParams(params);
		btn_add.setHeadText(res.getString(R.string.device_add));
		btn_add.setHeadImageView(R.drawable.device_add);
		btn_manager = new DeviceHeadView(context,
				MyWidgetsID.ModuleDevices.ID_MgrDevice);
		btn_manager.setLayoutParams(params);
		btn_manager.setHeadText(res.getString(R.string.device_manager));
		btn_manager.setHeadImageView(R.drawable.device_manager);
		TableRow.LayoutParams param=(TableRow.LayoutParams) btn_manager.getLayoutParams();
		param.setMargins((int) res.getDimension(R.dimen.DIMEN_3PX), 0, 0,
				0);
		tabview.addView(btn_add);
		tabview.addView(btn_manager);
		this.addView(tabview);
		// ClickEvent has no fields, so each new instance behaves the same and dispatches only on
		// the clicked view's id.
		btn_add.setOnClickListener(new ClickEvent());
		btn_add.setOnFocusChangeListener(this);
		btn_manager.setOnClickListener(new ClickEvent());
		btn_manager.setOnFocusChangeListener(this);
	}

	/**
	 * Adds one full-width slot to ll, used when the count is 0 (empty-state entry) or 1 (a single
	 * DeviceFirstView). The view is always appended to ll, and it gets the same click and focus
	 * listeners as every other slot.
	 */
	private void BroadRowViewOneDevice(Context context, ViewGroup view, int id) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout device = null;
		// Only ID_Device1 and ID_NoDevice produce a view; any other id leaves device null and
		// nothing is added.
		switch (id) {
		case MyWidgetsID.ModuleDevices.ID_Device1:
			DeviceFirstView device1 = new DeviceFirstView(context,MyWidgetsID.ModuleDevices.ID_Device1);
			param.setMargins(0, (int) res.getDimension(R.dimen.DIMEN_10PX), 0, 0);
			device1.setLayoutParams(param);
			device=device1;
			break;
		case MyWidgetsID.ModuleDevices.ID_NoDevice:
			DeviceCoocaaView device6 = new DeviceCoocaaView(context,MyWidgetsID.ModuleDevices.ID_NoDevice);
			param.setMargins(0, (int) res.getDimension(R.dimen.DIMEN_10PX), 0, 0);
			device6.setLayoutParams(param);
			device=device6;
			break;
		default:
			break;
		}
		if (device != null) {
			ll.addView(device);
			device.setOnClickListener(new ClickEvent());
			device.setOnFocusChangeListener(this);
		}
	}

	/**
	 * Adds a tall DeviceSecendView slot to ll with the given id and a top gap, wires its listeners
	 * and returns it. setDeviceList uses it for slots 1 and 2 when there are two or more devices;
	 * later cases may shrink these slots.
	 */
	private DeviceSecendView BroadRowViewTwoDevice(Context context,
			ViewGroup view, int id) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(R.dimen.DIMEN_210PX));
		DeviceSecendView device = new DeviceSecendView(context, id);
		param.setMargins(0, (int) res.getDimension(R.dimen.DIMEN_10PX), 0, 0);
		device.setLayoutParams(param);
		if (device != null) {
			ll.addView(device);
			device.setOnClickListener(new ClickEvent());
			device.setOnFocusChangeListener(this);
		}
		return device;
	}

	/**
	 * Adds a short DeviceMoreView slot to ll at the smaller fixed height, used for slots 3 to 5.
	 * Its id lets UpdateView find it later and fill it.
	 */
	private DeviceMoreView StandardRowView(Context context, ViewGroup view, int id) {
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int)this.getResources().getDimension(R.dimen.DIMEN_100PX));
		DeviceMoreView device = new DeviceMoreView(context, id);
		param.setMargins(0, (int) res.getDimension(R.dimen.DIMEN_10PX), 0, 0);
		device.setLayoutParams(param);
		if (device != null) {
			ll.addView(device);
			device.setOnClickListener(new ClickEvent());
			device.setOnFocusChangeListener(this);
		}
		return device;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case MyWidgetsID.ModuleDevices.ID_Device1:
			Log.d("ddddd",">>>4444 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_Device1));
			break;
		case MyWidgetsID.ModuleDevices.ID_Device2:
			Log.d("ddddd",">>>5555 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_Device2));
			break;
		case MyWidgetsID.ModuleDevices.ID_Device3:
			Log.d("ddddd",">>> 666 6 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_Device3));
			break;
		case MyWidgetsID.ModuleDevices.ID_Device4:
			Log.d("ddddd",">>>7777 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_Device4));
			break;
		case MyWidgetsID.ModuleDevices.ID_Device5:
			Log.d("ddddd",">>> 88888 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_Device5));
			break;
		case MyWidgetsID.ModuleDevices.ID_AddDevice:
			Log.d("ddddd",">>>1111 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_AddDevice));
			break;
		case MyWidgetsID.ModuleDevices.ID_MgrDevice:
			Log.d("ddddd",">>> 22222MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_MgrDevice));
			break;
		case MyWidgetsID.ModuleDevices.ID_NoDevice:
			Log.d("ddddd",">>>3333 MyWidgetsID.ModuleDevices.ID_Device1 onFocusChange");
			((HomeActivity)context).setBorderView(this.context,this.findViewById(MyWidgetsID.ModuleDevices.ID_NoDevice));
			break;
		}
	}
	/**
	 * Maps a clicked view's id to a screen. Slots 1 to 4 open DetailActivity with the matching
	 * devicesInfo entry's device stored under the key "device". The fifth slot does the same, or
	 * opens DeviceMangerUI. The head buttons and the empty-state entry open their own screens.
	 */
	class ClickEvent implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,DetailActivity.class);  
			Bundle bundle=new Bundle();  
			switch (v.getId()) {
			case MyWidgetsID.ModuleDevices.ID_Device1:
				// Index 0 exists here because slot ID_Device1 is only built after UpdateView
				// copied a list with at least one entry.
				bundle.putParcelable("device", devicesInfo.get(0).getDevice());  
				intent.putExtras(bundle);  
				context.startActivity(intent);  
				break;
			case MyWidgetsID.ModuleDevices.ID_Device2:
				bundle.putParcelable("device", devicesInfo.get(1).getDevice());
				intent.putExtras(bundle);  
				context.startActivity(intent);  
				break;
			case MyWidgetsID.ModuleDevices.ID_Device3:
				bundle.putParcelable("device", devicesInfo.get(2).getDevice());
				intent.putExtras(bundle);  
				context.startActivity(intent);  
				break;
			case MyWidgetsID.ModuleDevices.ID_Device4:
				bundle.putParcelable("device", devicesInfo.get(3).getDevice());
				intent.putExtras(bundle);  
				context.startActivity(intent);  
				break;
			case MyWidgetsID.ModuleDevices.ID_Device5:
				// DEVICENUM is above 5 only after setDeviceList took its default branch, where the
				// fifth slot shows the all-devices label instead of a device. For example, 7
				// devices give DEVICENUM 6, so this click opens the manager screen; with exactly
				// 5, index 4 is opened as a device.
				if(DEVICENUM>5){//去设备列表
					Intent startui=new Intent(context,DeviceMangerUI.class);
					context.startActivity(startui);
				}else{
					bundle.putParcelable("device", devicesInfo.get(4).getDevice());
					intent.putExtras(bundle);  
					context.startActivity(intent);
				}
				break;
			case MyWidgetsID.ModuleDevices.ID_NoDevice:
				// Uses an implicit action intent, so startActivity throws
				// ActivityNotFoundException if no installed activity handles that action.
				Intent mIntent=new Intent("com.smarthome.devicemarket");
				context.startActivity(mIntent);
				break;
			case MyWidgetsID.ModuleDevices.ID_AddDevice: //添加设备
				Intent addIntent=new Intent(context,AddSelectCategory.class);
				context.startActivity(addIntent);
				break;
			case MyWidgetsID.ModuleDevices.ID_MgrDevice://管理设备
				Intent addIntent1=new Intent(context,DeviceList.class);
				context.startActivity(addIntent1);
				break;
			}
		}
	}
	/**
	 * Rebuilds ll for a device count. Counts 3 to 5 reuse the layout for one device fewer by
	 * calling themselves, then adjust it. For 5 the calls run 5 to 4 to 3 to 2. Case 2 builds two
	 * tall slots, case 3 adds short slot 3, case 4 shortens slot 2 and adds slot 4, and case 5
	 * shortens slot 1 and adds slot 5, leaving five short slots.
	 */
	private void setDeviceList(Context context,int number){
		// Every call starts from an empty ll, including the nested ones. Each case therefore has
		// to do its own additions after its recursive call returns, or they would be wiped.
		ll.removeAllViews();
		switch(number){
		case 0:
			// Zero devices shows only the empty-state entry, which opens the device-market action
			// when clicked.
			BroadRowViewOneDevice(context, ll, MyWidgetsID.ModuleDevices.ID_NoDevice);
			DEVICENUM=0;
			break;
		case 1:
			this.removeView(ll);
			BroadRowViewOneDevice(context, ll, MyWidgetsID.ModuleDevices.ID_Device1);
			DEVICENUM=1;
			break;
		case 2:
			ll.removeAllViews();
			// Two devices get the taller slot height, so the two rows fill the area a single large
			// slot would.
			BroadRowViewTwoDevice(context, ll, MyWidgetsID.ModuleDevices.ID_Device1);
			TableRow tabview=new TableRow(context);
			BroadRowViewTwoDevice(context, tabview, MyWidgetsID.ModuleDevices.ID_Device2);
			DEVICENUM=2;
			break;
		case 3:
			setDeviceList(context,2);
			TableRow tabview2=new TableRow(context);
			StandardRowView(context, tabview2, MyWidgetsID.ModuleDevices.ID_Device3);
			DEVICENUM=3;
			break;
		case 4:
			setDeviceList(context,3);
			// findViewById searches all descendants of this table, including ll, so it finds slot
			// 2 that case 2 built during the nested call.
			DeviceSecendView dsv=(DeviceSecendView)this.findViewById(MyWidgetsID.ModuleDevices.ID_Device2);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) dsv.getLayoutParams();
			// Slot 2 drops to the short row height so that four slots fit. The new height is
			// passed back through the slot's own setViewLayoutParams.
			param.height=(int)this.getResources().getDimension(R.dimen.DIMEN_100PX);
			dsv.setViewLayoutParams(param);
			TableRow tabview3=new TableRow(context);
			StandardRowView(context, tabview3, MyWidgetsID.ModuleDevices.ID_Device4);
			DEVICENUM=4;
			break;
		case 5:
			setDeviceList(context,4);
			// With five slots, slot 1 is shortened as well, so all five rows have the same short
			// height.
			DeviceSecendView dsv1=(DeviceSecendView)this.findViewById(MyWidgetsID.ModuleDevices.ID_Device1);
			LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) dsv1.getLayoutParams();
			param1.height=(int)this.getResources().getDimension(R.dimen.DIMEN_100PX);
			dsv1.setViewLayoutParams(param1);
			TableRow tabview4=new TableRow(context);
			StandardRowView(context, tabview4, MyWidgetsID.ModuleDevices.ID_Device5);
			DEVICENUM=5;
			break;
		// Any count above five builds the same five slots as case 5. DEVICENUM 6 tells ClickEvent
		// and UpdateView that the fifth slot is a link to the full list, not a device.
		default://当数量>5，走更多页面
			setDeviceList(context,4);
			DeviceSecendView dsv2=(DeviceSecendView)this.findViewById(MyWidgetsID.ModuleDevices.ID_Device1);
			LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) dsv2.getLayoutParams();
			param2.height=(int)this.getResources().getDimension(R.dimen.DIMEN_100PX);
			dsv2.setViewLayoutParams(param2);
			TableRow tabview5=new TableRow(context);
			StandardRowView(context, tabview5, MyWidgetsID.ModuleDevices.ID_Device5);
			DEVICENUM=6;
			break;
		}
	}

	/**
	 * The list size picks both the slot layout in setDeviceList and the branch below that fills
	 * it. The casts must match the view types built there: DeviceFirstView for one device,
	 * DeviceSecendView for slots 1 and 2, and DeviceMoreView for slots 3 to 5. An empty list
	 * matches no case, so only the empty-state entry is shown.
	 */
	public void UpdateView(List<DeviceData> devicesInfo) {
		this.devicesInfo.clear();
		this.devicesInfo.addAll(devicesInfo);
		int size = devicesInfo.size();
		setDeviceList(context, size);
		// Walks slot ids with count++, so the code needs the slot ids to be consecutive integers;
		// for example, the second pass of a loop reads ID_Device1 + 1 as slot 2.
		int count = MyWidgetsID.ModuleDevices.ID_Device1;
		switch (size) {
		case 1:
			((DeviceFirstView) findViewById(MyWidgetsID.ModuleDevices.ID_Device1))
					.setLeftText(devicesInfo.get(0).getLeftText());
			((DeviceFirstView) findViewById(MyWidgetsID.ModuleDevices.ID_Device1))
					.setRightText(devicesInfo.get(0).getRightText());
			// The icon comes from comparing the device type to four type names. A type that
			// matches none of them leaves the slot's image as the view created it.
			if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
					devicesInfo.get(0).getDevice().getDeviceType())) {
				((DeviceFirstView) findViewById(MyWidgetsID.ModuleDevices.ID_Device1))
						.setFirstImageView(getResources().getDrawable(
								R.drawable.type_condition_small_icon));
			} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
					devicesInfo.get(0).getDevice().getDeviceType())) {
				((DeviceFirstView) findViewById(MyWidgetsID.ModuleDevices.ID_Device1))
						.setFirstImageView(getResources().getDrawable(
								R.drawable.type_clean_small_icon));
			} else if (TARGET_TYPE.LIGHT.getName().equals(
					devicesInfo.get(0).getDevice().getDeviceType())) {
				((DeviceFirstView) findViewById(MyWidgetsID.ModuleDevices.ID_Device1))
						.setFirstImageView(getResources().getDrawable(
								R.drawable.type_light_small_icon));
			} else if (TARGET_TYPE.CAMERA.getName().equals(
					devicesInfo.get(0).getDevice().getDeviceType())) {
				((DeviceFirstView) findViewById(MyWidgetsID.ModuleDevices.ID_Device1))
						.setFirstImageView(getResources().getDrawable(
								R.drawable.type_camera_small_icon));
			}
			break;
		// Both devices go into the tall DeviceSecendView slots. isState picks the online or
		// offline image, and getRightText fills the label.
		case 2:
			count = MyWidgetsID.ModuleDevices.ID_Device1;
			for (int i = 0; i < size; i++) {
				if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_condition_small_icon);
				} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_clean_small_icon);
				} else if (TARGET_TYPE.LIGHT.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_light_small_icon);
				} else if (TARGET_TYPE.CAMERA.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_camera_small_icon);
				}
				((DeviceSecendView) findViewById(count)).setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line : R.drawable.icon_off_line);
				((DeviceSecendView) findViewById(count)).setRightText(devicesInfo.get(i).getRightText());
				count++;
			}
			break;

		case 3:
			count = MyWidgetsID.ModuleDevices.ID_Device1;
			// size - 1 is 2 here, so this loop fills slots 1 and 2. The last device, at index 2,
			// then goes into the short DeviceMoreView at slot 3.
			for (int i = 0; i < size - 1; i++) {
				if (TARGET_TYPE.AIRCONDITIONER.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_condition_small_icon);
				} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_clean_small_icon);
				} else if (TARGET_TYPE.LIGHT.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_light_small_icon);
				} else if (TARGET_TYPE.CAMERA.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_camera_small_icon);
				}
				((DeviceSecendView) findViewById(count)).setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line : R.drawable.icon_off_line);
				((DeviceSecendView) findViewById(count)).setRightText(devicesInfo.get(i).getRightText());
				count++;
			}
			if (TARGET_TYPE.AIRCONDITIONER.getName().equals(devicesInfo.get(size - 1).getDevice().getDeviceType())) {
				((DeviceMoreView) findViewById(MyWidgetsID.ModuleDevices.ID_Device3)).setLeftImage(R.drawable.type_condition_small_icon);
			} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(devicesInfo.get(size - 1).getDevice().getDeviceType())) {
				((DeviceMoreView) findViewById(MyWidgetsID.ModuleDevices.ID_Device3)).setLeftImage(R.drawable.type_clean_small_icon);
			} else if (TARGET_TYPE.LIGHT.getName().equals(devicesInfo.get(size - 1).getDevice().getDeviceType())) {
				((DeviceMoreView) findViewById(MyWidgetsID.ModuleDevices.ID_Device3)).setLeftImage(R.drawable.type_light_small_icon);
			} else if (TARGET_TYPE.CAMERA.getName().equals(devicesInfo.get(size - 1).getDevice().getDeviceType())) {
				((DeviceMoreView) findViewById(MyWidgetsID.ModuleDevices.ID_Device3)).setLeftImage(R.drawable.type_camera_small_icon);
			}
			((DeviceMoreView) findViewById(MyWidgetsID.ModuleDevices.ID_Device3)).setStateImage(devicesInfo.get(size - 1).isState() ? R.drawable.icon_on_line : R.drawable.icon_off_line);
			((DeviceMoreView) findViewById(MyWidgetsID.ModuleDevices.ID_Device3)).setRightText(devicesInfo.get(size - 1).getRightText());
			break;

		case 4:
			count = MyWidgetsID.ModuleDevices.ID_Device1;
			// Slots 1 and 2 are always DeviceSecendView, even after being shortened, so the first
			// two devices use that type's setters.
			for (int i = 0; i < 2; i++) { // two doubel
				if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_condition_small_icon);
				} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_clean_small_icon);
				} else if (TARGET_TYPE.LIGHT.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_light_small_icon);
				} else if (TARGET_TYPE.CAMERA.getName().equals(devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count)).setLeftImage(R.drawable.type_camera_small_icon);
				}
				((DeviceSecendView) findViewById(count)).setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line : R.drawable.icon_off_line);
				((DeviceSecendView) findViewById(count)).setRightText(devicesInfo.get(i).getRightText());
				count++;
			}
			// The id restarts at slot 3 because the remaining slots are DeviceMoreView. With 4
			// devices, indexes 2 and 3 fill slots 3 and 4.
			count = MyWidgetsID.ModuleDevices.ID_Device3;
			for (int i = 2; i < size; i++) {
				if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_condition_small_icon);
				} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_clean_small_icon);
				} else if (TARGET_TYPE.LIGHT.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_light_small_icon);
				} else if (TARGET_TYPE.CAMERA.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_camera_small_icon);
				}
				((DeviceMoreView) findViewById(count))
						.setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line
								: R.drawable.icon_off_line);
				((DeviceMoreView) findViewById(count))
						.setRightText(devicesInfo.get(i).getRightText());
				count++;
			}
			break;

		case 5:
			count = MyWidgetsID.ModuleDevices.ID_Device1;
			for (int i = 0; i < 2; i++) {
				if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count))
							.setLeftImage(R.drawable.type_condition_small_icon);
				} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count))
							.setLeftImage(R.drawable.type_clean_small_icon);
				} else if (TARGET_TYPE.LIGHT.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count))
							.setLeftImage(R.drawable.type_light_small_icon);
				} else if (TARGET_TYPE.CAMERA.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceSecendView) findViewById(count))
							.setLeftImage(R.drawable.type_camera_small_icon);
				}
				((DeviceSecendView) findViewById(count))
						.setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line
								: R.drawable.icon_off_line);
				((DeviceSecendView) findViewById(count))
						.setRightText(devicesInfo.get(i).getRightText());
				count++;
			}
			// With 5 devices, indexes 2, 3 and 4 fill slots 3, 4 and 5.
			count = MyWidgetsID.ModuleDevices.ID_Device3;// three 小
			for (int i = 2; i < size; i++) {
				if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_condition_small_icon);
				} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_clean_small_icon);
				} else if (TARGET_TYPE.LIGHT.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_light_small_icon);
				} else if (TARGET_TYPE.CAMERA.getName().equals(
						devicesInfo.get(i).getDevice().getDeviceType())) {
					((DeviceMoreView) findViewById(count))
							.setLeftImage(R.drawable.type_camera_small_icon);
				}
				((DeviceMoreView) findViewById(count))
						.setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line
								: R.drawable.icon_off_line);
				((DeviceMoreView) findViewById(count))
						.setRightText(devicesInfo.get(i).getRightText());
				count++;
			}
			break;
		default:
			// Only the first four entries are drawn as devices. For example, with 8 devices,
			// indexes 0 and 1 fill slots 1 and 2, indexes 2 and 3 fill slots 3 and 4, and the rest
			// appear only through the fifth slot's link.
			if (size > 5) {
				count = MyWidgetsID.ModuleDevices.ID_Device1;
				for (int i = 0; i < 2; i++) {
					Log.d("ddddd ","   TARGET_TYPE.CAMERA.getName() "+TARGET_TYPE.CAMERA.getName()+"  devicesInfo.get(i) " + String.valueOf(devicesInfo.get(i)));
					if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
							devicesInfo.get(i).getDevice().getDeviceType())) {
						((DeviceSecendView) findViewById(count))
								.setLeftImage(R.drawable.type_condition_small_icon);
					} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
							devicesInfo.get(i).getDevice().getDeviceType())) {
						((DeviceSecendView) findViewById(count))
								.setLeftImage(R.drawable.type_clean_small_icon);
					} else if (TARGET_TYPE.LIGHT.getName().equals(
							devicesInfo.get(i).getDevice().getDeviceType())) {
						((DeviceSecendView) findViewById(count))
								.setLeftImage(R.drawable.type_light_small_icon);
					} else if (TARGET_TYPE.CAMERA.getName().equals(
							devicesInfo.get(i).getDevice().getDeviceType())) {
						((DeviceSecendView) findViewById(count))
								.setLeftImage(R.drawable.type_camera_small_icon);
					}
					((DeviceSecendView) findViewById(count))
							.setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line
									: R.drawable.icon_off_line);
					((DeviceSecendView) findViewById(count))
							.setRightText(devicesInfo.get(i).getRightText());
					count++;
				}
				count = MyWidgetsID.ModuleDevices.ID_Device3;// three 小
				for (int i = 2; i < 5; i++) {
					// The fifth slot hides its type icon and state image and shows the all-devices
					// text instead. This matches ClickEvent, which sends this slot to
					// DeviceMangerUI because DEVICENUM is 6.
					if (i == 4) {
						((DeviceMoreView) findViewById(count)).setLeftGone(true);
						((DeviceMoreView) findViewById(count))
								.setStateGone(true);
						((DeviceMoreView) findViewById(count))
								.setRightText(getResources().getString(
										R.string.all_devicelist));
					} else {
						if (TARGET_TYPE.AIRCONDITIONER.getName().equals(
								devicesInfo.get(i).getDevice().getDeviceType())) {
							((DeviceMoreView) findViewById(count))
									.setLeftImage(R.drawable.type_condition_small_icon);
						} else if (TARGET_TYPE.AIRPURIFIER.getName().equals(
								devicesInfo.get(i).getDevice().getDeviceType())) {
							((DeviceMoreView) findViewById(count))
									.setLeftImage(R.drawable.type_clean_small_icon);
						} else if (TARGET_TYPE.LIGHT.getName().equals(
								devicesInfo.get(i).getDevice().getDeviceType())) {
							((DeviceMoreView) findViewById(count))
									.setLeftImage(R.drawable.type_light_small_icon);
						} else if (TARGET_TYPE.CAMERA.getName().equals(
								devicesInfo.get(i).getDevice().getDeviceType())) {
							((DeviceMoreView) findViewById(count))
									.setLeftImage(R.drawable.type_camera_small_icon);
						}
						((DeviceMoreView) findViewById(count))
								.setStateImage(devicesInfo.get(i).isState() ? R.drawable.icon_on_line
										: R.drawable.icon_off_line);
						((DeviceMoreView) findViewById(count))
								.setRightText(devicesInfo.get(i).getRightText());
					}
					count++;
				}
			}
			break;
		}
	}
	
	
}
