/*
 * Checks an update server for a newer APK, downloads it to external storage and launches its
 * installation. checkUpdate and downloadApk run fetchVersionInfo and downloadApkFile on a cached
 * thread pool and report through a ResultHandler: message 0 at the start, then 1 on success or -1
 * on failure. fetchVersionInfo fills the public static fields and saves the same values in
 * AppSettings. downloadApkFile and installApk read the static apkFileName, so a successful fetch
 * in the same process must come first. downloadProgress and downloadedBytes are updated chunk by
 * chunk, and RuntimeConfig.isDownloadStopped cancels a running download.
 */
package com.taltalia.eye.publico.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.dorbenix.eye.R;
import com.taltalia.eye.callback.ResultCallback;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.handler.ResultHandler;
import com.taltalia.eye.thread.ThreadPoolManager;
import com.velvelix.mvpart.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
 * Instances hold no state of their own; all update data lives in the static fields, shared by
 * every caller.
 */
public class VersionUpdate {
    private static VersionUpdate instance = null;
    /**
     * Server-supplied base name without the .apk suffix; it stays empty until fetchVersionInfo
     * succeeds past its path check.
     */
    public static String apkFileName = "";
    public static String versionName = "";
    public static String featureText = "";
    public static String releaseTime = "";
    public static String apkSize = "";
    /**
     * Integer percentage of the current download, recomputed after each chunk; reset to 0 when a
     * download starts or is cancelled.
     */
    public static int downloadProgress = 0;
    public static long downloadedBytes = 0;

    public void checkUpdate(ResultCallback listener, Context context) {
        // The handler is created on the calling thread while the fetch runs on the pool, so
        // results reach the callback as messages.
        Handler handler = new ResultHandler(listener);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                boolean result = fetchVersionInfo(handler, context, listener);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                // The bundle repeats the outcome as a Boolean under the key result, alongside the
                // what code.
                bundle.putSerializable("result", result);
                msg.setData(bundle);
                if (result) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Lazily creates the single shared instance, re-checking inside the lock so that concurrent
     * first calls build only one.
     */
    public static VersionUpdate getInstance() {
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
     * Uses the name saved in AppSettings rather than the static apkFileName, so the file can still
     * be found after the process restarts; a missing file is left alone.
     */
    public static void deleteOldApk(Context context) {
        File targetFile = new File(Environment.getExternalStorageDirectory(),
                AppSettings.getInstance(context).getApkName() + ".apk");
        if (targetFile.exists()) {
            targetFile.delete();
        }
    }

    /**
     * Returns true only when the info file arrives with status 200 and parses completely. Network
     * errors, non-200 codes, malformed JSON and a rejected file name all return false.
     */
    public boolean fetchVersionInfo(Handler mHandler, Context context, ResultCallback listener) {
        if (context == null) {
            return false;
        }
        StringBuilder content = new StringBuilder();
        String appName = context.getResources().getString(R.string.app_name);
        String urlVersion;
        // Apps named SampleApp read one shared info file; any other name uses its own folder. For
        // example, app name Foo gives updateServer/update_Android/Foo/Foo_versionInfo.exe.
        if ("SampleApp".equals(appName)) {
            urlVersion = ServerConfig.updateServer + "/update_Android/versionInfo.exe";
        } else {
            urlVersion = ServerConfig.updateServer + "/update_Android/" + appName + "/" + appName + "_versionInfo" +
                    ".exe";
        }
        try {
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParameters = client.getParams();
            // Connection attempts give up after 3 s and reads after 5 s of silence; both end as
            // exceptions caught by the outer catch.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            HttpGet httpGet = new HttpGet(urlVersion);
            HttpResponse response;
            response = client.execute(httpGet);
            // 若状态码为200 ok
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 获取响应数据
                HttpEntity entity = response.getEntity();
                // A 200 reply with no entity leaves content empty, and parsing that empty text
                // throws JSONException, so the method still returns false.
                if (entity != null) {
                    // 读取网络数据
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            entity.getContent(), "UTF-8"), 8192);
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        content.append(line + "\n");
                    }
                    reader.close();
                }
            } else {
                return false;
            }
            //获取应用语言
            String language = context.getResources().getConfiguration().locale.getLanguage();
            try {
                JSONObject jsonObject = new JSONObject(content.toString());
                int versionCode = jsonObject.getInt("versionCode");
                String fileName = jsonObject.getString("apkFileName");
                File storageDir = Environment.getExternalStorageDirectory();
                // Rejects names that resolve outside external storage, such as ../x, before any
                // static field or setting is touched.
                if (!isInsideDirectory(storageDir, new File(storageDir, fileName + ".apk"))) {
                    return false;
                }
                apkFileName = fileName;
                // A missing key from here on throws after apkFileName is already assigned. A
                // failed parse can therefore leave the static fields partly updated while
                // AppSettings stays unchanged.
                releaseTime = jsonObject.getString("apkReleaseTime");
                versionName = jsonObject.getString("versionName");
                apkSize = jsonObject.getString("apkSize");
                JSONArray arry2 = jsonObject.getJSONArray("versionFeature");
                // Only the first element of versionFeature is read; it must be an object keyed by
                // language code.
                JSONObject jsobj = (JSONObject) arry2.get(0);
                // 获取更新内容
                switch (language) {
                    case "zh"://简体中文
                        featureText = jsobj.getString("zh");
                        break;
                    case "en"://english
                        featureText = jsobj.getString("en");
                        break;
                    case "it"://italiano
                        featureText = jsobj.getString("it");
                        break;
                    case "pt"://português
                        featureText = jsobj.getString("pt");
                        break;
                    case "ru"://русский язык
                        featureText = jsobj.getString("ru");
                        break;
                    case "fa"://فارسی
                        featureText = jsobj.getString("fa");
                        break;
                    default:
                        featureText = jsobj.getString("en");
                        break;
                }
                AppSettings.getInstance(context).setVersionName(versionName);
                AppSettings.getInstance(context).setVersionFeature(featureText);
                AppSettings.getInstance(context).setReleaseTime(releaseTime);
                AppSettings.getInstance(context).setApkSize(apkSize);
                AppSettings.getInstance(context).setApkName(fileName);
                // Flags an update only when the server's versionCode is strictly greater than the
                // installed one; an equal version clears the flag.
                AppSettings.getInstance(context).setUpdateAvailable(versionCode > AppUtils.getVersionCode(context));
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void downloadApk(final ResultCallback listener, Context context) {
        Handler handler = new ResultHandler(listener);
        ThreadPoolManager.getInstance().getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
                // Success posts 1 and failure -1, with no bundle, unlike checkUpdate.
                boolean result = downloadApkFile(context, handler);
                Message msg = Message.obtain();
                if (result) {
                    msg.what = 1;
                } else {
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        });

    }

