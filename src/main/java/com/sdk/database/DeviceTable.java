/*
 * Keeps the rows of a local SQLite device table in step with an in-memory map keyed by
 * physical_id, and offers asynchronous query, merge, delete, update and icon-save requests. Each
 * public start method hands innerCustom a token and a cookie. customInBackground switches on that
 * token to a private ...Background method that does the database work. The OperateResult it
 * returns reaches an anonymous listener, which adjusts the map and then calls the caller's
 * listener. The map is filled only by a full query; a merge marks it stale, and merge and icon
 * save refill it first through ensureCacheValidBackground.
 */
package com.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sdk.data.DeviceItem;
import com.sdk.util.FileUtils;
import com.sdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceTable extends BaseTable {
	/**
	 * Set true only after a successful full query has rebuilt the map. A merge that changes rows
	 * sets it false, so the next merge or icon save reloads the map before reading it.
	 */
	private boolean mCacheValid = false;
	/**
	 * Maps physical_id to device and holds owned and shared devices together. Every read and write
	 * of the map here is done while holding this object's lock.
	 */
	private HashMap<String, DeviceItem> mDeviceCache = new HashMap<>();

	
	/**
	 * Tokens passed to innerCustom and matched again in customInBackground; they must stay
	 * distinct so the switch picks the right operation.
	 */
	private static final int TOKEN_QUERY_LIST = 0x01;
	private static final int TOKEN_MERGE_LIST = 0x02;
	private static final int TOKEN_DELETE_ITEM = 0x03;
	private static final int TOKEN_UPDATE_ITEM = 0x04;
	private static final int TOKEN_SAVE_ICON = 0x05;

	/**
	 * Looks up whatever UserDatabase holds under TABLE_NAME and casts it, so that entry has to be
	 * a DeviceTable.
	 */
	public static DeviceTable getCurrInstance() {
		return (DeviceTable)UserDatabase.getCurrTable(TABLE_NAME);
	}
	
	protected DeviceTable(SQLiteOpenHelper openHelper) {
		super(openHelper, TABLE_NAME);
	}
	
	/**
	 * 通过设备ID获取设备列表中设备信息的副本
	 * @param id 设备ID
	 * @return 获取的设备信息，null表示没找到
	 */
	public DeviceItem getDevice(String id) {
		// Hands back a copy so callers cannot change the cached object; a null, empty or unknown
		// id gives null.
		synchronized(mDeviceCache) {
			if(TextUtils.isEmpty(id)) {
				return null;
			} else {
				DeviceItem ret = mDeviceCache.get(id);
				return ret == null ? null : ret.copy();
			}
		}
	}
	
	public interface OnQueryListListener {
		void onResult(List<DeviceItem> list, List<DeviceItem> shareList);
	}
	
	/**
	 * 启动查询设备列表数据，等待结果回调
	 * 注意：要确保回调函数正确地对结果引用，否则返回结果可能被清除
	 * @param listener 设备列表查询结果回调函数实例
	 */
	public void startQueryList(final OnQueryListListener listener) {
		innerCustom(TOKEN_QUERY_LIST, null, new OnOperateListener() {
			@Override
			public void onResult(OperateResult result) {
				QueryResult queryResult = (QueryResult)result.object;
				// A failed query leaves the cache as it was and gives the listener no lists.
				if(!result.ok) {
					if(listener != null)
						listener.onResult(null, null);
					return;
				}
				// On success the map is rebuilt from scratch, so a device no longer in the table
				// drops out of the cache. An empty table leaves both lists null, and the listener
				// then receives null lists even though ok was true.
				synchronized(mDeviceCache) {
					mDeviceCache.clear();
					if(!Utils.isEmpty(queryResult.list)) {
						for(DeviceItem item : queryResult.list) {
							mDeviceCache.put(item.physical_id, item);
						}
					}
					if(!Utils.isEmpty(queryResult.shareLst)) {
						for(DeviceItem item : queryResult.shareLst) {
							// Shared devices are put after owned ones, so if both lists held the
							// same physical_id, the shared entry would be the one kept.
							mDeviceCache.put(item.physical_id, item);
						}
					}
					mCacheValid = true;
				}
				if(listener != null) {
					// The listener gets the very lists whose items now sit in the map, so changing
					// one of those items changes the cache as well.
					listener.onResult(queryResult.list, queryResult.shareLst);
				}
			}
		});
	}
	
	public interface OnMergeListListener {
		void onResult(boolean result);
	}
	
	/**
	 * 启动归并设备列表数据，等待结果回调
	 * 注意：要确保回调函数正确地对结果引用，否则返回结果可能被清除
	 * @param lst 新的设备列表
	 * @param listener 设备列表归并结果回调函数实例
	 */
	public void startMergeList(List<DeviceItem> lst, final OnMergeListListener listener) {
		innerCustom(TOKEN_MERGE_LIST, lst, new OnOperateListener() {
			@Override
			public void onResult(OperateResult result) {
				// Only marks the map stale; it keeps its old entries, and getDevice keeps
				// returning them, until the next query, merge or icon save reloads it.
				if(result.dataChanged)
					mCacheValid = false;	//取消缓存有效标志
				if(listener != null) {
					// Reports whether the table was actually changed and committed, which
					// mergeListBackground clears when any write failed.
					listener.onResult(result.dataChanged);
				}
			}
		});
	}
	
	public interface OnUpdateListener {
		void onResult(boolean result);
	}
	
	/**
	 * 启动删除设备列表项操作，等待结果回调，可以为空
	 * 注意：要确保回调函数正确地对结果引用，否则返回结果可能被清除
	 * @param devId 设备id
	 * @param listener 设备列表项删除结果回调函数实例
	 */
	public void startDelete(final String devId, final OnUpdateListener listener) {
		innerCustom(TOKEN_DELETE_ITEM, devId, new OnOperateListener() {
			@Override
			public void onResult(OperateResult result) {
				synchronized(mDeviceCache) {
					// The map entry is dropped only when the row delete succeeded; an id that is
					// not in the map is left alone.
					if(result.ok && mDeviceCache.containsKey(devId)) {
						//从缓存中删除
						mDeviceCache.remove(devId);
					}						
				}
				if(listener != null) {
					listener.onResult(result.ok);
				}
			}
		});
	}
	
	/**
	 * 启动更新设备列表项操作，等待结果回调，可以为空
	 * 注意：要确保回调函数正确地对结果引用，否则返回结果可能被清除
	 * @param devId 设备id
	 * @param field 需要更新的字段的字段ID
	 * @param newValue 字段的新值，用来设置
	 * @param listener 设备列表项更新结果回调函数实例
	 */
	public void startUpdate(final String devId, final int field, final Object newValue, final OnUpdateListener listener) {
		ContentValues value = new ContentValues();
		// newValue's runtime type must match the field: String for name, time zone, version and
		// expand, Integer for the message count, or the cast throws here before anything is
		// queued. An unknown field leaves the values empty, and the cache switch below ignores it
		// too.
		switch(field) {
		case FIELD_NAME:
			value.put(Table.DEVICE_NAME, (String)newValue);
			break;
		case FIELD_TIME_ZONE:
			value.put(Table.TIME_ZONE, (String)newValue);
			break;
		case FIELD_MSG_NUMBER:
			value.put(Table.NOREAD_MSG, (Integer)newValue);
			break;
		case FIELD_VERSION:
			value.put(Table.DEVICE_VERSION, (String)newValue);
			break;
		case FIELD_EXPAND:
			value.put(Table.EXPAND, (String)newValue);
			break;
		default :
			break;
		}
		innerCustom(TOKEN_UPDATE_ITEM, new UpdateParam(value, devId), new OnOperateListener() {
			@Override
			public void onResult(OperateResult result) {
				synchronized(mDeviceCache) {
					// The cached entry is changed in place only when the update reported ok, and
					// ok is set even when no row matched the id.
					if(result.ok && mDeviceCache.containsKey(devId)) {
						DeviceItem item = mDeviceCache.get(devId);
						switch(field) {
						case FIELD_NAME:
							item.device_name = (String)newValue;
							break;
						case FIELD_TIME_ZONE:
							item.time_zone = (String)newValue;
							break;
						case FIELD_MSG_NUMBER:
							item.no_read_num = (Integer)newValue;
							break;
						case FIELD_VERSION:
							item.device_version = (String)newValue;
							break;
						case FIELD_EXPAND:
							// The expand data is parsed from its string form into the item rather
							// than kept as the raw string.
							item.expandFromString((String)newValue);
							break;
						default :
							break;
						}
					}						
				}
				if(listener != null) {
					listener.onResult(result.ok);
				}
			}
		});
	}
	
	public interface OnSaveIconListener {
		void onResult(boolean result, DeviceItem item);
	}
	
	/**
	 * 启动保存设备通道图标操作，等待结果回调
	 * 注意：要确保回调函数正确地对结果引用，否则返回结果可能被清除
	 * @param devId 设备id
	 * @param channel 通道索引
	 * @param bm 图标数据
	 * @param listener 图标数据保存结果回调函数实例
	 */
	public void startSaveIcon(final String devId, final int channel, Bitmap bm
		, final OnSaveIconListener listener) {

		// The bitmap travels in the cookie. The listener's item is the cached DeviceItemEx itself,
		// not a copy, and it is null whenever the save fails.
		innerCustom(TOKEN_SAVE_ICON, new SaveIconParam(devId, bm, channel), new OnOperateListener() {
			@Override
			public void onResult(OperateResult result) {
				if(listener != null) {
					listener.onResult(result.ok, (DeviceItem)result.object);
				}
			}
		});
	}

	@Override
	protected OperateResult customInBackground(int token, Object cookie) {
		OperateResult ret = null;
		switch(token) {
		case TOKEN_QUERY_LIST:
			ret = queryListBackground();
			break;
		case TOKEN_MERGE_LIST:
			ensureCacheValidBackground();
			ret = mergeListBackground((List<DeviceItem>)cookie);
			break;
		case TOKEN_UPDATE_ITEM:
			UpdateParam param = (UpdateParam)cookie;
			ret = updateItemBackground(param.value, param.devId);
			break;
		case TOKEN_DELETE_ITEM:
			ret = deleteItemBackground((String)cookie);
			break;
		case TOKEN_SAVE_ICON:
			ensureCacheValidBackground();
			SaveIconParam iconParam = (SaveIconParam)cookie;
			ret = saveIconBackground(iconParam.devId, iconParam.bm, iconParam.channel);
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * 确保设备信息缓存有效
	 */
	private void ensureCacheValidBackground() {
		// Repeats the rebuild done in startQueryList's callback but notifies no listener.
		if(!mCacheValid) {
			OperateResult result = queryListBackground();
			QueryResult queryResult = (QueryResult)result.object;
			if(!result.ok)
				return; // the query failed: the cache stays invalid
			synchronized(mDeviceCache) {
				mDeviceCache.clear();
				if(!Utils.isEmpty(queryResult.list)) {
					for(DeviceItem item : queryResult.list) {
						mDeviceCache.put(item.physical_id, item);
					}
				}
				if(!Utils.isEmpty(queryResult.shareLst)) {
					for(DeviceItem item : queryResult.shareLst) {
						mDeviceCache.put(item.physical_id, item);
					}
				}
				mCacheValid = true;
			}
		}
	}
	
	/**
	 * 查询设备列表
	 * @return 查询结果，object为QueryResult
	 */
	private OperateResult queryListBackground() {
		OperateResult ret = new OperateResult();
		// Rows come back ordered by create_time ascending, so both lists keep that order.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		try {
			String sql = String.format("select * from %s ORDER BY %s;", mTableName, Table.DEFAULT_SORT_ORDER);
			Cursor cursor = db.rawQuery(sql, null);
			QueryResult lstResult = new QueryResult();
			if(cursor != null) {
				while(cursor.moveToNext()) {
					DeviceItem item = createFromCursor(cursor);
					// A row of a type that makes no item (type 4) is left out of both lists.
					if(item == null)
						continue;
					// owner_type为2表示分享的设备
					if(item.is_owner == DeviceItem.USERTYPE_SHARING) {
						if(lstResult.shareLst == null) {
							lstResult.shareLst = new ArrayList<DeviceItem>();
						}
						lstResult.shareLst.add(item);
					} else {
						if(lstResult.list == null) {
							lstResult.list = new ArrayList<DeviceItem>();
						}
						lstResult.list.add(item);
					}
				}
				cursor.close();
			}
			// ok is set last, so any exception above leaves ok false and object null.
			ret.object = lstResult;
			ret.ok = true;
		} catch(Exception e){
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 归并设备列表，实现缓存数据的归并
	 * @param lst 新的设备列表
	 * @return 归并操作产生的事件信息
	 */
	private OperateResult mergeListBackground(List<DeviceItem> lst) {
		// Compares the new list with the map by physical_id. Cached ids missing from lst are
		// deleted, ids missing from the map are inserted in full, and ids in both get only their
		// changed columns. For example, map {A, B} and lst {B, C} delete A, insert C, and update B
		// only if getUpdateValues returns values. A null lst deletes every cached device.
		OperateResult ret = new OperateResult();
		ArrayList<DeviceItem> delLst = null;
		ArrayList<ContentValues> addLst = null;
		HashMap<String, ContentValues> updateMap = null;
		// The difference is worked out while holding the lock, but the database writes below run
		// after the lock is released.
		synchronized(mDeviceCache) {
			//先取所有的item，检测要删除的
			Iterator<DeviceItem> iterator = mDeviceCache.values().iterator();
			while(iterator.hasNext()) {		//检测删除项
				boolean deleteFlag = true;
				DeviceItem item = iterator.next();
				if(lst != null) {
					Iterator<DeviceItem> iter = lst.iterator();
					while(iter.hasNext()) {
						DeviceItem newItem = iter.next();
						if(item.physical_id.equals(newItem.physical_id)) {
							deleteFlag = false;
							break;
						}
					}
				}
				if(deleteFlag) {
					if(delLst == null) {
						delLst = new ArrayList<DeviceItem>();
					}
					delLst.add(item);
					ret.dataChanged = true;
				}
			}
			
			//提取添加项和修改项
			if(lst != null) {
				iterator = lst.iterator();
				while(iterator.hasNext()) {		//检测添加项和修改项
					DeviceItem item = iterator.next();
					DeviceItem cacheItem = mDeviceCache.get(item.physical_id);
					if(cacheItem == null) {
						if(addLst == null) {
							addLst = new ArrayList<ContentValues>();
						}
						ContentValues value = getContentValues(item);
						addLst.add(value);
						ret.dataChanged = true;
					} else {
						ContentValues value = getUpdateValues(cacheItem, item);
						if(value != null) {
							if(updateMap == null) {
								updateMap = new HashMap<String, ContentValues>();
							}
							updateMap.put(item.physical_id, value);
							ret.dataChanged = true;
						}
					}
				}
			}	
		}
		// When nothing differs, ok is true and dataChanged stays false, and the database is never
		// opened for writing.
		ret.ok = true;
		
		if(ret.dataChanged) {	//有更新再更新数据库
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// All deletes, inserts and updates share one transaction. A failure in any branch
			// leaves ok false, so the transaction is not marked successful and endTransaction
			// rolls the whole merge back.
			db.beginTransaction();
			try {
				if(delLst != null) {
					try {
						StringBuilder sb = new StringBuilder();
						ArrayList<String> delArgs = new ArrayList<String>();
						for(DeviceItem delItem : delLst) {
							sb.append("?, ");
							delArgs.add(delItem.physical_id);
						}
						int strLen = sb.length();
						// Drops the last comma from the placeholder list. For two ids, "?, ?, "
						// (length 6) loses the character at index 4, giving "?, ? ", which SQL
						// accepts inside In (...).
						sb.replace(strLen - 2, strLen - 1, "");
						String sql = String.format("DELETE FROM %s WHERE %s In (%s);", mTableName, Table.DEVICE_ID, sb.toString());
						// Icon files of the removed devices are deleted as soon as this statement
						// runs, before the outcome of the transaction is known.
						db.execSQL(sql, delArgs.toArray());
						//删除被删除设备对应的文件
						deleteCacheFile(delLst);
					} catch(Exception e) {
						e.printStackTrace();
						ret.ok = false;
					}
				}
				
				if(addLst != null) {
					try {
						for(ContentValues value : addLst) {
							db.insert(mTableName, null, value);
						}
					} catch(Exception e) {
						e.printStackTrace();
						ret.ok = false;
					}
				}
				
				if(updateMap != null) {
					try {
						for(Map.Entry<String, ContentValues> entry : updateMap.entrySet()) {
							String selection = Table.DEVICE_ID + "=?";
							String[] selArgs = new String[1];
							selArgs[0] = entry.getKey();
							db.update(mTableName, entry.getValue(), selection, selArgs);
						}
					} catch(Exception e) {
						e.printStackTrace();
						ret.ok = false;
					}
				}
				
				if(ret.ok) {
					db.setTransactionSuccessful();
				}
			} finally {
				try {
					// dataChanged ends up equal to ok, and is cleared if endTransaction itself
					// throws, so startMergeList only marks the map stale after a committed merge.
					ret.dataChanged = ret.ok;
					db.endTransaction();
				} catch(Exception e) {
					e.printStackTrace();
					ret.dataChanged = false;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 删除设备列表数据
	 * @param id 要删除的设备ID
	 * @return 删除结果代码
	 */
	private OperateResult deleteItemBackground(String id) {
		OperateResult ret = new OperateResult();
		// An empty id returns ok false without touching the database.
		if(TextUtils.isEmpty(id)) {
			return ret;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String sql = String.format("DELETE FROM %s WHERE %s=?;", mTableName
					, Table.DEVICE_ID);
			db.execSQL(sql, new Object[] {id});
			ret.ok = true;
			// Icon files are found through the cached item, so a device missing from the map has
			// its row deleted but its files kept.
			synchronized(mDeviceCache) {
				//删除对应的文件
				if(mDeviceCache.containsKey(id)) {
					deleteCacheFile(mDeviceCache.get(id));
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			// Committing only when ok is true means an exception in execSQL rolls the delete back.
			if(ret.ok) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}	
		return ret;
	}
	
	/**
	 * 更新设备列表项
	 * @param value 要更新的ContentValues
	 * @param id 要更新的设备ID
	 * @return 更新结果代码
	 */
	private OperateResult updateItemBackground(ContentValues value, String id) {
		OperateResult ret = new OperateResult();
		// A null value returns ok false without opening the database.
		if(value == null) {
			return ret;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			String whereClause = Table.DEVICE_ID + "=?";
			String[] whereArgs = new String[] {id};
			// ret.number holds the count of rows updated; zero still counts as ok.
			ret.number = db.update(mTableName, value, whereClause, whereArgs);
			ret.ok = true;
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(ret.ok) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		return ret;
	}
	
	/**
	 * 后台方法，保存设备通道图标并更新数据库中的路径
	 * @param devId 设备id
	 * @param bm 图标数据
	 * @param channel 通道索引
	 * @return 成功时object为更新后的设备信息
	 */
	private OperateResult saveIconBackground(String devId, Bitmap bm, int channel) {
		OperateResult ret = new OperateResult();
		DeviceItemEx itemEx;
		// Depends on the map that customInBackground refreshed just before this call. An id not in
		// the map, or a failed JPEG write, returns ok false before any database work.
		synchronized(mDeviceCache) {
			itemEx = (DeviceItemEx)mDeviceCache.get(devId);
		}
		if(itemEx == null) {
			return ret;
		}
		String savePath = FileUtils.getIconPathname(devId, channel);
		if(!Utils.savePic(savePath, bm, Bitmap.CompressFormat.JPEG)) {
			return ret;
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The cached item's path for this channel is set first, and then all of its image
			// paths are written back as one string in VIEW_PATH.
			itemEx.setViewImage(channel, savePath);
			String whereClause = Table.DEVICE_ID + "=?";
			String[] whereArgs = new String[] {devId};
			ContentValues value = new ContentValues();
			value.put(Table.VIEW_PATH, itemEx.imagesToString());
			ret.number = db.update(mTableName, value, whereClause, whereArgs);
			ret.ok = true;
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(ret.ok) {
				db.setTransactionSuccessful();
				// The item is handed back only when the update is committed.
				ret.object = itemEx;
			}
			db.endTransaction();
		}
		return ret;
	}
	
	/**
	 * Deletes the channel icon files of every listed item; a null or empty list does nothing.
	 */
	private void deleteCacheFile(ArrayList<DeviceItem> delLst) {
		if(!Utils.isEmpty(delLst)) {
			for(DeviceItem item : delLst) {
				deleteCacheFile(item);
			}
		}
	}
	
	private void deleteCacheFile(DeviceItem item) {
		// Only DeviceItemEx items carry per-channel image paths; null and other items are skipped.
		if(item != null && item instanceof DeviceItemEx) {
			final DeviceItemEx itemEx = (DeviceItemEx)item;

			for(int i = 0; i < itemEx.channelCount(); i++) {
				deleteFile(itemEx.getViewImage(i));
			}
		}
	}
	
	/**
	 * Returns true only when a non-empty path names an existing file and File.delete removed it.
	 */
	private boolean deleteFile(String path) {
		if(!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if(file != null && file.exists()) {
				return file.delete();
			}
		}
		return false;
	}
	
	/**
	 * Cookie for TOKEN_SAVE_ICON, carrying the arguments through innerCustom to
	 * saveIconBackground.
	 */
	static class SaveIconParam {
		public String devId;
		public Bitmap bm;
		public int channel;

		public SaveIconParam(String id, Bitmap b, int c) {
			devId = id;
			bm = b;
			channel = c;
		}
	}
	
	/**
	 * Cookie for TOKEN_UPDATE_ITEM; only value and devId are set and read.
	 */
	static class UpdateParam {
		public ContentValues value;
		public String devId;
		public Bitmap bm;
		public int channel;

		public UpdateParam(ContentValues v, String id) {
			value = v;
			devId = id;
		}
	}
	
	/**
	 * Both lists stay null until the first matching row, so an empty table yields two null lists.
	 */
	static class QueryResult {
		public ArrayList<DeviceItem> list = null;
		public ArrayList<DeviceItem> shareLst = null;
	}
	
	public static final String TABLE_NAME = "device";

	/**
	 * Column names. DEVICE_ID is the key that every WHERE clause here matches, and
	 * DEFAULT_SORT_ORDER sorts queries by creation time ascending.
	 */
	public static final class Table implements BaseTable.BaseColumn{

		public static final String DEVICE_ID = "device_id";
		public static final String DEVICE_NAME = "device_name";
		public static final String DEVICE_TYPE = "device_type";
		public static final String OWNER_TYPE = "owner_type";
		public static final String CREATE_TIME = "create_time";
		public static final String NOREAD_MSG = "no_read_msg";
		public static final String TIME_ZONE = "time_zone";
		public static final String DEVICE_VERSION = "version";
		public static final String VIEW_PATH = "view_path";
		public static final String EXPAND = "expand";
		public static final String DEFAULT_SORT_ORDER = CREATE_TIME + " ASC";
	}
	/**
	 * Field ids that startUpdate and its callback switch on; any other value gives an empty set of
	 * values.
	 */
	public static final int FIELD_NAME = 6;
	public static final int FIELD_TIME_ZONE = 7;
	public static final int FIELD_MSG_NUMBER = 8;
	public static final int FIELD_VERSION = 9;
	public static final int FIELD_EXPAND = 10;
	
	/**
	 * Reads the row at the cursor's current position. DEVTYPE_Thermostat rows give null, and every
	 * other type gives a CameraItem built with that type and filled column by column, each looked
	 * up by name.
	 */
	public static DeviceItem createFromCursor(Cursor cursor) {
		DeviceItem itemRet = null;
		int devType = cursor.getInt(cursor.getColumnIndex(Table.DEVICE_TYPE));
		switch(devType) {		
		case DeviceItem.DEVTYPE_Thermostat:
			// 该类型不生成设备对象
			itemRet = null;
			break;
		default:
			itemRet = new CameraItem(devType);
			break;
		}
		if(itemRet != null) {
			itemRet.physical_id = cursor.getString(cursor.getColumnIndex(Table.DEVICE_ID));
			itemRet.device_name = cursor.getString(cursor.getColumnIndex(Table.DEVICE_NAME));
			itemRet.is_owner = cursor.getInt(cursor.getColumnIndex(Table.OWNER_TYPE));
			itemRet.create_time = cursor.getInt(cursor.getColumnIndex(Table.CREATE_TIME));
			itemRet.no_read_num = cursor.getInt(cursor.getColumnIndex(Table.NOREAD_MSG));
			itemRet.time_zone = cursor.getString(cursor.getColumnIndex(Table.TIME_ZONE));
			itemRet.device_version = cursor.getString(cursor.getColumnIndex(Table.DEVICE_VERSION));
			itemRet.imagesFromString(cursor.getString(cursor.getColumnIndex(Table.VIEW_PATH)));
			itemRet.expandFromString(cursor.getString(cursor.getColumnIndex(Table.EXPAND)));
		}
		return itemRet;
	}
	
	/**
	 * 获取DeviceItem对象各字段更新后的ContentValues
	 * @param oldItem 修改前的DeviceItem对象
	 * @param newItem 修改后的DeviceItem对象
	 * @return 返回ContentValues更新数据项，null表示不需要更新
	 */
	public static ContentValues getUpdateValues(DeviceItem oldItem, DeviceItem newItem) {
		// Returns null when either item is null or equals calls them different. Otherwise it
		// compares name, owner type, create time, version, time zone, unread count and the expand
		// string, and puts only the changed columns. Image paths and device type are never
		// compared, so a merge leaves them unchanged for an existing row.
		if(newItem == null || oldItem == null || !oldItem.equals(newItem)) {
			return null;
		}
		ContentValues values = new ContentValues();
		boolean bUpdate = false;	//是否有要更新字段
		// device_name, device_version and time_zone of the new item must be non-null, since equals
		// is called on them.
		if(!newItem.device_name.equals(oldItem.device_name)) {
			values.put(Table.DEVICE_NAME, newItem.device_name);
			bUpdate = true;
		}
		if(newItem.is_owner != oldItem.is_owner) {
			values.put(Table.OWNER_TYPE, newItem.is_owner);
			bUpdate = true;
		}
		if(newItem.create_time != oldItem.create_time) {
			values.put(Table.CREATE_TIME, newItem.create_time);
			bUpdate = true;
		}
		if(!newItem.device_version.equals(oldItem.device_version)) {
			values.put(Table.DEVICE_VERSION, newItem.device_version);
			bUpdate = true;
		}
		if(!newItem.time_zone.equals(oldItem.time_zone)) {
			values.put(Table.TIME_ZONE, newItem.time_zone);
			bUpdate = true;
		}
		if(newItem.no_read_num != oldItem.no_read_num) {
			values.put(Table.NOREAD_MSG, newItem.no_read_num);
			bUpdate = true;
		}
		String newExpand = newItem.expandToString();
		String oldExpand = oldItem.expandToString();
		if(!newExpand.equals(oldExpand)) {
			values.put(Table.EXPAND, newExpand);
			bUpdate = true;
		}
		if(bUpdate) {
			return values;
		} else {
			return null;
		}
	}
	
	/**
	 * 生成DeviceItem对象的内容数据，用于更新或添加数据项
	 * @param item DeviceItem对象
	 * @return 返回ContentValues内容数据
	 */
	public static ContentValues getContentValues(DeviceItem item) {
		// A null item gives null. Otherwise every column is filled, including type() for
		// DEVICE_TYPE and the serialized image paths and expand data, as a merge needs when it
		// inserts a new row.
		ContentValues values = null;
		if(item != null) {
			values = new ContentValues();
			values.put(Table.DEVICE_ID, item.physical_id);
			values.put(Table.DEVICE_NAME, item.device_name);
			values.put(Table.DEVICE_TYPE, item.type());
			values.put(Table.OWNER_TYPE, item.is_owner);
			values.put(Table.CREATE_TIME, item.create_time);
			values.put(Table.NOREAD_MSG, item.no_read_num);
			values.put(Table.TIME_ZONE, item.time_zone);
			values.put(Table.DEVICE_VERSION, item.device_version);
			values.put(Table.VIEW_PATH, item.imagesToString());
			values.put(Table.EXPAND, item.expandToString());
		}
		return values;
	}
	
	public static void createTable(SQLiteDatabase db) {
		try {
			// device_id is unique with an ON CONFLICT ROLLBACK clause, text columns default to
			// empty, and owner_type defaults to 1. A SQLiteException is printed and swallowed.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ Table.DEVICE_ID + " TEXT NOT NULL UNIQUE ON CONFLICT ROLLBACK,"
				+ Table.DEVICE_NAME + " TEXT DEFAULT \"\","
				+ Table.DEVICE_TYPE + " INTEGER NOT NULL,"
				+ Table.OWNER_TYPE + " INTEGER DEFAULT 1,"
				+ Table.CREATE_TIME + " INTEGER DEFAULT 0,"
				+ Table.NOREAD_MSG + " INTEGER DEFAULT 0,"
				+ Table.TIME_ZONE + " TEXT DEFAULT \"\","
				+ Table.DEVICE_VERSION + " TEXT DEFAULT \"\","
				+ Table.VIEW_PATH + " TEXT DEFAULT \"\","
				+ Table.EXPAND + " TEXT DEFAULT \"\""
				+ " )");
		} catch(SQLiteException e) {
			e.printStackTrace();
		}
	}

	public static void upgradeTable(SQLiteDatabase db) {
		try {
			// Upgrading drops the table with all its rows and recreates it empty; in this class
			// only a later merge inserts rows again.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
			createTable(db);
		} catch(SQLiteException e) {
			e.printStackTrace();
		}
	}
}
