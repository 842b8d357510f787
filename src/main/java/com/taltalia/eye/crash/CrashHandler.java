package com.taltalia.eye.crash;

import android.content.Context;
import android.util.Log;

/**
 * Logs uncaught exceptions, then hands them to the handler that was installed before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler INSTANCE = null;
	private Thread.UncaughtExceptionHandler mDefaultHandler = null;

	private CrashHandler() {
	}
	
	/**
	 * Returns the singleton instance, creating it on first use.
	 */
	public static CrashHandler getInstance() {
		// Not synchronized, so two threads calling this at the same time could each create an
		// instance.
		if (INSTANCE == null)
			INSTANCE = new CrashHandler();
		return INSTANCE;
	}

	/**
	 * Remembers the system default UncaughtExceptionHandler and installs this one instead.
	 */
	public void init(Context context) {
		// This must be read before installing this handler, or the chain would point back to
		// itself.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Prints the stack trace and message to Logcat, then passes the exception on to the previous default handler.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		// If no earlier handler was installed, the exception is dropped without being logged.
		if (mDefaultHandler != null) {
			ex.printStackTrace();
			//Print the exception message in Logcat
			Log.e("tag", "exception >>>>>>>" + ex.getLocalizedMessage());
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

}
