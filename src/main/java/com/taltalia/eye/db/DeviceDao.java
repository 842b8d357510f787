/*
 * Stores and reads devices, device folders and alarm ids in the database opened through
 * DatabaseHelper. A device is written by Java serialization into the devicedata column and rebuilt
 * the same way, with its folder name taken from the row. Folder and device writes take the
 * username from AppSettings at call time, while alarm ids are not tied to a user. One lazily
 * opened database handle is shared by all calls until close() releases it, and the next access
 * reopens it.
 */
package com.taltalia.eye.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.device.Device;
import com.taltalia.eye.device.DeviceFolder;
import com.taltalia.eye.publico.util.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DeviceDao {
    /**
     * Used both to open the database and to look up the current username.
     */
    private Context context;
    /**
     * Opened by getDatabase; other methods may read this field directly only after getDatabase has
     * run in the same call.
     */
    private SQLiteDatabase database;
    private static DeviceDao instance;

    private DeviceDao(Context context) {
        this.context = context;
    }

    /**
     * Only the context passed on the first call is kept.
     */
    public static DeviceDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DeviceDao(context);
                }
            }
        }
        return instance;
    }

    public boolean saveDeviceInFolder(Device device, String foldername) {
        // getDatabase runs first so the field is set before it is used directly. The row is
        // committed only if setTransactionSuccessful is reached. insertDevice catches its own
        // exceptions, so false is returned only when something outside it throws.
        getDatabase().beginTransaction();
        try {
            insertDevice(device, foldername);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public boolean deleteDevices(List<Device> listDevice) {
        // Every deletion shares one transaction: if any of them throws, none is committed and
        // false is returned.
        getDatabase().beginTransaction();
        try {
            for (int i = 0; i < listDevice.size(); i++) {
                Device device = listDevice.get(i);
                deleteDevice(device);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    public void deleteDevice(Device device) {
        String deviceId = device.getDeviceId();
        // Matches on device id alone, so rows with that id are removed in every folder and for
        // every user.
        String sql = "delete from device where deviceid=?";
        getDatabase().execSQL(sql, new Object[]{deviceId});
    }

    public List<DeviceFolder> getFolders() {
        String username = AppSettings.getInstance(context).getUsername();
        List<DeviceFolder> folders = new ArrayList<>();
        // Columns are read by position: 0 is name and 1 is username, in the order the table was
        // created in DatabaseHelper.
        Cursor cursor = getDatabase().rawQuery("select * from device_folder where username=?", new String[]{username});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DeviceFolder folder = new DeviceFolder(cursor.getString(0),
                        cursor.getString(1));
                folders.add(folder);
            }
            cursor.close();
        }
        return folders;
    }

    public DeviceFolder getFolder(String name) {
        String username = AppSettings.getInstance(context).getUsername();
        // Name and username together make up the table's primary key, so at most one row can
        // match.
        Cursor cursor = getDatabase().rawQuery("select * from device_folder where name=? and username=?", new String[]{name, username});
        DeviceFolder folder = null;
        // Stays null when the current user has no folder of that name.
        if (cursor != null && cursor.moveToFirst()) {
            folder = new DeviceFolder(cursor.getString(0),
                    cursor.getString(1));
            cursor.close();
        }
        return folder;
    }

    public int deleteFolder(String foldername, String username) {
        int count = 0;
        // Returns the number of deleted rows, 0 when no such folder exists. Devices in the folder
        // are not touched here; deleteDevicesInFolder removes those.
        count = getDatabase().delete("device_folder", "username=? and name=?",
                new String[]{username, foldername});
        return count;
    }

    public int deleteDevicesInFolder(String foldername) {
        String username = AppSettings.getInstance(context).getUsername();
        return getDatabase().delete("device",
                "username=? and foldername=?",
                new String[]{username, foldername});
    }

    /**
     * Returns 1 when a new folder row was inserted and 0 when the current user already had one
     * with that name.
     */
    public int addFolder(String foldername) {
        DeviceFolder folder = getFolder(foldername);
        if (folder == null) {
            getDatabase().execSQL("insert into device_folder (name,username) values(?,?)", new Object[]{foldername, AppSettings.getInstance(context).getUsername()});
            return 1;
        }

        return 0;
    }

    public void insertDevice(Device device, String foldername) {
        // Serializes the whole Device, including its PlayNode and child list, into the byte array
        // that becomes the devicedata blob.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(os);
            out.writeObject(device);
            out.flush();
            byte[] data = os.toByteArray();
            out.close();
            os.close();
            // replace overwrites any row with the same device id, folder and username, so saving
            // twice updates the row instead of duplicating it. The same device can still be kept
            // in several folders.
            String sql = "replace into device (devicename,deviceid,foldername,devicedata,username) values(?,?,?,?,?)";
            getDatabase().execSQL(
                    sql,
                    new Object[]{device.getDevicename(), device.getDeviceId(), foldername, data, AppSettings.getInstance(context).getUsername()});
        } catch (Exception e) {
            // Serialization and SQL errors are printed and then dropped, and the caller gets no
            // signal.
            e.printStackTrace();
        }
    }

    public int removeDevice(Device device) {
        String deviceId = device.getDeviceId();
        String foldername = device.getFolderName();
        String username = AppSettings.getInstance(context).getUsername();
        // Removes only the row in the device's own folder for the current user. The folder name
        // comes from the Device, as set by queryDevices.
        int count = getDatabase().delete("device", "deviceid=? and foldername=? and username=?", new String[]{deviceId, foldername, username});
        return count;
    }

    public List<Device> getDevicesByUser(String username) {
        // A null folder name makes queryDevices return the user's devices from every folder.
        return queryDevices(username, null);
    }

    public List<Device> queryDevices(String username, String folderName){
        List<Device> devices = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase database = getDatabase();
        // A null or empty folder name selects all of the user's devices.
        if (!TextUtils.isEmpty(folderName)) {
            cursor = database.rawQuery("select * from device where username=? and foldername=?",
                    new String[]{username, folderName});
        } else {
            cursor = database.rawQuery("select * from device where username=?",
                    new String[]{username});
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Columns are looked up by name because the order of select * follows the
                    // table definition.
                    byte[] data = cursor.getBlob(cursor.getColumnIndex("devicedata"));
                    ByteArrayInputStream is = new ByteArrayInputStream(data);
                    ObjectInputStream in = new ObjectInputStream(is);
                    Device device = (Device) in.readObject();
                    // The folder is taken from the row, not from the serialized object, so one
                    // device read from two folders comes back with two different folder names.
                    device.setFolderName(cursor.getString(cursor.getColumnIndex("foldername")));
                    in.close();
                    devices.add(device);
                    is.close();
                }

            } catch (Exception e) {
                // A row that fails to deserialize ends the loop, but devices already read are
                // still returned.
                e.printStackTrace();
            } finally {
                Logger.debug(new Object[]{"DbService finally "});
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return devices;
    }

    public void saveDeviceAll(Device device) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(os);
            out.writeObject(device);
            out.flush();
            byte[] data = os.toByteArray();
            out.close();
            os.close();
            // device_all is keyed by device id and username, so each user has one row per device
            // whatever its folder.
            getDatabase().execSQL(
                    "replace into device_all (deviceid,devicedata,username) values(?,?,?)",
                    new Object[]{device.getDeviceId(), data,
                            AppSettings.getInstance(context).getUsername()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            // Writes go through this same handle as well as reads.
            database = DatabaseHelper.getInstance(context).getReadableDatabase();
        }
        return database;
    }

    public void insertAlarm(String id) {
        SQLiteDatabase dbs = null;
        String sql = "insert into alarm_select (alarmid) values(?)";
        dbs = getDatabase();
        // A plain insert into a table with no key, so the same id can be stored more than once.
        dbs.execSQL(sql, new Object[]{id});
    }

    public void deleteAlarm(String id) {
        SQLiteDatabase dbs = null;
        String sql = "delete from alarm_select where alarmid=?";
        dbs = getDatabase();
        dbs.execSQL(sql, new Object[]{id});
    }

    public String getAlarm(String id) {
        // Returns the id when at least one row matches and null otherwise; every matching row
        // holds the same value.
        Cursor cursor = getDatabase().rawQuery("select * from alarm_select where alarmid=?", new String[]{id});
        String resultID = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                resultID = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultID;
    }

    public void clearAlarms() {
        // Removes every stored alarm id, with no user filter.
        getDatabase().execSQL("delete from alarm_select ");
    }

    /**
     * Releases the shared handle. The next getDatabase call reopens it, so DAO calls after close
     * still work.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
