/*
 * Static java.io.File helpers for the app's local media folders: clearing a folder's files,
 * checking whether a folder is empty or stale, creating directories, and scanning a folder into
 * FileItem entries. The methods share no state. collectMediaFiles depends on CommonUtil to parse
 * time-stamped names and to tell images from videos.
 */
package com.taltalia.eye.publico.util;

import com.velvelix.mvpart.util.Logger;
import com.taltalia.eye.media.bean.FileItem;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileUtil {

    /**
     * Deletes only regular files directly inside path; subfolders and their contents stay. Returns
     * false for a missing path or a non-directory and true for an empty one; otherwise isDeleted
     * records that a file was found, not that delete() succeeded.
     */
    public static boolean deleteDirectoryContents(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return false;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        String[] tempList = dir.list();
        if (tempList == null || tempList.length == 0) {
            return true;
        }
        File temp = null;
        boolean isDeleted = false;
        for (int i = 0; i < tempList.length; i++) {
            // Avoids a doubled separator: "/a/b/" + "x" and "/a/b" + "/" + "x" both give "/a/b/x".
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
                isDeleted = true;
            }
        }
        return isDeleted;
    }

    /**
     * Same rule as EmptyDirUtil: anything that is not a directory counts as empty.
     */
    public static boolean isDirectoryEmpty(String path) {
        File file = new File(path);
        if (!file.isDirectory()) {
            return true;
        }
        int cnt = file.list().length;
        return cnt <= 0;
    }

    public static void createDirectory(String dirPath){
        File dirFile = new File(dirPath);
        // Creates any missing parent folders; the result is ignored, so an existing directory is
        // not treated as an error.
        dirFile.mkdirs();
    }

    /**
     * True when the file, or the newest file in the folder, is missing or more than a day old.
     */
    public static boolean isOutdated(String path) {
        // For a plain file listFiles returns null, so only the file's own time counts, and a
        // missing path leaves newest at 0, which always counts as outdated. Example: newest
        // changed 25 hours ago gives 90,000,000 ms, more than 86,400,000, so the result is true.
        File file = new File(path);
        long newest = file.isFile() ? file.lastModified() : 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                newest = Math.max(newest, f.lastModified());
            }
        }
        return System.currentTimeMillis() - newest > 24 * 60 * 60 * 1000L;
    }

    /**
     * Scans only the top level of rootPath, from the last listed entry to the first, and appends
     * to outList without clearing it.
     */
    public static void collectMediaFiles(String rootPath, List<FileItem> outList) {
        File dirFile = new File(rootPath);
        File[] files = dirFile.listFiles();
        if (files == null) {
            return;
        }
        for (int i = files.length - 1; i >= 0; i--) {
            if (files[i].isFile()) {
                // Keeps only names that start or end with "jpeg" or "mp4".
                if (!(files[i].getName().endsWith("jpeg")|| files[i].getName().endsWith("mp4")||files[i].getName().startsWith("jpeg")||files[i].getName().startsWith("mp4"))) {
                    continue;
                }
                String path = files[i].getAbsolutePath();
                FileItem item = new FileItem(null, null);
                item.setPath(path);
                String fileName = files[i].getName();
                // Names that CommonUtil.parseDate cannot read with this time-stamp pattern are
                // skipped.
                Date date = CommonUtil.parseDate(fileName, "yyyyMMddHHmmssSSS");
                if (date == null) {
                    continue;
                }
                try {
                    // Only the day is stored, so items from the same day share a time value.
                    item.setTime(CommonUtil.formatDate(date, "yyyy-MM-dd"));
                }catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Type 0 marks images and 1 marks videos; a file that passes the name filter but
                // is neither is logged and dropped.
                if (CommonUtil.isImageFile(path)) {
                    item.setType(0);
                    outList.add(item);
                    continue;
                }
                if (CommonUtil.isVideoFile(path)) {
                    item.setType(1);
                    outList.add(item);
                    continue;
                }
                Logger.error("error：searchImageAndVideo");
            }
        }
    }
}
