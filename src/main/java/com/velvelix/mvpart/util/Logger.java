/*
 * Every public level method funnels into write, which builds one text from the shared static
 * Config (thread name, calling frame, message, stack trace, border) and sends it to logcat, to
 * System.out if asked, and to the daily file. Config is a single static instance changed through
 * getConfig's setters and read on every call, so a change applies to the next line logged. File
 * output is serialized in writeFile, which uses lastFile so that folder creation and pruning
 * happen only when the day or the directory changes.
 */
package com.velvelix.mvpart.util;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App logger: writes to logcat and, when a directory is configured, appends to one log file a
 * day in it, keeping keepDays days of files.
 */
public class Logger {
    /**
     * getConfig hands out this same instance, and write reads its fields on every call.
     */
    private static final Config config = new Config();
    /**
     * Directory plus day of the last file written; a different value means a new day or folder,
     * which triggers mkdirs and pruning.
     */
    private static String lastFile;

    public static class Config {
        private boolean showThreadInfo;
        private boolean showBorder;
        /**
         * Appends the stack of a fresh Throwable, so the trace also shows Logger's own frames.
         */
        private boolean showStackTrace;
        private boolean showMethod;
        private boolean showLine;
        private boolean console;
        /**
         * Null or empty means no file output; otherwise the folder is created on demand.
         */
        private String directory;
        /**
         * Used whenever a call passes no tag, which includes every Object... variant and d, i, w
         * and e.
         */
        private String tag = "Logger";
        /**
         * Zero or less turns pruning off.
         */
        private int keepDays = 7;

        public void setShowThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
        }

        public void setShowBorder(boolean showBorder) {
            this.showBorder = showBorder;
        }

        public void setShowStackTrace(boolean showStackTrace) {
            this.showStackTrace = showStackTrace;
        }

        public void setShowMethod(boolean showMethod) {
            this.showMethod = showMethod;
        }

        public void setShowLine(boolean showLine) {
            this.showLine = showLine;
        }

        /**
         * Also print to System.out.
         */
        public void setConsole(boolean console) {
            this.console = console;
        }

        public void setDirectory(String directory) {
            this.directory = directory;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setKeepDays(int keepDays) {
            this.keepDays = keepDays;
        }
    }

    public static Config getConfig() {
        return config;
    }

    public static void verbose(Object... msgs) {
        write(Log.VERBOSE, null, join(msgs));
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(Object... msgs) {
        write(Log.DEBUG, null, join(msgs));
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(Object... msgs) {
        write(Log.INFO, null, join(msgs));
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(Object... msgs) {
        write(Log.INFO, null, join(msgs));
    }

    public static void log(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(Object... msgs) {
        write(Log.WARN, null, join(msgs));
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(Object... msgs) {
        write(Log.ERROR, null, join(msgs));
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void d(String msg) {
        write(Log.DEBUG, null, msg);
    }

    public static void i(String msg) {
        write(Log.INFO, null, msg);
    }

    public static void w(String msg) {
        write(Log.WARN, null, msg);
    }

    public static void e(String msg) {
        write(Log.ERROR, null, msg);
    }

    public static void logWithTag(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    /**
     * Joins with single spaces; a null array gives "null", and a null element shows as "null",
     * e.g. ("a", null, 3) gives "a null 3".
     */
    private static String join(Object... msgs) {
        if (msgs == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(msg);
        }
        return sb.toString();
    }

    /**
     * Builds the text in a fixed order: thread, caller, message, stack trace; the border wraps the
     * whole result afterwards, so every line of a trace gets the "| " prefix.
     */
    private static void write(int priority, String tag, String msg) {
        if (tag == null) tag = config.tag;
        StringBuilder sb = new StringBuilder();
        if (config.showThreadInfo) sb.append('[').append(Thread.currentThread().getName()).append("] ");
        // The caller lookup walks the stack, so it runs only when one of these two flags asks for
        // it.
        if (config.showMethod || config.showLine) {
            StackTraceElement caller = caller();
            if (caller != null) {
                if (config.showMethod) sb.append(caller.getClassName()).append('.').append(caller.getMethodName());
                if (config.showLine) sb.append('(').append(caller.getFileName()).append(':').append(caller.getLineNumber()).append(')');
                sb.append(' ');
            }
        }
        sb.append(msg);
        if (config.showStackTrace) sb.append('\n').append(Log.getStackTraceString(new Throwable()));
        String text = sb.toString();
        if (config.showBorder) {
            text = "+----------------\n| " + text.replace("\n", "\n| ") + "\n+----------------";
        }
        // Log.println takes the priority directly, so one path serves all five levels.
        Log.println(priority, tag, text);
        if (config.console) System.out.println(tag + ": " + text);
        if (config.directory != null && config.directory.length() > 0) {
            writeFile(priority, tag, text);
        }
    }

    /**
     * Returns the first frame whose class is none of Logger, l and LogUtils; e.g. app code →
     * LogUtils.print → Logger.debug → write → caller yields the app code frame. Null when every
     * frame belongs to those classes.
     */
    private static StackTraceElement caller() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Logger.class.getName())
                    && !element.getClassName().equals(l.class.getName())
                    && !element.getClassName().equals(LogUtils.class.getName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Synchronized so that the lastFile check, pruning and appends from several threads don't
     * interleave.
     */
    private static synchronized void writeFile(int priority, String tag, String text) {
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        File dir = new File(config.directory);
        // Comparing directory plus day means pruning runs at most once per day per folder in a
        // process, not on every line.
        if (!(config.directory + day).equals(lastFile)) {
            lastFile = config.directory + day;
            dir.mkdirs();
            deleteOldFiles(dir);
        }
        // Levels VERBOSE (2) to ERROR (6) map onto the five letters; e.g. WARN is 5 − 2 = 3,
        // giving 'W'.
        char level = "VDIWE".charAt(priority - Log.VERBOSE);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        FileWriter writer = null;
        try {
            // Opened in append mode and closed after each line, so each line is flushed to the
            // file before the call returns.
            writer = new FileWriter(new File(dir, day + ".log"), true);
            writer.write(time + " " + level + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            // Reported straight to logcat rather than through write, which would come back here
            // and fail again.
            Log.w(config.tag, "log file not written: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void deleteOldFiles(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when the folder can't be listed.
        if (files == null || config.keepDays <= 0) return;
        // The 24L keeps the arithmetic in long: keepDays 7 gives 604,800,000 ms before now, while
        // int math would overflow from 25 days on.
        long limit = System.currentTimeMillis() - config.keepDays * 24L * 60 * 60 * 1000;
        for (File file : files) {
            // Only ".log" files are touched, and age goes by last-modified time rather than by the
            // date in the name.
            if (file.isFile() && file.getName().endsWith(".log") && file.lastModified() < limit) {
                file.delete();
            }
        }
    }
}
