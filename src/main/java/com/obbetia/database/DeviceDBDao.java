/*
 * Stores device records in the _device table of the SQLite database that DeviceDBHelper opens, and
 * turns rows back into Device objects. Each method gets the database from the shared helper and
 * builds ContentValues or a column projection. It then converts the SQLite result into a boolean,
 * a Device or a list of them. The Device overloads of insert and update flatten the object into
 * the column-level methods and pass null for the extra field. Status flags are written as 1 or 0,
 * and any nonzero value is read back as true.
 */
package com.obbetia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.aidl.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite implementation of DeviceDBDaoInterface. The schema does not make _devUID unique, so the
 * same UID can occur in several rows. Reads return the first match, while update and delete act on
 * every matching row.
 */
public class DeviceDBDao implements DeviceDBDaoInterface{
	private DeviceDBHelper helper;
	/**
	 * Created lazily by getInstance. Later calls return this same object whatever Context they
	 * pass, so its helper keeps the first Context it was given.
	 */
	private static DeviceDBDao instance = null;
	public DeviceDBDao(Context context){
		this.helper = new DeviceDBHelper(context);
	}
	public static DeviceDBDao getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceDBDao(context);
		}
		return instance;
	}
	/**
	 * Holds this object's monitor, so concurrent inserts through the same instance run one at a
	 * time. The arguments put type before name, and the Device overload and the interface follow
	 * that order.
	 */
	@Override
	public synchronized boolean insertToDevice(String devUID, String devType, String devName,
			int devProtocol, String devIP, int devPort, int statusOnline,
			int statusEnable, String other) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_devUID", devUID);
		cv.put("_devName", devName);
		cv.put("_devType", devType);
		cv.put("_devProtocol", devProtocol);
		cv.put("_devIP", devIP);
		cv.put("_devPort", devPort);
		cv.put("_statusOnline", statusOnline);
		cv.put("_statusEnable", statusEnable);
		cv.put("_other", other);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. Because _devId
		// autoincrements from 1, a positive id means the row was written.
		long resultId = db.insert("_device", null, cv);
		return resultId > 0;
	}

	@Override
	public boolean insertToDevice(Device device) {
		// The booleans become 1 or 0 and other is passed as null, so the inserted row has no
		// _other value.
		return this.insertToDevice(
					device.getDeviceUID(), 
					device.getDeviceType(),
					device.getDeviceName(),
					device.getDeviceProtocol(),
					device.getDeviceIP(), 
					device.getDevicePort(), 
					device.isStatusOnline()?1:0, 
					device.isStatusEnable()?1:0,
					null);
	}

	@Override
	public List<Device> getDeviceList() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The getString/getInt indices below follow this array's order. Adding or reordering a
		// column here means shifting every index that follows it.
		String[] columns = {"_devUID","_devName","_devType","_devProtocol","_devIP","_devPort","_statusOnline","_statusEnable"};
		Cursor cursor = db.query("_device", columns, null, null, null, null, null);
		List<Device> list = new ArrayList<Device>();
		// An empty table gives an empty list, never null.
		while(cursor.moveToNext()){
			String devUID = cursor.getString(0);
			String devName = cursor.getString(1);
			String devType = cursor.getString(2);
			int devProtocol = cursor.getInt(3);
			String devIP = cursor.getString(4);
			int devPort = cursor.getInt(5);
			int statusOnline = cursor.getInt(6);
			int statusEnable = cursor.getInt(7);
			
			Device device = new Device();
			device.setDeviceUID(devUID);
			device.setDeviceName(devName);
			device.setDeviceType(devType);
			device.setDeviceProtocol(devProtocol);
			device.setDeviceIP(devIP);
			device.setDevicePort(devPort);
			device.setStatusOnline(statusOnline!=0);
			device.setStatusEnable(statusEnable!=0);
			list.add(device);
		}
		cursor.close();
		return list;
	}

	@Override
	public Device getDeviceWithUID(String devUID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// _devUID is left out because the caller's argument already holds it. Indices therefore
		// start at _devName = 0, one lower than in getDeviceList.
		String[] columns = {"_devName","_devType","_devProtocol","_devIP","_devPort","_statusOnline","_statusEnable"};
		String selection = "_devUID=?";
		String[] selectionArgs = {devUID};
		Cursor cursor = db.query("_device", columns, selection, selectionArgs, null, null, null);
		// Stays null when no row carries this UID, and isDeviceExistWithUID relies on that.
		Device device = null;
		if(cursor.moveToNext()){

			String devName = cursor.getString(0);
			String devType = cursor.getString(1);
			int devProtocol = cursor.getInt(2);
			String devIP = cursor.getString(3);
			int devPort = cursor.getInt(4);
			int statusOnline = cursor.getInt(5);
			int statusEnable = cursor.getInt(6);
			
			device = new Device();
			device.setDeviceUID(devUID);
			device.setDeviceName(devName);
			device.setDeviceType(devType);
			device.setDeviceProtocol(devProtocol);
			device.setDeviceIP(devIP);
			device.setDevicePort(devPort);
			device.setStatusOnline(statusOnline!=0);
			device.setStatusEnable(statusEnable!=0);
		}
		cursor.close();
		return device;
	}

	@Override
	public boolean updateDeviceWithUID(String devUID, String devType, String devName,
			int devProtocol, String devIP, int devPort, int statusOnline,
			int statusEnable, String other) {
		// Only name, type, protocol, IP, port, enable state and other are written. The
		// statusOnline argument leaves the stored column unchanged, so use
		// updateOnlineStatusWithUID to change online state.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_devName", devName);
		cv.put("_devType", devType);
		cv.put("_devProtocol", devProtocol);
		cv.put("_devIP", devIP);
		cv.put("_devPort", devPort);
		cv.put("_statusEnable", statusEnable);
		cv.put("_other", other);
		int rows = db.update("_device", cv, "_devUID=?", new String[]{devUID});
		return rows > 0;
	}

	@Override
	public boolean updateDeviceWithUID(Device device) {
		// The null for other is written through, so updating from a Device clears any stored
		// _other value.
		return this.updateDeviceWithUID(
				device.getDeviceUID(),
				device.getDeviceType(),
				device.getDeviceName(), 
				device.getDeviceProtocol(), 
				device.getDeviceIP(), 
				device.getDevicePort(), 
				device.isStatusOnline()?1:0, 
				device.isStatusEnable()?1:0, 
				null);
	}

	@Override
	public boolean updateOnlineStatusWithUID(String devUID, int statusOnline) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Only the online flag is written, and every other column keeps its value. The method
		// returns false when no row carries the UID.
		cv.put("_statusOnline", statusOnline);
		int rows = db.update("_device", cv, "_devUID=?", new String[]{devUID});
		return rows > 0;
	}

	@Override
	public boolean deleteDeviceWithUID(String devUID) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns true if at least one row was removed.
		int rows = db.delete("_device", "_devUID=? ", new String[]{devUID});
		return rows > 0;
	}

	@Override
	public boolean isDeviceExistWithUID(String devUID) {
		// Existence is tested by building a full Device from the first matching row and checking
		// it against null.
		Device device = this.getDeviceWithUID(devUID);
		if(device != null){
			return true;
		}else{
			return false;
		}
	}


}
