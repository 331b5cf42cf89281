/*
 * Keeps a short history of used readers in the SQLite table tb_hist_swipers and turns it back into
 * DeviceModel lists. onInit opens a writable database, so start must run before save or
 * getRecords. save replaces any row with the same device name and then trims the table to
 * MAX_ROWS. getRecords reloads all rows newest first on each call and splits them by transport
 * type. Rows are read by column position: id, device name, date, image, transport type.
 */
package com.rennemex.dsscsdk.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.f.history.HistoryDbHelper;
import com.rennemex.dsscsdk.f.history.SwipeRecord;

import java.util.ArrayList;
import java.util.List;

public class HistoryStore extends SwiperModule {

    private static int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "com_rennemex_paysdk.db";
    private SQLiteDatabase sqlDatabase;
    private HistoryDbHelper dbHelper;

    /**
     * Row cap passed to insertRecord; going one over it removes the row with the lowest _id.
     */
    private int MAX_ROWS = 10;
    private ArrayList<DeviceModel> listAllModels = new ArrayList<DeviceModel>();
    /**
     * Result lists reused across calls: each getRecords call clears and refills them, so a list
     * returned earlier changes under its holder. listUsbKeys holds the audio rows.
     */
    private ArrayList<DeviceModel> listBluKeys = new ArrayList<DeviceModel>();
    private ArrayList<DeviceModel> listUsbKeys = new ArrayList<DeviceModel>();

    public HistoryStore() {
        super(HistoryStore.class.getSimpleName());
    }

    @Override
    protected void onInit(Context context) {
        dbHelper = new HistoryDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        sqlDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Deletes the first row already stored under this name before inserting, so a reused reader
     * moves to the newest position instead of appearing twice. Only name, date and transport type
     * are written, and the result is always 0.
     */
    private long insertRecord(DeviceModel model, int mInserted) {
        String selectSQL = "SELECT * FROM tb_hist_swipers WHERE deviceName = ?";
        Cursor cursor = sqlDatabase.rawQuery(selectSQL, new String[]{String.valueOf(model.getDeviceName())});
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            String id = cursor.getString(0);
            deleteRecord(id);
        }
        cursor.close();

        ContentValues contentValues = new ContentValues();
        contentValues.put("deviceName", model.getDeviceName());
        contentValues.put("date", model.getDate());
        contentValues.put("transType", model.getTransportType());
        sqlDatabase.insert("tb_hist_swipers", "_id", contentValues);

        Cursor cursor2 = sqlDatabase.query("tb_hist_swipers", null, null, null, null, null, "_id DESC");

        // One insert adds one row, so dropping one row keeps the count at the cap. With 10 rows a
        // new name makes 11; 11 > 10, so the lowest _id goes and 10 remain. A known name is
        // deleted then inserted, and the count stays at 10.
        if (cursor2.getCount() > mInserted) {
            trimOldest();
        }
        cursor2.close();
        Logger.log("插入历史数据成功!", "");
        return 0L;
    }

    public void save(DeviceModel deviceModel) {
        if (sqlDatabase.isOpen()) {
            insertRecord(deviceModel, MAX_ROWS);
        }
    }

    /**
     * Uses the same selector values as DeviceConfigLoader: 7937 gives audio, 7938 bluetooth, and
     * 7936 or anything else gives all rows. Entries built here keep operate -1 and have no filters
     * or image.
     */
    public ArrayList<DeviceModel> getRecords(int operate) {
        refreshLists();
        if (7936 == operate) {
            return listAllModels;
        }
        if (7937 == operate) {
            return listUsbKeys;
        }
        if (7938 == operate) {
            return listBluKeys;
        }
        return listAllModels;
    }

    private void refreshLists() {
        // With the database closed, the lists keep their previous contents.
        if (sqlDatabase.isOpen()) {
            listAllModels.clear();
            listBluKeys.clear();
            listUsbKeys.clear();
            List<SwipeRecord> list = queryRecords();
            for (int i = 0; i < list.size(); i++) {
                DeviceModel dModel = new DeviceModel();
                dModel.setDate(list.get(i).getDate());
                dModel.setDeviceName(list.get(i).getDeviceName());
                dModel.setTransportType(list.get(i).getTransType());
                if ("audio".equals(list.get(i).getTransType())) {
                    listUsbKeys.add(dModel);
                } else if ("bluetooth".equals(list.get(i).getTransType())) {
                    listBluKeys.add(dModel);
                }
                listAllModels.add(dModel);
            }
        }
    }

    private boolean deleteRecord(String id) {
        return sqlDatabase.delete("tb_hist_swipers", "_id=?", new String[]{id}) != 0;
    }

    private void trimOldest() {
        Cursor cursor = sqlDatabase.query("tb_hist_swipers", null, null, null, null, null, "_id");
        cursor.moveToFirst();
        // Ascending _id puts the oldest row first. It is deleted only if its device name column is
        // non-null, and at most one row goes per call.
        if (!cursor.isAfterLast()) {
            if (cursor.getString(1) != null) {
                deleteRecord(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    private List<SwipeRecord> queryRecords() {
        List<SwipeRecord> swipeRecords = new ArrayList<SwipeRecord>();
        Cursor cursor = sqlDatabase.query("tb_hist_swipers", null, null, null, null, null, "_id DESC");
        cursor.moveToFirst();
        // Reading stops at the first row whose device name is null, so rows after it are not
        // returned.
        while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
            SwipeRecord record = new SwipeRecord();
            record.setId(cursor.getString(0));
            record.setDeviceName(cursor.getString(1));
            record.setDate(cursor.getString(2));
            record.setDeviceImg(cursor.getString(3));
            record.setTransType(cursor.getString(4));
            swipeRecords.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return swipeRecords;
    }
}
