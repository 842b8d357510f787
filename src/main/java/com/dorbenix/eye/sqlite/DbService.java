/*
 * Stores a user's devices and folders in the database that DBHelper creates. Devices are saved as
 * Java-serialized Device objects in BLOB columns: addDevice and the batch methods file them into
 * folders in the device table, addDeviceAll and getDevList handle the full list in device_all, and
 * the folder methods manage device_folder. Most queries filter by a user name taken either from
 * SpUtil at call time or from a parameter. Every method goes through one lazily opened
 * SQLiteDatabase held in db, which close releases.
 */
package com.dorbenix.eye.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorbenix.eye.entity.Device;
import com.dorbenix.eye.entity.DeviceFolder;
import com.dorbenix.eye.utils.LogUtils;
import com.dorbenix.eye.utils.SpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DbService {
    /**
     * The first context passed to getInstance is kept for the singleton's life and used for both
     * SpUtil and DBHelper.
     */
    private Context context;
    /**
     * Filled by getDb; the batch methods call setTransactionSuccessful and endTransaction on it
     * directly, after getDb has set it.
     */
    private SQLiteDatabase db;
    private final String DEVICE_FOLDER="device_folder";
    private static DbService instance;

    private DbService(Context context) {
        this.context = context;
    }

    public static DbService getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DbService(context);
                }
            }
        }
        return instance;
    }


    /**
     * Serializes the device with ObjectOutputStream and writes it with REPLACE, so a row with the
     * same device id, folder and current user is overwritten rather than duplicated. Any failure,
     * such as a Device that cannot be serialized, is caught and only logged.
     */
    public void addDevice(Device device, String folderName) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(device);
            objectOutputStream.flush();
            byte[] byt = arrayOutputStream.toByteArray();
            objectOutputStream.close();
            arrayOutputStream.close();
            SQLiteDatabase database = getDb();
            String sql = "replace into device (devicename,deviceid,foldername,devicedata,username) " +
                    "values(?,?,?,?,?)";
            database.execSQL(sql, new Object[]{device.getDevicename(), device.getDeviceId(),
                    folderName, byt, SpUtil.getInstance(context).getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The condition names only deviceid, so the device's rows in every folder and for every user
     * are deleted.
     */
    public void removeDevice(Device device) {
        String deviceId = device.getDeviceId();
        SQLiteDatabase database = getDb();
        String sql = "delete from device where deviceid=?";
        database.execSQL(sql, new Object[]{deviceId});
    }

    /**
     * 添加device到local数据库中
     *
     * @param device
     */
    public void addDeviceAll(Device device) {

        // Same serialization as addDevice, but the row is keyed by device id and user in
        // device_all, so adding a device again replaces its stored blob.
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            objectOutputStream.writeObject(device);
            objectOutputStream.flush();
            byte[] byt = arrayOutputStream.toByteArray();
            objectOutputStream.close();
            arrayOutputStream.close();
            SQLiteDatabase database = getDb();
            String sql = "replace into device_all (deviceid,devicedata,username) values(?,?,?)";
            database.execSQL(sql, new Object[]{device.getDeviceId(), byt, SpUtil.getInstance(context).getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 按user名称删除所有local里的device
     */
    public void deleteDeviceAll() {
        SQLiteDatabase database = getDb();
        String sql = "delete from device_all where username=?";
        database.execSQL(sql, new Object[]{SpUtil.getInstance(context).getUserName()});
    }

    /**
     * 批量添加/local数据库
     *
     * @param devlist
     */
    public boolean batchAddDeviceAll(List<Device> devlist) {
        // All inserts run in one transaction; because addDeviceAll catches its own exceptions, a
        // failing device is logged and skipped while the rest still commit and true is returned.
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            for (Device device : devlist) {
                addDeviceAll(device);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 添加到收藏
     *
     * @param devlist
     * @return
     */
    public boolean batchAddDevice(List<Device> devlist, String folderName) {
        // As in batchAddDeviceAll, addDevice absorbs its own errors, so false comes only when the
        // loop itself throws, for example on a null list, and then endTransaction rolls everything
        // back.
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            for (Device device : devlist) {
                addDevice(device, folderName);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

    }

    /**
     * 删除收藏
     *
     * @param devlist
     * @return
     */
    public boolean batchRemoveDevice(List<Device> devlist) {
        // removeDevice does not catch, so one failing delete skips setTransactionSuccessful,
        // endTransaction rolls back the whole batch, and false is returned.
        SQLiteDatabase database = getDb();
        database.beginTransaction();
        try {
            for (Device device : devlist) {
                removeDevice(device);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return false;
    }

    /**
     * 从local数据库中删除device
     *
     * @param device
     * @return
     */
    public int removeLocalDevice(Device device) {
        String deviceId = device.getDeviceId();
        String username = SpUtil.getInstance(context).getUserName();
        SQLiteDatabase database = getDb();

        // Returns the number of deleted rows, 0 when the device is not in the current user's list;
        // SQLite matches column names without regard to case, so deviceId here is the same column
        // as deviceid.
        return database.delete("device_all", "deviceId=? and username=?",
                new String[]{deviceId, username});
    }

    /**
     * 从收藏中删除
     *
     * @param device
     * @return
     */
    public int removeCollectDevice(Device device) {
        // Uses the folder name stored on the Device, which getCollectedDevFromFolder sets from the
        // row it was read from, so only that folder's entry goes.
        String deviceId = device.getDeviceId();
        String floderName = device.getFolderName();
        String username = SpUtil.getInstance(context).getUserName();
        SQLiteDatabase database = getDb();
        return database.delete("device", "deviceid=? and foldername=? and username=?",
                new String[]{deviceId, floderName, username});
    }

    /**
     * Clears every folder entry of the current user and returns how many rows were removed.
     */
    public int removeAllCollectDevice() {
        String username = SpUtil.getInstance(context).getUserName();
        SQLiteDatabase database = getDb();
        return database.delete("device", "username=?", new String[]{username});
    }

    /**
     * Removes only the device entries of one folder; the folder row stays in device_folder until
     * deleteFolder removes it.
     */
    public int removeCollectDevices(String folderName) {
        String username = SpUtil.getInstance(context).getUserName();
        SQLiteDatabase database = getDb();
        return database.delete("device", "username=? and foldername=?", new String[]{username, folderName});
    }


    /**
     * 删除文件夹
     *
     * @param folderName
     * @param userName
     * @return
     */
    public int deleteFolder(String folderName, String userName) {
        // Deletes only the folder row; devices filed under that name must be removed separately,
        // for example with removeCollectDevices.
        SQLiteDatabase database = getDb();
        return database.delete("device_folder", "username=? and name=?", new String[]{userName, folderName});
    }

    /**
     * 是否收藏
     *
     * @param device
     * @return
     */
    public boolean isDeviceCollect(Device device) {
        // A device counts as collected if it sits in any folder of the current user.
        SQLiteDatabase database = getDb();
        String username = SpUtil.getInstance(context).getUserName();
        String sql = "select * from device where deviceid=? and username=?";
        Cursor cursor = database.rawQuery(sql, new String[]{device.getDeviceId(), username});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            return false;
        }
    }


    /**
     * 返回当前用户的文件夹
     *
     * @return 文件夹列表
     */
    public List<DeviceFolder> getFolders() {
        String userName = SpUtil.getInstance(context).getUserName();
        List<DeviceFolder> list = new ArrayList<>();
        SQLiteDatabase database = getDb();
        String sql = "select * from device_folder where username=?";
        Cursor cursor = database.rawQuery(sql, new String[]{userName});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns follow table order, so index 0 is the folder name and index 1 the user
                // name.
                DeviceFolder info = new DeviceFolder(cursor.getString(0), cursor.getString(1));
                list.add(info);
            }
        }
        cursor.close();
        return list;
    }

    /**
     * read name and device info from database
     *
     * @return
     */
    public List<Device> getCollectedDevFromFolder(String username, String folderName) {
        List<Device> list = new ArrayList<>();
        SQLiteDatabase database = getDb();
        Cursor cursor;
        // A null or empty folder name drops the folder filter and returns the user's devices from
        // all folders, which is how getCollectedDevice reads everything.
        if (!TextUtils.isEmpty(folderName)) {
            cursor = database.rawQuery("select * from device where username=? and foldername=?", new String[]{username, folderName});
        } else {
            cursor = database.rawQuery("select * from device where username=?", new String[]{username});
        }

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    byte[] byt = cursor.getBlob(cursor.getColumnIndex("devicedata"));
                    ByteArrayInputStream byt_arraystram = new ByteArrayInputStream(byt);
                    ObjectInputStream obj_inputStream = new ObjectInputStream(byt_arraystram);
                    Device device = (Device) obj_inputStream.readObject();
                    // The folder comes from the row, not the blob, so a device filed in two
                    // folders is returned twice, each copy carrying its own folder name.
                    device.setFolderName(cursor.getString(cursor.getColumnIndex("foldername")));
                    obj_inputStream.close();
                    list.add(device);
                    byt_arraystram.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUtils.i("DbService finally ");
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 通过username就能获得所有device
     *
     * @param username
     * @return
     */
    public List<Device> getDevList(String username) {
        List<Device> list = new ArrayList<>();
        SQLiteDatabase database = getDb();
        // Only the blob column is selected, so unlike getCollectedDevFromFolder no folder name is
        // set on the returned devices.
        Cursor cursor = database.rawQuery("select devicedata from device_all where username=?",
                new String[]{username});
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    byte[] byt = cursor.getBlob(cursor.getColumnIndex("devicedata"));
                    ByteArrayInputStream byt_arraystram = new ByteArrayInputStream(byt);
                    ObjectInputStream obj_inputStream = new ObjectInputStream(byt_arraystram);
                    Device device = (Device) obj_inputStream.readObject();
                    obj_inputStream.close();
                    list.add(device);
                    byt_arraystram.close();

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LogUtils.i("DbService finally ");
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * 读该user收藏的所有device
     *
     * @param userName
     * @return
     */
    public List<Device> getCollectedDevice(String userName) {
        return getCollectedDevFromFolder(userName, null);
    }

    /**
     * Returns null when the current user has no folder with that name.
     */
    public DeviceFolder getFolderbyName(String name) {
        String userName = SpUtil.getInstance(context).getUserName();
        SQLiteDatabase database = getDb();
        Cursor cursor = database.rawQuery("select * from device_folder where name=? and username=?",
                new String[]{name, userName});
        DeviceFolder folder = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                folder = new DeviceFolder(cursor.getString(0), cursor.getString(1));
                cursor.close();
            }
        }
        return folder;
    }

    /**
     * Renames by SQLite rowid, not by name or user, so id must be the folder row's rowid.
     */
    public synchronized void updatafolder(int id, String name) {
        SQLiteDatabase database = getDb();
        String sql = "update device_folder set name=? where rowid=?";
        Object[] byt = new Object[]{name, id};

        database.execSQL(sql, byt);
    }

    /**
     * Returns 1 after inserting a new folder and 0 when the current user already has one of that
     * name; the lookup first avoids a key conflict on (name, username), which would make execSQL
     * throw.
     */
    public int addFolder(String name) {
        DeviceFolder info = getFolderbyName(name);
        int result = 0;
        if (info == null) {
            SQLiteDatabase database = getDb();
            String sql = "insert into device_folder (name,username) values(?,?)";
            database.execSQL(sql, new Object[]{name, SpUtil.getInstance(context).getUserName()});
            result = 1;
        }
        return result;
    }

    /**
     * Opened once and reused; getReadableDatabase normally returns a writable handle, which the
     * insert, replace and delete methods rely on.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = DBHelper.getInstance(context).getReadableDatabase();
        }
        return db;
    }

    /**
     * Setting db back to null lets the next getDb call reopen the database.
     */
    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }


}
