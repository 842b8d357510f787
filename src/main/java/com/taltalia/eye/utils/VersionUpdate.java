/*
 * Checks a remote server for a newer app release, downloads the APK to external storage and hands
 * it to the system installer. fetchVersionInfo parses a JSON description into the public static
 * fields and saves most of them to AppSettings. downloadApk and installApk build their URL and
 * local file name from apkFileName, so a successful fetch must come first. The two async wrappers
 * run the work on the AppExecutors pool and report through a handler built on the caller's
 * callback: what 0 when work starts, 1 on success, -1 on failure. Both the download and installApk
 * reject an APK whose signing set differs from the installed app's.
 */
package com.taltalia.eye.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dorbenix.eye.R;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.handler.MainLooperHandler;
import com.taltalia.eye.callback.ConnectCallback;
import com.taltalia.eye.executor.AppExecutors;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc 版本升级的对象
 */
public class VersionUpdate {

    /**
     * Created lazily by getInstance; the class has no instance fields, so all update data lives in
     * the static fields.
     */
    private static VersionUpdate instance;
    /**
     * Base name of the release without extension: ".exe" is appended for the server path and
     * ".apk" for the local file. Empty until a fetch succeeds.
     */
    public static String apkFileName = "";

    public static String versionName = "";
    public static String versionFeature = "";
    public static String apkReleaseTime = "";
    public static String apkSize = "";
    /**
     * Stays -1 until a successful fetch sets it; unlike the string fields it is not copied into
     * AppSettings.
     */
    public static int versionCode = -1;


