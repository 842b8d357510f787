package com.taltalia.eye.publico.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltalia.eye.App;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * App settings kept in SharedPreferences. Every factory returns the same singleton; names that mean
 * the same setting read and write the same key.
 */
public class AppSettings {
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The context is ignored; prefs always come from App.getInstance().
     */
    public static AppSettings getInstance(Context context) {
        return INSTANCE;
    }

    public static AppSettings with(Context context) {
        return INSTANCE;
    }

    public static AppSettings from(Context context) {
        return INSTANCE;
    }

    public static AppSettings getSettings() {
        return INSTANCE;
    }

    public static AppSettings getDefault() {
        return INSTANCE;
    }

    // Taken from the current Application on each call, so a new Application gets no stale prefs.
    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    private boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    private void putBoolean(String key, boolean value) {
        // commit writes synchronously, so the value is on disk when this returns. Its boolean
        // result is dropped.
        prefs().edit().putBoolean(key, value).commit();
    }

    private String getString(String key) {
        // A missing key reads as "". Storing null removes the key, so it then reads as "" too.
        return prefs().getString(key, "");
    }

    private void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    // Start protect password; null or empty means none.
    public String getProtectPassword() {
        return getString("protect_password");
    }

    public void setProtectPassword(String password) {
        putString("protect_password", password);
    }

    // The start screen asks for the protect password while this is on.
    public boolean isPushOn() {
        // Reads the protect-password flag, not any push key.
        return isPassProtectEnabled();
    }

    public boolean isPassProtectEnabled() {
        return getBoolean("protect_enabled", false);
    }

    public void setPassProtectEnabled(boolean enabled) {
        putBoolean("protect_enabled", enabled);
    }

    public void setPasswordProtectEnabled(boolean enabled) {
        setPassProtectEnabled(enabled);
    }

    public boolean isGuideShown() {
        return getBoolean("guide_shown", false);
    }

    public void setGuideShown(boolean shown) {
        putBoolean("guide_shown", shown);
    }

    // "Not the first start" for the start screen: the guide was shown, so it opens login directly.
    public boolean isLoggedIn() {
        // Reads the guide flag; no login state is involved.
        return isGuideShown();
    }

    // Alarm notification flag (v2 "show notification"), reset on each start; while set, the
    // start screen skips the protect password.
    public boolean isAlarmNotified() {
        return getBoolean("alarm_notified", false);
    }

    /**
     * Writes the same key isAlarmNotified reads; true means notified.
     */
    public void setNotificationsCleared(boolean notified) {
        putBoolean("alarm_notified", notified);
    }

    // Don't warn again about playing over mobile data.
    public boolean isNeverPrompt() {
        return getBoolean("never_prompt", false);
    }

    public void setNeverPrompt(boolean neverPrompt) {
        putBoolean("never_prompt", neverPrompt);
    }

    // Name of the last login; it also keys the user's rows in the device database.
    public String getUsername() {
        return getSavedUsername();
    }

    public String getUserName() {
        return getSavedUsername();
    }

    public String getSavedUsername() {
        return getString("username");
    }

    public void setSavedUsername(String username) {
        putString("username", username);
    }

    public String getPassword() {
        return getSavedPassword();
    }

    public String getSavedPassword() {
        return getString("password");
    }

    public void setSavedPassword(String password) {
        putString("password", password);
    }

    // Cloud account of the last remote login (a local login leaves it as it was).
    public String getAccount() {
        return getString("account");
    }

    public void setAccount(String account) {
        putString("account", account);
    }

    public boolean isLocalLogin() {
        return getBoolean("local_login", false);
    }

    public void setLocalLogin(boolean local) {
        putBoolean("local_login", local);
    }

    // A local login keeps its device list in local files.
    public boolean isLocalList() {
        return isLocalLogin();
    }

    // Set when the login screen is opened on purpose, so auto-login is skipped once.
    public boolean isLoginRequested() {
        return getBoolean("login_requested", false);
    }

