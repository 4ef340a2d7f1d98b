package com.obbetia.detailpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.AppHost;
import com.obbetia.aidl.Device;
import com.obbetia.aidl.ISmart;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.Light;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The all-devices grid and the device list with rename and refresh, over the service's devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

	private ISmart smart;
	/**
	 * Opened only by the list test; tearDown closes it when it was set.
	 */
	private Light light;

	@Before
	public void setUp() {
		smart = AppHost.bindService();
	}

	@After
	public void tearDown() {
		if (light != null)
			light.close();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Linear search by UID; returns -1 when the UID is absent.
	 */
	private static int position(List<Device> list, String uid) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getDeviceUID().equals(uid))
				return i;
		}
		return -1;
	}

	/**
	 * Builds the cell the adapter would show at that position and clicks with that fresh cell, not
	 * one laid out on screen, so the test can read its texts afterwards.
	 */
	private static View click(AdapterView<?> view, int position) {
		View cell = view.getAdapter().getView(position, null, view);
		view.performItemClick(cell, position, position);
		return cell;
	}

	@Test
	public void gridListsTheDevicesAndOpensTheDetailPage() throws Exception {
		smart.addDevice("D5-GRID-1", "airconditioner", "创维空调");
		DeviceMangerUI page = Robolectric.buildActivity(DeviceMangerUI.class).setup().get();
		AdapterView<?> grid = page.findViewById(R.id.all_gridview);
		List<Device> devices = smart.getDevicesList();
		assertEquals(devices.size(), grid.getAdapter().getCount());

		// The position comes from the service's list, so the grid is assumed to show devices in
		// the same order.
		View cell = click(grid, position(devices, "D5-GRID-1"));
		assertEquals("创维空调", text(cell, R.id.deviceNameItemText));
		// D5-GRID-1 was added but never announced, so its cell shows the offline status text.
		assertEquals("设备离线了", text(cell, R.id.deviceStatus));
		ImageView icon = cell.findViewById(R.id.deviceItemImage);
		assertEquals(R.drawable.type_air_condition, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("D5-GRID-1", started.<Device>getParcelableExtra("device").getDeviceUID());
	}

	@Test
	public void deviceListRenamesAndRefreshDropsTheOfflineOnes() throws Exception {
		light = new Light(new byte[] { 0x05, (byte) 0xDE, 0, 0, 1, 1 }, 0x0501);
		AppHost.announce(light);
		smart.addDevice("D5-LIST-1", "light", "创维智能灯");
		DeviceList page = Robolectric.buildActivity(DeviceList.class).setup().get();
		AdapterView<?> list = page.findViewById(R.id.list_view);
		// Named offline because D5-LIST-1 is never announced, unlike the light.
		int offline = position(smart.getDevicesList(), "D5-LIST-1");

		click(list, offline);
		// The click opens a rename dialog prefilled with the device's current name.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.rename_edit);
		assertEquals("创维智能灯", name.getText().toString());
		name.setText("Desk lamp");
		dialog.findViewById(R.id.rename_save).performClick();
		assertFalse(dialog.isShowing());
		// The new name is stored in the setting preferences under the device UID, and a fresh cell
		// for that position shows it.
		assertEquals("Desk lamp", page.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("D5-LIST-1", ""));
		assertEquals("Desk lamp", text(list.getAdapter().getView(offline, null, list), R.id.devicename_item));

		// After a refresh only online devices remain: the renamed offline one is gone, and the
		// announced light is present.
		page.findViewById(R.id.refrush_button).performClick();
		List<Device> shown = new ArrayList<Device>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add((Device) list.getAdapter().getItem(i));
		assertEquals(-1, position(shown, "D5-LIST-1"));
		assertTrue(position(shown, light.uid()) >= 0);
		for (Device device : shown)
			assertTrue(device.isStatusOnline());
	}
}