    public static VersionUpdate getInstance() {

        // Double-checked: the outer test skips the lock after the first call, and the inner test
        // stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (VersionUpdate.class) {
                if (instance == null) {
                    instance = new VersionUpdate();
                }
            }
        }
        return instance;
    }

    /**
     * 获取版本升级的信息
     */
    public void fetchVersionInfoAsync(final ConnectCallback callback, final Context context) {
        // The runnable below posts its start and result messages through this handler, which wraps
        // the callback.
        final Handler handler = new MainLooperHandler(callback);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // what 0 signals the start before any network work begins.
                handler.sendEmptyMessage(0);
                final boolean isFetched = fetchVersionInfo(handler, context, callback);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // The boolean is boxed under "result" alongside what 1 or -1, so the receiver can
                // read the outcome either way.
                bundle.putSerializable("result", isFetched);
                msg.setData(bundle);

                if (isFetched) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }

                handler.sendMessage(msg);
            }
        };
        AppExecutors.getInstance().getThreadPool().execute(runnable);
    }

    public boolean fetchVersionInfo(Handler handler, Context context, ConnectCallback callback) {
        if (context == null) {
            return false;
        }
        String urlRes = null;
        String appName = context.getResources().getString(R.string.app_name);
        // One app name uses the root versionInfo path; any other name gets its own subfolder and a
        // file prefixed with that name.
        if ("vEye".equals(appName)) {
            urlRes = "https://updates.example/update_Android/versionInfo.exe";
        } else {
            urlRes = "https://updates.example/update_Android/" + appName + "/"+appName+"_versionInfo.exe";
        }
        try {
            StringBuilder builder = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            // Connecting may take up to 3000 ms and each wait between reads up to 5000 ms, so an
            // unresponsive server ends in an exception and false rather than blocking the worker
            // thread.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            HttpGet get = new HttpGet(urlRes);
            HttpResponse response = client.execute(get);
            int mStatusCode = response.getStatusLine().getStatusCode();
            if (mStatusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                // With a null entity the builder stays empty, the JSON parse below throws, and the
                // method returns false.
                if (entity != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    reader.close();
                }
                String language = context.getResources().getConfiguration().locale.getLanguage();
                try {
                    JSONObject json = new JSONObject(builder.toString());
                    // Any missing key throws JSONException, so static fields already assigned
                    // above it keep their new values while the method still returns false.
                    versionCode = json.getInt("versionCode");
                    apkFileName = json.getString("apkFileName");
                    apkReleaseTime = json.getString("apkReleaseTime");
                    versionName = json.getString("versionName");
                    apkSize = json.getString("apkSize");
                    JSONArray jarray = json.getJSONArray("versionFeature");
                    // Only the first array element is read; it maps language codes to feature
                    // text.
                    JSONObject obj = (JSONObject) jarray.get(0);

                    // Picks text for the device language. A code not listed, such as "de", falls
                    // back to "en", and a listed code whose key is absent throws and fails the
                    // fetch.
                    switch (language) {
                        case "zh":
                            versionFeature = obj.getString("zh");
                            break;
                        case "it":
                            versionFeature = obj.getString("it");
                            break;
                        case "pt":
                            versionFeature = obj.getString("pt");
                            break;
                        case "ru":
                            versionFeature = obj.getString("ru");
                            break;
                        case "fa":
                            versionFeature = obj.getString("fa");
                            break;
                        case "en":
                            versionFeature = obj.getString("en");
                            break;
                        default:
                            versionFeature = obj.getString("en");
                            break;
                    }

                    // Persists the details shown to the user; versionCode and apkFileName stay
                    // only in the static fields.
                    AppSettings.getInstance(context).setVersionName(versionName);
                    AppSettings.getInstance(context).setVersionFeature(versionFeature);
                    AppSettings.getInstance(context).setApkReleaseTime(apkReleaseTime);
                    AppSettings.getInstance(context).setApkSize(apkSize);
                    return true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a non-200 status, a parse failure or any caught exception.
        return false;
    }


    /**
     * 下载Apk
     *
     * @param callback
     * @param context
     */
    public void downloadApkAsync(final ConnectCallback callback, final Context context) {
        // Same message protocol as the fetch, but the result is carried only in what, with no
        // bundle.
        final Handler handler = new MainLooperHandler(callback);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                final boolean isDownload = downloadApk(context, handler);
                Message msg = Message.obtain();
                if (isDownload) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        };
        AppExecutors.getInstance().getThreadPool().execute(runnable);
    }

    /**
     * 下载Apk到外部存储，下载被取消时删除已下载的文件
     */
    private boolean downloadApk(Context context, Handler handler) {
        // Streams the APK named by apkFileName to external storage. Returns true only if the
        // stream ended without cancellation and the file's signatures match the installed app.
        if (context == null) {
            return false;
        }
        String urlRes = null;
        String appName = context.getResources().getString(R.string.app_name);
        if ("vEye".equals(appName)) {
            urlRes = "https://updates.example/update_Android/" + apkFileName + ".exe";
        } else {
            urlRes = "https://updates.example/update_Android/" + appName + "/" + apkFileName + ".exe";
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urlRes);
        // The counters are static, so they are reset before each attempt to drop the previous
        // download's values.
        downloadedBytes = 0;
        downloadProgress = 0;
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int mStatusCode = httpResponse.getStatusLine().getStatusCode();
            if (mStatusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    long length = httpEntity.getContentLength();
                    InputStream inputStream = httpEntity.getContent();
                    // If external storage is not mounted, nothing is written and the method
                    // returns false.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory(), apkFileName + ".apk");
                        FileOutputStream fileOuputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int ch = -1;

                        // Stops at end of stream or as soon as AppConfig.cancelDownload is set,
                        // checked after each read of up to 1024 bytes.
                        while ((ch = inputStream.read(buf)) > 0 && !AppConfig.cancelDownload) {

                            fileOuputStream.write(buf, 0, ch);
                            downloadedBytes = downloadedBytes + ch;
                            // Computed in long arithmetic because downloadedBytes is long. With
                            // length 2048, after the first 1024-byte chunk progress is
                            // 100*1024/2048 = 50.
                            downloadProgress = (int) (100 * downloadedBytes / length);
                        }
                        // Captured before the flag is cleared, so the result below still reflects
                        // the cancel.
                        boolean cancelled = AppConfig.cancelDownload;
                        if (AppConfig.cancelDownload) {
                            downloadedBytes = 0;
                            downloadProgress = 0;
                            // Clearing the flag lets the next download run instead of stopping on
                            // its first read.
                            AppConfig.cancelDownload = false;
                            deleteApk(context);
                        }

                        fileOuputStream.close();
                        inputStream.close();
                        // A completed file whose signing set differs from the running app is
                        // deleted and reported as failure.
                        if (!cancelled && !hasSameSignature(context, file)) {
                            file.delete();
                            return false;
                        }
                        return !cancelled;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Public static progress state: downloadApk writes it after each chunk and resets it to 0 at
     * the start and on cancel.
     */
    public static long downloadedBytes = 0;
    public static int downloadProgress = 0;

    //安装apk

    public void installApk(Context context) {

        // Rebuilds the path downloadApk wrote, so apkFileName must still hold the fetched name. A
        // missing or mismatched file fails the check and nothing is launched.
        File apk = new File(Environment.getExternalStorageDirectory(), apkFileName + ".apk");
        if (!hasSameSignature(context, apk)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The file URI with the package-archive MIME type lets the system installer handle it.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Compares signing certificates as sets, so order and duplicates do not matter. An unreadable
     * archive, an empty signature list on either side or any exception yields false.
     */
    private static boolean hasSameSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On each broadcast it receives, clears the new-version flag and removes the downloaded APK.
     */
    public static class AppInstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AppSettings.getInstance(context).setHasNewVersion(false);
            deleteApk(context);
        }
    }

    public static void deleteApk(Context context) {
        //删除已下载的apk
        String fileName = AppSettings.getInstance(context).getApkFileName();
        // Uses the file name saved in AppSettings rather than the static apkFileName; nothing
        // happens if the file is absent.
        File file = new File(Environment.getExternalStorageDirectory(), fileName + ".apk");
        if (file.exists()) {
            file.delete();
        }
    }


}
