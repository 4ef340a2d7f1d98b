package com.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库类的总管理类
 * 
 *
 */
public class UserDatabase extends SQLiteOpenHelper {
	//数据库版本变更 -->> 需要变更代码中定义中的值
	private static final int USER_DATABASE_VERSION = 4;
	
    /**
     * Set by onCreate and cleared by onOpen, so the tables are created once, right after the
     * database file is made.
     */
    private boolean isDBCreated = false;
	
	//使用Pair类来存放数据库的单例模式
	private static Pair<String, UserDatabase> sInstance = null;

	//存储数据库所有表的名称和表
	private Map<String, BaseTable> mTableList = new HashMap<String, BaseTable>();

	//存放设备数据库实例的上下文
	protected Context mContext;

	/**
	 * 获取当前打开数据库实例
	 * 
	 * @return 返回数据库管理类的实例,如果当前没有数据库打开则返回null
	 */
	synchronized public static UserDatabase getInstance() {
		return sInstance != null ? sInstance.second : null;  //Pair<String, UserDatabase>的第2个成员
	}

	/**
	 * 打开一个数据库
	 * @param context 数据库cursor需使用到的上下文环境
	 * @param name 数据库文件名
	 * @return 返回当前打开数据库实例
	 */
	public static UserDatabase openDatabase(Context context, String name) {			
		if (TextUtils.isEmpty(name)) {
			throw new IllegalArgumentException("Name of Database cannot be null.");
		}
		
		if (sInstance != null) {
			// Only one database stays open. A different name closes the previous one along with
			// its tables. The same name returns the existing instance.
			if (!name.equals(sInstance.first)) {
				sInstance.second.close();  //sInstance.first 和sInstance.second 分别为sInstance 的两个成员第一个是String，是数据库文件名的名称，
				                             //第二个是对应数据库的数据库管理UserDatabase
				sInstance = null;
			}
		}

		if (sInstance == null) {
			//确保数据库存放文件是以".db"结尾的
			String finalName = name;
			// The pair keeps the name as given, not finalName. "user" and "user.db" open the same
			// file but count as different names here.
			if (!name.endsWith(".db") && !name.endsWith(".DB"))
				finalName += ".db";
			
			//创建数据库管理类实例
			UserDatabase userDatabase = new UserDatabase(context, finalName);
			
			//创建一个Pair键值对类
			sInstance = new Pair<String, UserDatabase>(name, userDatabase);
		}
		return sInstance.second;
	}

	/**
	 * 关闭数据库,释放资源,并销毁数据库管理类的实例
	 */
	public static void closeDatabase() {
		if (sInstance != null) {
			sInstance.second.close();
			sInstance = null;
		}
	}

	/**
	 * 根据数据库内的表名快速获取表的实例对象
	 * @param tableName 数据库中的表名
	 * @return 与表名匹配的表的实例,不存在返回null
	 */
	public static BaseTable getCurrTable(String tableName) {
		UserDatabase uDb = getInstance();
		return uDb != null ? uDb.getStorageTable(tableName) : null;
	}


	/**
	 * 构造函数
	 * @param context 创建数据库游标所需的环境上下文类
	 * @param name 数据库名称
	 */
	protected UserDatabase(Context context, String name) {
		super(context, name, null, USER_DATABASE_VERSION);
		mContext = context;
	}

	/**
	 * 获取数据库中的每张表的类对象实例
	 * @param tableName 数据库表名
	 * @return 与数据库表名相对应的表对象实例,不存在返回null
	 */
	public BaseTable getStorageTable(String tableName) {
		// Tables are built lazily and cached by name. An unknown name returns null and is not cached.
		BaseTable table = null;	
		if (!TextUtils.isEmpty(tableName)) {
			if (mTableList.containsKey(tableName)) {
				table = mTableList.get(tableName);
			} 
			else {
				//创建一个"设备"表
				if (tableName.equals(DeviceTable.TABLE_NAME)) {
					table = new DeviceTable(this);
				}
				//创建一个"视频信息"表或者"图片信息"表
				else if (tableName.equals(MediaTable.TABLE_NAME)) {
					table = new MediaTable(this);
				} 

				if (table != null)
					mTableList.put(tableName, table);
			}
		}
		return table;
	}

	
	@Override
	public void onOpen (SQLiteDatabase db) {
		super.onOpen(db);	
		
		// onOpen runs after onCreate on first open, so the tables are created here instead.
		if(isDBCreated)
		{
			DeviceTable.createTable(db);
			MediaTable.createTable(db);
			isDBCreated = false;
		}
	}
	
	/**
	 * 关闭数据库
	 */
	@Override
	public synchronized void close() {
		// Tables are closed and dropped before the helper itself closes.
		for (BaseTable table : mTableList.values()) {
			table.close();
		}
		mTableList.clear();

		super.close();
	}
	
	
	//数据库被创建时的函数，只有在数据库文件不存在的时候才会被调用
	@Override 
	public void onCreate(SQLiteDatabase db) {
		isDBCreated = true;
		
		//这里不需要添加创建表的操作，因为接下去被调用的onOpen（）函数里有实现。
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// This runs only when the upgrade crosses version 4, for example from 3 to 4. Only the
		// device table is upgraded.
		if (oldVersion < USER_DATABASE_VERSION
				&& USER_DATABASE_VERSION <= newVersion) {
			//数据库版本变更
			upgradeOldTable(db);
		}
	}
	
	private void upgradeOldTable(SQLiteDatabase db) {
		DeviceTable.upgradeTable(db);
	}
}
