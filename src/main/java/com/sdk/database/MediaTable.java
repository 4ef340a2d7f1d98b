/*
 * Keeps one SQLite row per saved image or video and offers listener-based insert, batch insert,
 * delete and query operations on it. Each start method hands a token and a cookie to the inherited
 * innerCustom or innerRawQuery helper. The token comes back in customInBackground, which picks the
 * worker that does the database and file work, and the OperateResult it builds reaches the
 * anonymous OnOperateListener. A single insert writes the thumbnail file before its row. A delete
 * removes rows inside one transaction and deletes their files as it goes. Successful inserts and
 * full deletes are then broadcast to the registered OnMediaChangedObserver set, after the caller's
 * own listener has run.
 */
package com.sdk.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sdk.data.MediaItem;
import com.sdk.util.FileUtils;
import com.sdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One row per saved image or video. Rows are matched by image path when deleted. DefaultLocale is
 * suppressed because the SQL strings are built with String.format; the one with a number gives
 * Locale.ROOT, so its digits stay ASCII whatever the device language.
 */
@SuppressLint("DefaultLocale")
public class MediaTable extends BaseTable {
	
	/**
	 * Lists every column, _id included. Table.sProjection refers to this same array object, so
	 * changing an element through either name changes both.
	 */
	public static final String[] sMediaProjection = new String[]{
		"_id",
		Table.DEVICE_ID,
		Table.DEVICE_NAME,
		Table.TYPE,
		Table.CURR_CHANNEL,
		Table.CHANNEL_NUM,
		Table.FILE_SIZE,
		Table.CREATE_TIME,
		Table.IMAGE_PATH,
		Table.VIDEO_PATH,
	};
	
	//数据库表的名字
    public static final String TABLE_NAME = "media";
    
    /**
     * Values stored in the type column. queryPictureInBackground selects only rows whose type
     * equals TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    
    /**
     * The trailing comments repeat the column types from the CREATE TABLE string in createTable,
     * so a column change has to be made in both places.
     */
    public static final class Table implements BaseColumn {
    	public static final String DEVICE_ID = "device_id";			//TEXT DEFAULT "",
    	public static final String DEVICE_NAME = "device_name";		//TEXT DEFAULT "",
    	public static final String TYPE = "type";					//INTEGER DEFAULT 0,
    	public static final String CURR_CHANNEL = "curr_channel";   		//INTEGER DEFAULT 0,
    	public static final String CHANNEL_NUM = "channel_num";     		//INTEGER DEFAULT 1,
    	public static final String FILE_SIZE = "file_size";			//INTEGER DEFAULT 0,
    	public static final String CREATE_TIME = "create_time";			//INTEGER NOT NULL,
    	/**
    	 * Because the column is UNIQUE, a second row with an image path already in the table is
    	 * rejected. db.insert then returns -1 instead of a row id.
    	 */
    	public static final String IMAGE_PATH = "image_path";		//TEXT UNIQUE ON CONFLICT ROLLBACK,
    	public static final String VIDEO_PATH = "video_path";		//TEXT DEFAULT ""
    	
    	public static final String[] sProjection = sMediaProjection;
    	/**
    	 * Oldest first: both generateQuerySql and queryPictureInBackground sort rows by creation
    	 * time ascending.
    	 */
    	public static final String DEFAULT_SORT_ORDER = CREATE_TIME+" ASC";
    }
    
    /**
     * 数据库查询监听器
     * 
     *
     */
    public interface OnQueryListener {
    	/**
    	 * 查询数据库事件监听器
    	 * 
    	 * @param ok 查询是否成功
    	 * @param list 查询成功后的文件列表,如果没有数据则为null
    	 */
    	public void onResult(boolean ok, List<MediaItem> list);
    }
    
    /**
     * 数据库查询的图片路径监听器
     * 
     *
     */
    public interface OnQueryPictureListener{
    	/**
    	 * paths holds the image_path of each image-type row, oldest first.
    	 */
    	public void onResult(boolean ok, List<String> paths);
    }
    
