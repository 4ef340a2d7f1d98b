/*
 * Opens or creates the device.db SQLite file at schema version 1 and defines the single _device
 * table that DeviceDBDao reads and writes.
 */
package com.obbetia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDBHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "device.db";
	private static final int DBVERSION = 1;
	/**
	 * _devId is the autoincrement row key. The status columns hold the 0 or 1 that DeviceDBDao
	 * writes.
	 */
	private static final String TABLE_CREATE_DEVICE = 
			"create table _device("+
					"_devId INTEGER primary key autoincrement, "+
					"_devUID TEXT, "+
					"_devType TEXT, "+
					"_devName TEXT, "+
					"_devProtocol INTEGER, "+
					"_devIP TEXT, "+
					"_devPort INTEGER, "+
					"_statusOnline INTEGER, "+
					"_statusEnable INTEGER, "+
					"_other TEXT)";
	
	public DeviceDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when device.db does not exist yet, so a change to this statement does not
		// reach a database that is already installed.
		db.execSQL(TABLE_CREATE_DEVICE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
