/*
 * Runs one SQL statement on the database it is given, with or without bind arguments, then runs a
 * chained follow-up task on the same database if one is set.
 */
package com.dataeye.async;

import android.database.sqlite.SQLiteDatabase;

class SqlTask extends BaseDbTask {

    private String sql;
    private Object[] bindArgs;
    private ChainedDbTask nextTask;

    public SqlTask(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    @Override
    public Object execute(SQLiteDatabase database) {

        if (bindArgs == null) {
            database.execSQL(sql);
        } else {
            database.execSQL(sql, bindArgs);
        }

        if (nextTask != null) {
            nextTask.execute(database);
        }

        return null;
    }

}
