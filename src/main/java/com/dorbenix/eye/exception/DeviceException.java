/*
 * Checked exception carrying a message; callers must catch or declare it.
 */
package com.dorbenix.eye.exception;

public class DeviceException extends Exception {

	private static final long serialVersionUID = 1L;
	public  DeviceException(String msg) {
		super(msg);
	}
}