    /**
     * 插入数据库监听器
     * 
     *
     */
    public interface OnInsertListener {
    	/**
    	 * 插入数据库事件监听器
    	 * 
    	 * @param ok 是否插入成功
    	 * @param info 如果插入成功,返回插入的数据
    	 */
    	public void onResult(boolean ok, MediaItem info);
    }
    
    /**
     * 删除数据库监听器
     * 
     *
     */
    public interface OnDeleteListener {
    	/**
    	 * 删除数据库事件监听器
    	 * 
    	 * @param ok 是否删除成功-->当且仅当所有数据都删除成功，该值才为true
    	 * @param list 成功删除的数据列表,否则为null
    	 */
    	public void onResult(boolean ok, List<MediaItem> list);	
    }
    
    /**
     * 批量插入数据的监听器
     *
     */
    public interface OnBatchInsertListener {
    	/**
    	 * ok is true only when every item in the batch got a row.
    	 */
    	public void onResult(boolean ok);
    }
    
    /**
     * 数据库表数据发生改变事件的监听器
     *
     */
    public interface OnMediaChangedObserver {
    	/**
    	 * action is TOKEN_INSERT or TOKEN_DELETE. list is the one-item insert list, or the rows
    	 * actually deleted.
    	 */
    	public void onChanged(int action, List<MediaItem> list);
    }

    
	/**
	 * The tokens select the worker in customInBackground. TOKEN_INSERT and TOKEN_DELETE are also
	 * passed to observers as the action.
	 */
	public static final int TOKEN_INSERT = 1;
	public static final int TOKEN_DELETE = 2;
	public static final int TOKEN_QUERY_PHOTO = 3;
	public static final int TOKEN_BATCH_INSERT = 4;
	
	
	/**
	 * 获取当前已经登录帐号的媒体表
	 * @return 媒体表,没有返回null
	 */
	public static MediaTable getCurrInstance() {
		// Returns null when no database is open. The cast holds because
		// UserDatabase.getStorageTable builds a MediaTable for TABLE_NAME.
		return (MediaTable)UserDatabase.getCurrTable(TABLE_NAME);
	}
	

	//当数据表数据发生变化时的通告集合
	protected Set<OnMediaChangedObserver> mObservers;
	
	
	/**
	 * Built and cached by UserDatabase.getStorageTable, so each open database has one instance and
	 * one observer set.
	 */
	protected MediaTable(SQLiteOpenHelper openHelper) {
		super(openHelper, TABLE_NAME);
		// A HashSet, so adding the same observer twice registers it once.
		mObservers = new HashSet<MediaTable.OnMediaChangedObserver>();
	}
	
	public void addMediaObserver(OnMediaChangedObserver l) {
		synchronized (mObservers) {
			mObservers.add(l);
		}
	}
	
	public void removeMediaObserver(OnMediaChangedObserver l) {
		synchronized (mObservers) {
			mObservers.remove(l);
		}
	}
	
	public void clearMediaObserver() {
		synchronized (mObservers) {
			mObservers.clear();
		}
	}
	
	public void notifyAllObserver(int action, List<MediaItem> list) {
		// The observers are copied into a snapshot while the lock is held, and called after it is
		// released. An observer can therefore add or remove observers inside onChanged without
		// changing the set being iterated.
		if (mObservers.size() > 0) {
			Set<OnMediaChangedObserver> obs = new HashSet<MediaTable.OnMediaChangedObserver>();
			
			synchronized (mObservers) {
				for (OnMediaChangedObserver l : mObservers) {
					obs.add(l);
				}
			}
			
			for (OnMediaChangedObserver l : obs) {
				l.onChanged(action, list);
			}
		}
	}
	
	
	/**
	 * 生成查找SQL语句
	 * @return SQL String
	 */
	final private String generateQuerySql() {
		// Builds "select * from media ORDER BY create_time ASC". There is no WHERE clause, so
		// every row is returned.
		String totalSql = String.format("select * from %s", mTableName);
		totalSql += " " + String.format("ORDER BY %s", Table.DEFAULT_SORT_ORDER);
		
		return totalSql;
	}
	
	
	/**
	 * 启动异步查询数据库
	 * 
	 * @param l 监听查找结果的监听器
	 * @return 是否启动了查找操作
	 */
	public boolean startQuery(final OnQueryListener l) {
		// Always returns true. The rawQueryInBackground override turns the cursor into a MediaItem
		// list, which is why result.object can be cast here; when the query fails, object may be
		// unset.
		String totalSql = generateQuerySql();
		
		innerRawQuery(totalSql, null, 
				new OnOperateListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(OperateResult result) {
						if (l != null)
							l.onResult(result.ok, (List<MediaItem>)result.object);
					}
				});
		
