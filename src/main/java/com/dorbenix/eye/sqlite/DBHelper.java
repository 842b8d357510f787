/*
 * Creates the SQLite schema of qveye_db, version 1, with three tables: device_folder for folder
 * names, device for devices filed in folders, and device_all for a user's full device list. One
 * shared instance comes from getInstance.
 */
package com.dorbenix.eye.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库和表
 *
 */
public class DBHelper extends SQLiteOpenHelper {

	public final String DEVICEFOLDER = "device_folder";
	/**
	 * Rows of this table are keyed by (deviceid, foldername, username), so one device can sit in
	 * several folders of the same user.
	 */
	public final String DEVICE = "device";
	//只按username来操作
	private  final String CREATE_DEVICETABLE_SQL = "CREATE TABLE IF NOT EXISTS " + DEVICE +
			" (" + "devicename" + " varchar , " + "deviceid" + " varchar , "
			+ " foldername varchar"
			+ " ,devicedata text,username varchar"
			+",primary key(deviceid,foldername,username)"
			+")";
	/**
	 * Folder names are unique per user through the (name, username) key.
	 */
	private  final String CREATE_DEVICEFOLDERTABLE_SQL = "CREATE TABLE IF NOT EXISTS " + DEVICEFOLDER +
			" (" + "name" + " varchar,"
			+"username varchar"
			+",primary key(name,username)"+")";
	/**
	 * Holds one serialized device per device id and user.
	 */
	private final String CREATE_DEVICEALLTABLE_SQL="CREATE TABLE IF NOT EXISTS device_all" +
			"(deviceId varchar,username varchar,devicedata varchar,primary key(deviceId,username))";

	private final String DROP_DEVICEFOLDERTABLE_SQL = "DROP TABLE IF EXISTS " + DEVICEFOLDER;
	private final String DROP_DEVICETABLE_SQL = "DROP TABLE IF EXISTS " + DEVICE;
	private final String DROP_DEVICEALLTABLE_SQL="DROP TABLE IF EXISTS device_all";
	//隐藏初始方法
	private DBHelper(Context context) {
		super(context, "qveye_db", null, 1);
	}

	private static DBHelper helper=null;

	/**
	 * Keeps the context of the first call; later calls get that instance whatever context they
	 * pass.
	 */
	public static DBHelper getInstance(Context context){
		if (helper == null) {
			synchronized (DBHelper.class) {
				if (helper == null) {
					helper=new DBHelper(context);
				}
			}
		}
		return helper;
	}

	//创建数据库
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建表
		db.execSQL(CREATE_DEVICEFOLDERTABLE_SQL);
		db.execSQL(CREATE_DEVICETABLE_SQL);
		db.execSQL(CREATE_DEVICEALLTABLE_SQL);
	}

	//更新数据库
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops all three tables and recreates them, so stored folders and
		// devices are lost.
		db.execSQL(DROP_DEVICEFOLDERTABLE_SQL);
		db.execSQL(DROP_DEVICETABLE_SQL);
		db.execSQL(DROP_DEVICEALLTABLE_SQL);
		onCreate(db);
	}


}
