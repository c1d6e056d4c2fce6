/*
 * Runs one DbTask on the background thread against a single database that is opened on first use
 * and shared by the whole process. It then decrements DbAsyncUtil.pendingCount, whether the task
 * returned normally or threw.
 */
package com.dataeye.async;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 在后台线程中对应用的数据库执行任务，完成后（包括出错时）从待执行计数中减去
 */
class DbTaskRunnable implements Runnable {

    private static final String DATABASE_NAME = "dataeye.db";

    /**
     * Static, so every runnable reuses the one connection once it is open.
     */
    private static SQLiteDatabase database = null;

    private DbTask task;

    DbTaskRunnable(DbTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.execute(getDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The decrement sits in finally so that a task that throws still gives back its slot
            // in the pending count.
            DbAsyncUtil.pendingCount.decrementAndGet();
        }
    }

    /**
     * Synchronized so that two threads that both see null can't open the database twice.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = DbAsyncUtil.context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
        return database;
    }

}
