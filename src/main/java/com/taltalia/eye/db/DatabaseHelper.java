/*
 * Creates the app's SQLite schema: device folders, devices stored per folder and per user as
 * serialized blobs, a per-user table of all devices, and a list of alarm ids. One lazily built
 * instance is shared through getInstance, and DeviceDao opens its database through it.
 */
package com.taltalia.eye.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Only the context passed on the first call is kept.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        // Database file "qveye_db" at schema version 2; a higher version makes SQLiteOpenHelper
        // call onUpgrade.
        super(context, "qveye_db", null, 2);
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // Built only on the first call; later calls return this instance whatever
                    // context they pass.
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //设备分组信息
        db.execSQL("CREATE TABLE IF NOT EXISTS device_folder (name varchar," +
                "username varchar," +
                "primary key(name,username)" +
                ")");

        //设备信息表 devicename 设备名称 ，deviceid 设备id，foldername 分组名称，devicedata 序列化后的设备数据
        db.execSQL("CREATE TABLE IF NOT EXISTS device (devicename varchar , " +
                "deviceid varchar , " +
                " foldername varchar ," +
                "devicedata text," +
                "username varchar," +
                "primary key(deviceid,foldername,username)" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS device_all(deviceId varchar,username varchar,devicedata varchar,primary key(deviceId,username))");

        //alarm_select告警查询表
        db.execSQL("CREATE TABLE IF NOT EXISTS alarm_select (alarmid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Upgrading reruns onCreate. Every statement there uses IF NOT EXISTS, so existing tables
        // and their rows are left as they are and only missing tables are added.
        onCreate(db);
    }
}