    public void setLoginRequested(boolean requested) {
        putBoolean("login_requested", requested);
    }

    public boolean isRememberChecked() {
        return getBoolean("remember_password", false);
    }

    public void setRememberPassword(boolean remember) {
        putBoolean("remember_password", remember);
    }

    public boolean isAutoLoginChecked() {
        return getBoolean("auto_login", false);
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean("auto_login", autoLogin);
    }

    // Server chosen on the login screen; empty means the ServerConfig default.
    public String getServerAddress() {
        return getString("server_address");
    }

    public void setServerAddress(String address) {
        putString("server_address", address);
    }

    public String getServerPort() {
        return getString("server_port");
    }

    public void setServerPort(String port) {
        putString("server_port", port);
    }

    // The alarm server is the login server, reached with the login name.
    public String getAlarmHost() {
        // These alias the login keys, so changing the login server also moves the alarm server.
        return getServerAddress();
    }

    public String getAlarmPort() {
        return getServerPort();
    }

    public String getAlarmUserId() {
        return getSavedUsername();
    }

    // AES key of CryptoUtil, stored RSA-encrypted; empty until generated.
    public String getAesKey() {
        return getString("aes_key");
    }

    public void setAesKey(String key) {
        putString("aes_key", key);
    }

    public String getApkName() {
        return getString("apk_name");
    }

    public void setApkName(String name) {
        putString("apk_name", name);
    }

    public String getTotalSize() {
        return getString("apk_size");
    }

    public void setApkSize(String size) {
        putString("apk_size", size);
    }

    public String getReleaseTime() {
        return getString("release_time");
    }

    public void setReleaseTime(String time) {
        putString("release_time", time);
    }

    // Name of the newest version found by the update check.
    public String getVersionName() {
        return getString("version_name");
    }

    public String getNewVersionName() {
        return getVersionName();
    }

    public void setVersionName(String name) {
        putString("version_name", name);
    }

    public String getVersionFeature() {
        return getString("version_feature");
    }

    public void setVersionFeature(String feature) {
        putString("version_feature", feature);
    }

    public boolean hasNewVersion() {
        return getBoolean("update_available", false);
    }

    public void setUpdateAvailable(boolean available) {
        putBoolean("update_available", available);
    }

    // Alarm notification vibrates.
    public boolean isVibrateEnabled() {
        // Defaults to true, like sound and push, so a fresh install alerts fully.
        return getBoolean("alarm_vibrate", true);
    }

    public boolean isVibrateOn() {
        return isVibrateEnabled();
    }

    public boolean isVibrationEnabled() {
        return isVibrateEnabled();
    }

    public void setVibrationEnabled(boolean enabled) {
        putBoolean("alarm_vibrate", enabled);
    }

    // Alarm notification plays a sound.
    public boolean isSoundEnabled() {
        return getBoolean("alarm_sound", true);
    }

    public boolean isSoundOn() {
        return isSoundEnabled();
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean("alarm_sound", enabled);
    }

    // "No disturb": alarms post no notification.
    public boolean isNoDisturbEnabled() {
        return getBoolean("no_disturb", false);
    }

    public void setNoDisturbEnabled(boolean enabled) {
        putBoolean("no_disturb", enabled);
    }

    public boolean isAlarmNotifyOff() {
        return isNoDisturbEnabled();
    }

    public boolean isAlarmNotifyMuted() {
        return isNoDisturbEnabled();
    }

    // Alarm push to this phone is on.
    public boolean isPushEnabled() {
        return getBoolean("alarm_push", true);
    }

    public boolean isAlarmPushEnabled() {
        return isPushEnabled();
    }

    public boolean isAlarmNotifyEnabled() {
        return isPushEnabled();
    }

    // The alarm feature is off: no alarm menu and no alarm notifications. Nothing turns it on.
    public boolean isAlarmDisabled() {
        return getBoolean("alarm_disabled", false);
    }

