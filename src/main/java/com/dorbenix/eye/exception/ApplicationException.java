/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * that was there before. On a crash it prints and logs the exception, then passes it to that
 * earlier handler.
 */
package com.dorbenix.eye.exception;

import android.content.Context;
import android.util.Log;

public class ApplicationException implements Thread.UncaughtExceptionHandler {

	private static ApplicationException customException;

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;

	private ApplicationException() {

	}

	private Context mContext;

	/**
	 * Creates one shared instance lazily on the first call.
	 */
	public static ApplicationException getInstance() {

		if (customException == null) {

			customException = new ApplicationException();

		}

		return customException;

	}

	@Override
	public void uncaughtException(Thread thread, Throwable exception) {

		// If there was no earlier handler, nothing is logged or forwarded.
		if (defaultExceptionHandler != null) {

			exception.printStackTrace();

			Log.e("tag", "exception >>>>>>>"+exception.getLocalizedMessage());

			defaultExceptionHandler.uncaughtException(thread, exception);

		}

	}

	public void init(Context applicationContext) {

		mContext = applicationContext;

		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);

	}

}
