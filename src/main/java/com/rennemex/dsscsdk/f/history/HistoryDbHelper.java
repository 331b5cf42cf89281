/*
 * SQLite helper that creates one table of swipe history rows (device name, date, device image,
 * transaction type) the first time the database is created; the database name, cursor factory and
 * version all come from the caller.
 */
package com.rennemex.dsscsdk.f.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDbHelper extends SQLiteOpenHelper {

    private String createTableSql = "CREATE TABLE IF NOT EXISTS tb_hist_swipers(_id integer primary key,"
            + "deviceName varchar,date varchar,deviceImg varchar,transType varchar)";

    public HistoryDbHelper(Context context, String db, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, db, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

}