    private boolean downloadApkFile(Context context, Handler mHandler) {
        if (context == null) {
            return false;
        }
        String appName = context.getResources().getString(R.string.app_name);
        String urlDownload;
        // Follows the same folder rule as the info file. For example, apkFileName Bar for app Foo
        // downloads updateServer/update_Android/Foo/Bar.exe and saves it locally as Bar.apk.
        if ("SampleApp".equals(appName)) {
            urlDownload = ServerConfig.updateServer + "/update_Android/" + apkFileName + ".exe";
        } else {
            urlDownload = ServerConfig.updateServer + "/update_Android/" + appName + "/" + apkFileName + ".exe";
        }
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urlDownload);
        // Counters are reset before the request so that progress never carries over from an
        // earlier download.
        downloadedBytes = 0;
        downloadProgress = 0;
        try {
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    long fileSize = entity.getContentLength();
                    InputStream is = entity.getContent();
                    // Nothing is written unless external storage is mounted; otherwise the method
                    // falls through to return false.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(Environment.getExternalStorageDirectory(),
                                apkFileName + ".apk");
                        // Repeats the containment check against the current apkFileName before the
                        // output file is created.
                        if (!isInsideDirectory(Environment.getExternalStorageDirectory(), file)) {
                            is.close();
                            return false;
                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int lenght = 0;
                        // read returns -1 at the end of the stream, which ends the loop. The stop
                        // flag is checked before each write, so a cancel keeps at most the chunks
                        // already written.
                        while ((lenght = is.read(buf)) > 0) {
                            if (RuntimeConfig.isDownloadStopped) {
                                break;
                            }
                            fileOutputStream.write(buf, 0, lenght);
                            downloadedBytes = downloadedBytes + lenght;
                            // Integer percentage of the declared length; for example, 250000 of
                            // 1000000 bytes gives 25.
                            downloadProgress = (int) (downloadedBytes * 100 / fileSize);
                        }
                        // 下载被取消时重置进度并删除已下载的文件
                        if (RuntimeConfig.isDownloadStopped) {
                            downloadedBytes = 0;
                            downloadProgress = 0;
                            // The flag is cleared here so that the next download is not cancelled
                            // the moment it starts.
                            RuntimeConfig.isDownloadStopped = false;
                            fileOutputStream.close();
                            is.close();
                            // Deletes the partial file through the name saved by fetchVersionInfo,
                            // which matches apkFileName after a successful fetch.
                            deleteOldApk(context);
                            return false;
                        }
                        fileOutputStream.close();
                        is.close();
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve .. segments and symbolic links, so the comparison is made on
        // real locations.
        String base = dir.getCanonicalPath();
        // The trailing separator stops a sibling such as /sdcard0/a.apk from matching a base of
        // /sdcard. It also makes the directory itself fail the test.
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    public void installApk(Context context) {
        // Opens the package installer for the file named by the static apkFileName, so this must
        // follow a fetch and a download in the same process.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                        apkFileName + ".apk")),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Every broadcast this receiver gets clears the update flag and deletes the stored APK.
     */
    public static class AppInstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppSettings.getInstance(context).setUpdateAvailable(false);
            deleteOldApk(context);
        }
    }

}