		return true;
	}
	
	/**
	 * Always returns true. queryPictureInBackground does the work and produces the path list.
	 */
	public boolean startQueryPicture(final OnQueryPictureListener l) {
		innerCustom(TOKEN_QUERY_PHOTO, null, 
				new OnOperateListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(OperateResult result) {
				if(null != l)
					l.onResult(result.ok, (List<String>)result.object);
			}
		});
		return true;
	}
	
	/**
	 * 启动异步批量插入数据库
	 * @param list 需要插入的数据集合
	 * @param l 处理异步间事件通告的监听类
	 * @return true表示真正的启动了插入操作,否则则没有
	 */
	public boolean startBatchInsert(List<MediaItem> list, final OnBatchInsertListener l) {
		boolean post = false;
		// A null or empty list starts nothing, returns false and never calls the listener.
		if (list != null && list.size() != 0) {
			post = true;
			innerCustom(TOKEN_BATCH_INSERT, list, 
					new OnOperateListener() {
						
						@Override
						public void onResult(OperateResult result) {
							if (l != null)
								l.onResult(result.ok);
						}
					});
		}
		
		return post;
	}
	
	/**
	 * 阻塞式批量插入
	 * @param list 需要插入的数据集合
	 * @return true表示全部插入成功,否则则没有
	 */
	public boolean batchInsertInBackground(List<MediaItem> list){
		// Runs synchronously on the calling thread and uses the same worker as TOKEN_BATCH_INSERT.
		if (list == null || list.size() == 0) {
			return false;
		}
		
		OperateResult result = batchInsertBackground(list);
		
		return result.ok;
	}

	
	/**
	 * 启动异步插入新的一行,并将此事件通告给事件监听器
	 * @param info 插入数据库的新的行数据
	 * @param bmp 需要保存的缩略图
	 * @param l 监听插入事件结果的监听器
	 * @return true表示真正的启动了插入操作,否则则没有
	 */
	public boolean startInsert(MediaItem info, Bitmap bmp, OnInsertListener l) {
		// Both the item and the bitmap are required. Otherwise it returns false and the listener
		// is never called.
		return info != null && bmp != null ? innerInsert(new InsertTask(info, bmp), l) : false;
	}
	
	/**
	 * 启动异步插入新的一行,并将此事件通告给事件监听器
	 * @param info 插入数据库的新的行数据
	 * @param path 需要保存的缩略图地址
	 * @param l 监听插入事件结果的监听器
	 * @return true表示真正的启动了插入操作,否则则没有
	 */
	public boolean startInsert(MediaItem info, String path, OnInsertListener l) {
		// path is an existing file, copied to item.mPicture before the row is inserted.
		return info != null && !TextUtils.isEmpty(path) ? innerInsert(new InsertTask(info, path), l) : false;
	}
	
	/**
	 * Always returns true. The callback first writes the new row id into the caller's item, then
	 * calls the listener, then the observers, so both already see the id.
	 */
	final private boolean innerInsert(final InsertTask task, final OnInsertListener l) {
		innerCustom(TOKEN_INSERT, task, 
				new OnOperateListener() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void onResult(OperateResult result) {
						// result.number holds the row id returned by db.insert.
						if (result.ok)
							task.item.Id = result.number;
						
						if (l != null)
							l.onResult(result.ok, task.item);
						
						if (result.ok)
							notifyAllObserver(TOKEN_INSERT, (List<MediaItem>)result.object);
					}
				});
		
		return true;
	}


	
	/**
	 * 启动异步删除一行,并将此事件通告给事件监听器
	 * @param bean 数据库对应的行数据
	 * @param l 监听删除事件结果的监听器
	 * @return true表示真正的启动了删除的操作,否则则没有
	 */
	public boolean startDelete(MediaItem bean, OnDeleteListener l) {
		boolean post = false;
		if (bean != null) {
			List<MediaItem> list = new ArrayList<MediaItem>();
			list.add(bean);
			post = startDelete(list, l);
		}
		
		return post;
	}
	
	/**
	 * 启动异步删除多行,并将此事件通告给事件监听器
	 * @param list 需要删除的行集合
	 * @param l 监听删除事件结果的监听器
	 * @return true表示真正的启动了删除的操作,否则则没有
	 */
	public boolean startDelete(List<MediaItem> list, final OnDeleteListener l) {
		boolean post = false;
		// An empty or null list returns false without posting any work.
		if (list != null && list.size() > 0) {
			post = true;
			innerCustom(TOKEN_DELETE, list,
					new OnOperateListener() {
						
						@SuppressWarnings("unchecked")
						@Override
						public void onResult(OperateResult result) {
							// When some items were not deleted, ok is false but the list still
							// holds the rows that were removed. Observers hear only about deletes
							// in which every item was removed.
							if (l != null)
								l.onResult(result.ok, (List<MediaItem>)result.object);
							
							if (result.ok)
								notifyAllObserver(TOKEN_DELETE, (List<MediaItem>)result.object);
						}
					});
		}
		
		return post;
	}
	

    /* (non-Javadoc)
     * @see com.sdk.database.BaseTable#queryInBackground(java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
     */
    @Override
    protected OperateResult queryInBackground(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    	// Both query paths go through convertInBackground, so callers receive MediaItem lists and
    	// never a cursor.
    	OperateResult result = super.queryInBackground(projection, selection, selectionArgs, sortOrder);
    	return convertInBackground(result);
    }
    
    @Override
    protected OperateResult rawQueryInBackground(String sql, String[] selectionArgs) {
    	OperateResult result = super.rawQueryInBackground(sql, selectionArgs);
    	return convertInBackground(result);
    }

    /**
     * 插入数据库的任务
     *
     */
    static private class InsertTask {
    	/**
    	 * The caller's own item, not a copy. innerInsert writes the new row id back into it.
    	 */
    	public MediaItem item;
    	/**
    	 * Exactly one of bitmap or path is set by the constructors. insertInBackground chooses
    	 * between saving the bitmap and copying the file according to which one is set.
    	 */
    	public Bitmap bitmap = null;
    	public String path = null;
    	
    	public InsertTask(MediaItem data, Bitmap bmp) {
    		item = data;
    		bitmap = bmp;
    	}
    	
    	public InsertTask(MediaItem data, String path){
    		item = data;
    		this.path = path;
    	}
    }
    
	/* (non-Javadoc)
	 * @see com.sdk.database.BaseTable#customInBackground(int, java.lang.Object)
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected OperateResult customInBackground(int type, Object cookie) {
		// An unknown token leaves ret null.
		OperateResult ret = null;
		
		if (type == TOKEN_INSERT){
			ret = insertInBackground((InsertTask)cookie);
		} else if (type == TOKEN_BATCH_INSERT){
			List<MediaItem> insertList = ((List<MediaItem>)cookie);
			ret = batchInsertBackground(insertList);
		} else if (type == TOKEN_DELETE){
			List<MediaItem> delList = (List<MediaItem>)cookie;
			ret = delInBackground(delList);
		}else if(type == TOKEN_QUERY_PHOTO){
			ret = queryPictureInBackground();
		}
		
		return ret;
	}
	
	
	/**
	 * The file comes first. If saving or copying fails, no row is inserted and ok stays false.
	 */
	private OperateResult insertInBackground(InsertTask task) {
		OperateResult ret = new OperateResult();
		
		//1.如果是存储图片的话就接收bitmap并存下
		if(null != task.bitmap){
			// Compresses the bitmap as JPEG into the item's picture path.
			ret.ok = Utils.savePic(task.item.mPicture, task.bitmap, Bitmap.CompressFormat.JPEG);
		} else {
			//如果是存储视频的话就直接拷贝缩略图
			ret.ok = FileUtils.copyFile(task.item.mPicture, task.path);
		}
		if (ret.ok){
			ContentValues cv = getContentValues(task.item);
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			try {
				// insert returns -1 on failure, for example a duplicate image path, so a value of
				// 0 or more means the row was added.
				ret.number = db.insert(mTableName, null, cv);
				ret.ok = 0L <= ret.number;
				if (ret.ok){
					List<MediaItem> list = new ArrayList<MediaItem>();
					list.add(task.item);
					ret.object = list;
				}
			} catch (Exception e) {
				ret.ok = false;
			}
		}
		
		return ret;
	}

	
	/**
	 * count starts at the list size and drops once for each row inserted. Example: with 3 items,
	 * one of which has a duplicate path, count ends at 1 and ok is false. There is no transaction,
	 * so rows already inserted stay. An exception stops the loop with count still above zero.
	 */
	private OperateResult batchInsertBackground(List<MediaItem> list) {
		OperateResult ret = new OperateResult();
		
		int count = list.size();
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		try {
			for (MediaItem item : list) {
				ContentValues cv = getContentValues(item);
				if (db.insert(mTableName, null, cv) != -1)
					count--;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ret.ok = count == 0;
		
		return ret;
	}
	
	
	/**
	 * All deletes run in one transaction. Each item is matched by its image path, and an exception
	 * on one item is caught so the remaining items are still tried.
	 */
	private OperateResult delInBackground(List<MediaItem> delList) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		List<MediaItem> realDel = new ArrayList<MediaItem>();
		try {
			db.beginTransaction();
			for (MediaItem bean : delList) {
				try {
					String whereClause = Table.IMAGE_PATH+"=?";
					String[] whereArgs = new String[]{bean.mPicture};
					
					if (db.delete(mTableName, whereClause, whereArgs) > 0){
						realDel.add(bean);
						
						//删除本地存的图片
						FileUtils.deleteFile(new File(bean.mPicture));
						
						//如果视频的路径为空的话就不执行后面的了
						if(!bean.isVideo() || TextUtils.isEmpty(bean.mVideo)){
							continue;
						}
						
						//删除本地存的视频
						FileUtils.deleteFile(new File(bean.mVideo));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally{
			// Marks the transaction successful only when at least one row was deleted; otherwise
			// endTransaction ends it without committing.
			if (!realDel.isEmpty())
				db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		OperateResult ret = new OperateResult(realDel.size());
		
		//当且仅当删除所有数据都已经删除后ret.ok才为true
		ret.ok = (delList.size() == realDel.size());
		ret.object = realDel;
		
		return ret;
	}	

	private OperateResult queryPictureInBackground(){
		// Produces "select * from media where type=0 ORDER BY create_time ASC;", with the type
		// value formatted in ASCII digits.
		String sql = String.format(Locale.ROOT, "select * from %s where %s=%d ORDER BY %s;", 
				mTableName, Table.TYPE, TYPE_IMAGE, Table.DEFAULT_SORT_ORDER);
		Cursor cursor = mOpenHelper.getReadableDatabase().rawQuery(sql, null);
		OperateResult ret = new OperateResult(cursor);
		// A null cursor gives ok false and no list.
		ret.ok = cursor != null;
		if (ret.ok && cursor != null){
			List<String> list = new ArrayList<String>();
			while (cursor.moveToNext()) {
				String path = cursor.getString(cursor.getColumnIndex(Table.IMAGE_PATH));
				list.add(path);
			}
			cursor.close();
			ret.object = list;
		}
		
		return ret;
	}

	/**
	 * Applies only when the query succeeded and returned a cursor. It reads every row, closes the
	 * cursor and replaces it with the list in object; otherwise the result is returned unchanged.
	 */
	private OperateResult convertInBackground(OperateResult result) {
		if (result.ok && result.cursor != null) {
			List<MediaItem> list = new ArrayList<MediaItem>();
			Cursor cursor = result.cursor;
			while (cursor.moveToNext()) {
				MediaItem bean = createFromCursor(cursor);
				list.add(bean);
			}
			cursor.close();
			result.object = list;
		}
		
		return result;
	}	
	
	
	/**
	 * 根据媒体数据生成Sqlite库数据
	 * 
	 * @param item 需要转换的媒体数据
	 * @return 返回转换后的SQLite可插入的数据 
	 */
	public ContentValues getContentValues(MediaItem item) {
		// _id is not set, so SQLite assigns the row id on insert.
		ContentValues cv = new ContentValues();
		cv.put(Table.TYPE, item.mType);
		cv.put(Table.DEVICE_ID, item.mDevId);
		cv.put(Table.DEVICE_NAME, item.mName);
		cv.put(Table.CURR_CHANNEL, item.mCurrChannel);
		cv.put(Table.CHANNEL_NUM, item.mChannelNum);
		cv.put(Table.FILE_SIZE, item.mSize);
		cv.put(Table.CREATE_TIME, item.mTime);
		cv.put(Table.IMAGE_PATH, item.mPicture);
		cv.put(Table.VIDEO_PATH, item.mVideo);
		
		return cv;
	}


	
	/**
	 * Columns are found by name, so the column order of "select *" does not matter, but every
	 * listed column must be in the cursor.
	 */
	public static MediaItem createFromCursor(Cursor cursor) {
		// The type is passed to the constructor; all other fields are assigned after construction.
		MediaItem bean = new MediaItem(cursor.getInt(cursor.getColumnIndex(Table.TYPE)));
		bean.Id = cursor.getLong(cursor.getColumnIndex("_id"));
		bean.mDevId = cursor.getString(cursor.getColumnIndex(Table.DEVICE_ID));
		bean.mName = cursor.getString(cursor.getColumnIndex(Table.DEVICE_NAME));
		bean.mCurrChannel = cursor.getInt(cursor.getColumnIndex(Table.CURR_CHANNEL));
		bean.mChannelNum = cursor.getInt(cursor.getColumnIndex(Table.CHANNEL_NUM));
		bean.mSize = cursor.getInt(cursor.getColumnIndex(Table.FILE_SIZE));
		bean.mPicture = cursor.getString(cursor.getColumnIndex(Table.IMAGE_PATH));
		bean.mVideo = cursor.getString(cursor.getColumnIndex(Table.VIDEO_PATH));
		bean.mTime = cursor.getLong(cursor.getColumnIndex(Table.CREATE_TIME));
		
		return bean;
	}
	
	/**
	 * 创建数据库表
	 * 
	 * @param db SQLiteDatabase类的实例对象
	 * 
	 */
	static public void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS makes repeated calls harmless. UserDatabase.onOpen calls this after
		// onCreate has marked the database as new. An SQLiteException is printed and swallowed, so
		// the caller never sees it.
		try {
			
			String sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+
	               "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
	               Table.TYPE+" INTEGER DEFAULT 0,"+
	               Table.DEVICE_ID+" TEXT DEFAULT \"\","+
	               Table.DEVICE_NAME+" TEXT DEFAULT \"\","+
	               Table.CURR_CHANNEL+" INTEGER DEFAULT 0,"+
	               Table.CHANNEL_NUM+" INTEGER DEFAULT 1,"+
	               Table.FILE_SIZE+" INTEGER DEFAULT 0,"+
	               Table.CREATE_TIME+" INTEGER NOT NULL,"+
	               Table.IMAGE_PATH+" TEXT UNIQUE ON CONFLICT ROLLBACK,"+
	               Table.VIDEO_PATH+" TEXT DEFAULT \"\""
	               + " )";
			db.execSQL(sql);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}
}
