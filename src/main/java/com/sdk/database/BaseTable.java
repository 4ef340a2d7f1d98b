/*
 * Base for an SQLite table whose operations run asynchronously. Each inner* method checks its
 * arguments, wraps them in a small args object and queues it on one shared static TaskThread with
 * an OPERATE_ token and a new OperateTask. OperateTask.onRun dispatches on the token to the
 * matching *InBackground method, which returns an OperateResult. onCallback gives that result to
 * the caller's listener and, when dataChanged is set, to every registered observer. Subclasses can
 * override the *InBackground methods, and customInBackground serves their own operations.
 */
package com.sdk.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.sdk.thread.TaskThread;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("HandlerLeak")
public class BaseTable {
    
    public static final int OPERATE_QUERY = 1;
    public static final int OPERATE_INSERT = 2;
    public static final int OPERATE_DELETE = 3;
    public static final int OPERATE_UPDATE = 4;
    public static final int OPERATE_REPLACE = 5;
    public static final int OPERATE_RAW_QUERY = 6;
    public static final int OPERATE_EXEC_SQL = 7;
    public static final int OPERATE_CUSTOM = 8;
	
    /**
     * Set only by close and read through isClosed.
     */
    protected boolean mIsClosed = false;
	protected String mTableName = null;
	protected SQLiteOpenHelper mOpenHelper = null;
	/**
	 * Static, so every BaseTable instance hands its tasks to the same TaskThread.
	 */
	protected static TaskThread mDbThread = null;
	/**
	 * A set, so an observer added twice is notified once per change.
	 */
	protected Set<OnDataChangedObserver> mObservers = new HashSet<OnDataChangedObserver>();

	protected interface BaseColumn {
	    public static final String ID =  android.provider.BaseColumns._ID;
	}
	
    public static interface OnOperateListener {
        public void onResult(OperateResult result);
    }
    
    public static interface OnDataChangedObserver {
        public void onChanged(int token, OperateResult result);
    }

    /**
     * Rejects an empty table name or a null helper, so later operations can rely on both.
     */
    protected BaseTable(SQLiteOpenHelper helper, String tableName) {
        if (TextUtils.isEmpty(tableName) || helper == null) {
            throw new IllegalArgumentException("params cannot be null.");
        }
        mTableName = tableName;
        mOpenHelper = helper;
	}
    
    public void addObserver(OnDataChangedObserver observer) {
        mObservers.add(observer);
    }
    
    public void removeObserver(OnDataChangedObserver observer) {
        mObservers.remove(observer);
    }
    
    public void removeAllObserver() {
        mObservers.clear();
    }
    
    public String getTableName() {
        return mTableName;
    }
    
    public boolean isClosed() {
        return mIsClosed;
    }
    
    /**
     * Observers are cleared, so callbacks that finish after close reach only their own listener.
     */
    protected void close() {
        removeAllObserver();
        mIsClosed = true;
    }

    /**
     * No argument checks here; a null selection selects all rows. The listener receives the open
     * Cursor in the result, and nothing here closes it.
     */
    public final void innerQuery(String[] projection, String selection, String[] selectionArgs, String orderBy,
            OnOperateListener listener) {
        getDbThread().addTask(OPERATE_QUERY, new QueryArgs(projection,selection,selectionArgs,orderBy),  
                new OperateTask(listener));

    }

    /**
     * An empty ContentValues is rejected before queuing, as well as null.
     */
    public final void innerInsert(ContentValues values, OnOperateListener listener) {
        if (values == null || values.size() <= 0) {
            throw new IllegalArgumentException("Insert value cannot be null.");
        }
        getDbThread().addTask(OPERATE_INSERT, values,  
                new OperateTask(listener));
    }

    /**
     * An empty where clause throws, so this path cannot delete every row.
     */
    public final void innerDelete(String whereClause, String[] whereArgs, OnOperateListener listener) {
        if (TextUtils.isEmpty(whereClause)) {
            throw new IllegalArgumentException("Params cannot be null.");
        }
        getDbThread().addTask(OPERATE_DELETE, new DeleteArgs(whereClause,whereArgs),  
                new OperateTask(listener));
    }

    /**
     * Both the values and a non-empty where clause are required, so a whole-table update cannot be
     * queued from here.
     */
    public final void innerUpdate(ContentValues values, String whereClause, String[] whereArgs, OnOperateListener listener) {
        if (values == null || TextUtils.isEmpty(whereClause)) {
            throw new IllegalArgumentException("Params are not right!");
        }
        getDbThread().addTask(OPERATE_UPDATE, new UpdateArgs(values,whereClause,whereArgs),  
                new OperateTask(listener));
    }

    public final void innerReplace(ContentValues values, OnOperateListener listener) {
        if (values == null) {
            throw new IllegalArgumentException("Params are not right!");
        }
        getDbThread().addTask(OPERATE_REPLACE, values,  
                new OperateTask(listener));
    }

