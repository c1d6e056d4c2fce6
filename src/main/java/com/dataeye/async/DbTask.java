/*
 * Implementations get the database that DbTaskRunnable opens, and it ignores their return value.
 */
package com.dataeye.async;

import android.database.sqlite.SQLiteDatabase;

/**
 * 在后台线程中对数据库执行的一项操作
 */
public interface DbTask {

    Object execute(SQLiteDatabase database);

}
