/*
 * Copies a local JPEG or MP4 into the shared MediaStore collections: createMediaUri inserts a new
 * entry and writeToUri streams the file's bytes into it. The static subDirectory, set beforehand,
 * places files under Pictures or Movies in that folder on API 29 and up.
 */
package com.taltalia.eye.publico.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velvelix.mvpart.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaSaveUtil {
    /**
     * Shared by all calls; null or empty means no RELATIVE_PATH is set and the system's default
     * folder is used.
     */
    private static String subDirectory;

    public static void setSubDirectory(String subDirectory) {
        MediaSaveUtil.subDirectory = subDirectory;
    }

    public static boolean saveImageFile(Context context, File endFile) {
        if (null == endFile) {
            return false;
        }
        Uri imageUri = createMediaUri(context, endFile, true);
        return writeToUri(context, endFile, imageUri);
    }

    public static boolean saveVideoFile(Context context, File endFile) {
        if (null == endFile) {
            return false;
        }
        Uri videoUri = createMediaUri(context, endFile, false);
        return writeToUri(context, endFile, videoUri);
    }

    /**
     * The name decides the route: DeviceUtil.isJpg selects the image path, and every other name is
     * saved as a video.
     */
    public static boolean saveMediaFile(Context context, File endFile) {
        if (null == endFile) {
            return false;
        }
        if ((DeviceUtil.isJpg(endFile.getName())) == true) {
            return saveImageFile(context, endFile);
        } else {
            return saveVideoFile(context, endFile);
        }
    }

    /**
     * Copies in 4096-byte chunks and flushes but does not close; writeToUri closes both streams.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
        output.flush();
    }

    /**
     * Opens the new entry for writing and copies the file into it. Returns false for a null uri, a
     * descriptor that cannot be opened, a missing source file or a copy error; failures while
     * closing are only logged.
     */
    private static boolean writeToUri(Context context, File endFile, Uri uri) {
        if (null == uri) {
            Logger.error("url is null");
            return false;
        }
        Logger.info("SaveFile: " + endFile.getName());
        InputStream inputStream = null;
        OutputStream outputStream = null;
        ContentResolver contentResolver = context.getContentResolver();
        ParcelFileDescriptor parcelFileDescriptor = null;

        try {
            parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "w");
        }  catch (FileNotFoundException exception) {
            exception.printStackTrace();
        }

        if (null == parcelFileDescriptor) {
            Logger.error("parcelFileDescriptor is null");
            return false;
        }

        outputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
        try {
            inputStream = new FileInputStream(endFile);
        } catch (FileNotFoundException e) {
            Logger.error(e.toString());
            try {
                // The output is closed here because the finally block below is never reached on
                // this path.
                outputStream.close();
            } catch (IOException ee) {
                Logger.error(ee.toString());
            }
            return false;
        }

        boolean bRet = true;
        try {
            copyStream(inputStream, outputStream);
        } catch (IOException e) {
            Logger.error(e.toString());
            bRet = false;
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.error(e.toString());
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.error(e.toString());
            }
        }
        return bRet;
    }

    /**
     * Returns null when the insert fails or throws, which makes writeToUri return false.
     */
    private static Uri createMediaUri(Context mContext, File mediaFile, boolean isImage) {
        Uri mediaUri = null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, mediaFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, (isImage ? "image/jpeg" : "video/mp4"));

        // DATE_TAKEN and RELATIVE_PATH are set only on API 29 and up; with subDirectory "Clips" an
        // image goes to "Pictures/Clips" and a video to "Movies/Clips".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, mediaFile.lastModified());


            if (!TextUtils.isEmpty(subDirectory)) {
                if (isImage) {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + subDirectory);
                } else {
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + subDirectory);
                }
            }
        }

        try {
            ContentResolver resolver = mContext.getContentResolver();
            // isImage selects the external images or videos collection, matching the MIME type set
            // above.
            mediaUri = resolver.insert(isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media
                    .EXTERNAL_CONTENT_URI, values);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return mediaUri;
    }
}