	public final void innerRawQuery(String sql, String[] selectionArgs, OnOperateListener listener) {
	    if (TextUtils.isEmpty(sql)) {
            throw new IllegalArgumentException("Params are not right!");
        }
	    getDbThread().addTask(OPERATE_RAW_QUERY, new RawQueryArgs(sql,selectionArgs),  
	            new OperateTask(listener));
	}
	
	public final void innerExecSQL(String sql, Object[] bindArgs, OnOperateListener listener) {
        if (TextUtils.isEmpty(sql)) {
            throw new IllegalArgumentException("Params are not right!");
        }
        getDbThread().addTask(OPERATE_EXEC_SQL, new ExecSQLArgs(sql,bindArgs),
                new OperateTask(listener));
    }

	/**
	 * The pair (token, cookie) reaches customInBackground. In the base class that returns null, so
	 * the listener gets null and no observer is notified.
	 */
	public final void innerCustom(int token, Object cookie, OnOperateListener listener) {
	    getDbThread().addTask(OPERATE_CUSTOM, new CustomArgs(token, cookie),  
                new OperateTask(listener));
    }


    /**
     * ok reflects only whether a Cursor came back. dataChanged stays false, so queries never
     * notify observers.
     */
    protected OperateResult queryInBackground(String[] projection, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(mTableName, projection, selection, selectionArgs, null, null, orderBy);
        OperateResult ret = new OperateResult(cursor);
        ret.ok = cursor != null;
        return ret;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so ok and dataChanged are both set only for a
     * real row id.
     */
    protected OperateResult insertInBackground(ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(mTableName, null, values);
        OperateResult ret = new OperateResult(rowId);
        ret.ok = 0 <= rowId;
        ret.dataChanged = ret.ok;
        return ret;
    }

    protected OperateResult deleteInBackground(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The transaction commits only when at least one row went. If delete throws, rowCount stays
        // -1 and the transaction is rolled back before the exception propagates.
        int rowCount = -1;
        try {
            db.beginTransaction();
            rowCount = db.delete(mTableName, whereClause, whereArgs);
        } finally {
            if (rowCount > 0) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        OperateResult ret = new OperateResult(rowCount);
        ret.ok = rowCount >= 0;
        ret.dataChanged = ret.ok;
        return ret;
    }

    /**
     * Uses the same commit rule as delete. A match of zero rows rolls back the empty transaction,
     * yet ok and dataChanged are still true because 0 >= 0.
     */
    protected OperateResult updateInBackground(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int rowCount = -1;
        try {
            db.beginTransaction();
            rowCount = db.update(mTableName, values, whereClause, whereArgs);
        } finally {
            if (rowCount > 0) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        }
        OperateResult ret = new OperateResult(rowCount);
        ret.ok = rowCount >= 0;
        ret.dataChanged = ret.ok;
        return ret;
    }

    /**
     * replace also returns -1 on failure, so success is a non-negative row id.
     */
    protected OperateResult replaceInBackground(ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.replace(mTableName, null, values);
        OperateResult ret = new OperateResult(rowId);
        ret.ok = 0 <= rowId;
        ret.dataChanged = ret.ok;
        return ret;
    }
    
    protected OperateResult rawQueryInBackground(String sql, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        OperateResult ret = new OperateResult(cursor);
        ret.ok = cursor != null;
        return ret;
    }
    
    /**
     * Only SQLException is turned into ok = false; other runtime exceptions propagate. dataChanged
     * is never set here, so observers are not told about statements run this way.
     */
    protected OperateResult execSQLInBackground(String sql, Object[] bindArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        OperateResult ret = new OperateResult();
        try {
            if (bindArgs != null) {
                db.execSQL(sql, bindArgs);
            } else {
                db.execSQL(sql);
            }
            ret.ok = true;
        } catch (SQLException e) {
            ret.ok = false;
        }
        return ret;
    }
    
    /**
     * Hook for subclasses; the token and cookie are the values given to innerCustom.
     */
    protected OperateResult customInBackground(int token, Object cookie) {
        return null;
    }
    
    /**
     * One instance per queued call, so mListener and mToken belong to that single operation.
     */
    class OperateTask implements TaskThread.RunTask {
        OnOperateListener mListener;
        int mToken = -1;
        
        public OperateTask(OnOperateListener listener) {
            mListener = listener;
        }

        @Override
        public Object onRun(int token, Object cookie) {
            OperateResult result = null;
            // Kept so onCallback can tell observers which kind of operation changed the data.
            mToken = token;
            // The cookie's class must match the token as queued by the inner* methods. An unknown
            // token leaves result null.
            switch (token) {
            case OPERATE_QUERY:
                QueryArgs arg = (QueryArgs)cookie;
                result = queryInBackground(arg.projection, arg.selection, arg.selectionArgs, arg.orderBy);
                break;
            case OPERATE_INSERT:
                result = insertInBackground((ContentValues)cookie);
                break;
            case OPERATE_DELETE:
                DeleteArgs dArg = (DeleteArgs)cookie;
                result = deleteInBackground(dArg.selection, dArg.selectionArgs);
                break;
            case OPERATE_UPDATE:
                UpdateArgs uArg = (UpdateArgs)cookie;
                result = updateInBackground(uArg.values, uArg.selection, uArg.selectionArgs);
                break;
            case OPERATE_REPLACE:
                result = replaceInBackground((ContentValues)cookie);
                break;
            case OPERATE_RAW_QUERY:
                RawQueryArgs rArg = (RawQueryArgs)cookie;
                result = rawQueryInBackground(rArg.sql, rArg.bindArgs);
                break;
            case OPERATE_EXEC_SQL:
                ExecSQLArgs eArg = (ExecSQLArgs)cookie;
                result = execSQLInBackground(eArg.sql, eArg.bindArgs);
                break;
            case OPERATE_CUSTOM:
                CustomArgs cArg = (CustomArgs)cookie;
                result = customInBackground(cArg.token, cArg.cookie);
                break;
            }
            return result;
        }

        @Override
        public void onCallback(Object obj) {
            // The listener always runs first, even for a null result. Observers follow only when
            // the result reports a data change.
            OperateResult result = (OperateResult)obj;
            if (mListener != null) {
                mListener.onResult(result);
            }
            if (result != null && result.dataChanged && !mObservers.isEmpty()) {
                // Iterating over a copy lets an observer add or remove observers inside onChanged
                // without a ConcurrentModificationException on mObservers.
                Set<OnDataChangedObserver> observers = new HashSet<OnDataChangedObserver>();
                for (OnDataChangedObserver observer : mObservers) {
                    observers.add(observer);
                }
                for (OnDataChangedObserver observer : observers) {
                    observer.onChanged(mToken,result);
                }
            }
        }
    }
    
    /**
     * Creates a new TaskThread when none exists or the current one reports it is not running, so
     * the first call and any call after stopDbThread get a fresh one.
     */
    protected static TaskThread getDbThread() {
        if (mDbThread == null || !mDbThread.IsRunning()) {
            mDbThread = new TaskThread();
        } else {
            mDbThread.isAlive();
        }
        return mDbThread;
    }

    /**
     * Clearing the field makes the next getDbThread create a new thread.
     */
    protected static void stopDbThread() {
        if (mDbThread != null) {
            mDbThread.Stop();
            mDbThread = null;
        }
    }

    /**
     * Holders that carry each operation's arguments as the single cookie object given to addTask.
     */
    static class QueryArgs {
        public String[] projection;
        public String selection;
        public String[] selectionArgs;
        public String orderBy;
        public QueryArgs(String[] projection, String selection, String[] selectionArgs, String orderBy) {
           this.projection = projection;
           this.selection = selection;
           this.selectionArgs = selectionArgs;
           this.orderBy = orderBy;
        }
    }
    
    static class DeleteArgs {
        public String selection;
        public String[] selectionArgs;
        public DeleteArgs(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
    }
    
    static class UpdateArgs {
        public ContentValues values;
        public String selection;
        public String[] selectionArgs;
        public UpdateArgs(ContentValues values, String selection, String[] selectionArgs) {
            this.values = values;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }
    }
    
    static class RawQueryArgs {
        public String sql;
        public String[] bindArgs;
        public RawQueryArgs(String sql, String[] bindArgs) {
            this.sql = sql;
            this.bindArgs = bindArgs;
        }
    }

    static class CustomArgs {
        public int token;
        public Object cookie;
        public CustomArgs(int token, Object cookie) {
            this.token = token;
            this.cookie = cookie;
        }
    }
    
    static class ExecSQLArgs {
        public String sql;
        public Object[] bindArgs;
        public ExecSQLArgs(String sql, Object[] bindArgs) {
            this.sql = sql;
            this.bindArgs = bindArgs;
        }
    }
    
    /**
     * number holds the row id for insert and replace, or the affected-row count for delete and
     * update; it stays -1 when unused. ok reports success and dataChanged drives observer
     * notification.
     */
    protected static class OperateResult {
        public boolean ok = false;
        public boolean dataChanged = false;
        public long number = -1;
        public Cursor cursor = null;
        public Object object = null;
        
        public OperateResult() {
        }
        
        public OperateResult(long number) {
            this.number = number;
        }
        
        public OperateResult(Cursor cursor) {
            this.cursor = cursor;
        }
        
        /**
         * Lets customInBackground overrides report a change without a row number or cursor.
         */
        public OperateResult(boolean changed) {
            this.dataChanged = changed;
        }
    }
}