    public boolean isAlarmNotifyBlocked() {
        return isAlarmDisabled();
    }

    // Id of this install, made once; servers know the phone by it (also as push and client id).
    public String getDeviceUuid(Context context) {
        String uuid = getString("device_uuid");
        // Made only when the key is empty and kept afterwards. The context is ignored.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString("device_uuid", uuid);
        }
        return uuid;
    }

    public String getPushId(Context context) {
        return getDeviceUuid(context);
    }

    public String getClientId(Context context) {
        return getDeviceUuid(context);
    }

    public String getPushToken() {
        return getString("push_token");
    }

    public void setPushToken(String token) {
        putString("push_token", token);
    }

    // 0 Getui, 1 FCM, -1 not chosen yet.
    public int getPushPlatform() {
        // The key holds an int. Reading it with getString would throw ClassCastException, so its
        // type must stay int.
        return prefs().getInt("push_platform", -1);
    }

    public void setPushPlatform(int platform) {
        prefs().edit().putInt("push_platform", platform).commit();
    }

    // Device ids in the user's chosen order, or null when none is stored.
    public List<String> getDeviceOrder(String key) {
        // For key "alice" this reads "device_order_alice". A stored "[]" gives an empty list, not
        // null.
        String json = prefs().getString("device_order_" + key, null);
        if (json == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Entries that aren't strings come back in their string form.
                ids.add(array.getString(i));
            }
        } catch (JSONException e) {
            // Unparseable JSON reads as if no order had been saved.
            return null;
        }
        return ids;
    }

    public void saveDeviceOrder(String key, List<String> deviceIds) {
        putString("device_order_" + key, new JSONArray(deviceIds).toString());
    }

    public void clearDeviceOrder(String key) {
        prefs().edit().remove("device_order_" + key).commit();
    }

    public boolean isDemoEnabled() {
        return getBoolean("demo_enabled", false);
    }

    public void setDemoEnabled(boolean enabled) {
        putBoolean("demo_enabled", enabled);
    }

    // Preview loads the device list (and the demo device) by itself.
    public boolean isAutoLoadEnabled() {
        return getBoolean("auto_load", false);
    }

    // Saved preview state: play mode, window count, and the window maps for readCachedObject.
    public boolean getLastPlayMode() {
        return getBoolean("last_play_mode", false);
    }

    public int getLastWindowNum() {
        // 4 windows until a count is saved.
        return prefs().getInt("last_window_num", 4);
    }

    /**
     * Returns the stored Base64 text itself, for readCachedObject.
     */
    public String getConcurrentMapKey() {
        return getString("window_devices");
    }

    public String getLinkedMapKey() {
        return getString("linked_devices");
    }

    // Reads back a Base64 Java-serialized object; null if empty or unreadable.
    public Object readCachedObject(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Any exception while decoding or reading the object gives null, the same as no cache.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64Codec.decode(data)))) {
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    // PTZ step of the cloud (PTZ) screen's slider; 0 means unset.
    public int getCloudStep() {
        return prefs().getInt("ptz_step", 0);
    }

    // PTZ speed of live view: the cloud screen's step, 5 until one is saved.
    public int getPtzSpeed() {
        // Same key as getCloudStep with another default. With nothing saved: cloud 0, live 5.
        // After setProgressValue(3) both read 3.
        return prefs().getInt("ptz_step", 5);
    }

    /**
     * Writes the step read by both getCloudStep and getPtzSpeed.
     */
    public void setProgressValue(int step) {
        prefs().edit().putInt("ptz_step", step).commit();
    }

    // Slider thumb position in pixels; -1 means unset.
    public int getSeekPosition() {
        return prefs().getInt("ptz_seek_position", -1);
    }

    public void setRangeValue(int position) {
        prefs().edit().putInt("ptz_seek_position", position).commit();
    }
}
