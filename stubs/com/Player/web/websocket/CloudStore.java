// Stand-in for the vendor camera SDK's cloud client/server (com.Player.web): the server's data on
// this machine. One JSON file, <save dir>/cloud_server.json, holds the users (password hash, email,
// phone, push settings, device nodes), the local device list, the alarms, the alarm settings per
// device and the mails sent. Cached per directory; the session (logged-in user) lives only in memory.
package com.Player.web.websocket;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

final class CloudStore {
    static final String FILE_NAME = "cloud_server.json";
    private static final Map<String, CloudStore> stores = new HashMap<>();

    /** null: memory only (no save dir set) */
    private final File file;
    /** lastModified of the file when last read or written, 0 = no file */
    private long stamp;
    final JSONObject root;
    /** user name of the session, null = not logged in */
    String loginUser;

    /** The store of a directory; read again when its file changed or went away since. */
    static synchronized CloudStore get(String dir) {
        String key = dir == null ? "" : dir;
        CloudStore store = stores.get(key);
        if (store == null || store.stale()) {
            store = new CloudStore(dir == null ? null : new File(dir, FILE_NAME));
            stores.put(key, store);
        }
        return store;
    }

    static synchronized void clear() {
        stores.clear();
    }

    private CloudStore(File file) {
        this.file = file;
        JSONObject data = new JSONObject();
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] buf = new byte[(int) file.length()];
                int n = 0;
                while (n < buf.length) {
                    int r = in.read(buf, n, buf.length - n);
                    if (r < 0) break;
                    n += r;
                }
                data = new JSONObject(new String(buf, 0, n, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                Log.e("CloudStore", "cannot read " + file, e);
            }
            stamp = file.lastModified();
        }
        root = data;
    }

    private boolean stale() {
        return file != null && (file.exists() ? file.lastModified() : 0) != stamp;
    }

    void save() {
        if (file == null) return;
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(root.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("CloudStore", "cannot write " + file, e);
            return;
        }
        if (!tmp.renameTo(file)) {
            Log.e("CloudStore", "cannot write " + file);
        }
        stamp = file.lastModified();
    }

    JSONObject obj(JSONObject parent, String key) {
        JSONObject o = parent.optJSONObject(key);
        if (o == null) {
            o = new JSONObject();
            put(parent, key, o);
        }
        return o;
    }

    JSONArray arr(JSONObject parent, String key) {
        JSONArray a = parent.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            put(parent, key, a);
        }
        return a;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    int nextId() {
        int id = root.optInt("next_id", 1);
        put(root, "next_id", id + 1);
        return id;
    }

    JSONObject user(String name) {
        return name == null ? null : obj(root, "users").optJSONObject(name);
    }

    JSONArray alarms() {
        return arr(root, "alarms");
    }

    /** alarm settings by device id */
    JSONObject alarmSettings() {
        return obj(root, "alarm_settings");
    }

    JSONArray mails() {
        return arr(root, "mails");
    }

    /** The device list the client works on: the local list, or the logged-in user's; null if neither. */
    JSONArray nodes(boolean localList) {
        if (localList) return arr(root, "local_nodes");
        JSONObject u = user(loginUser);
        return u == null ? null : arr(u, "nodes");
    }

    static String hash(String user, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
