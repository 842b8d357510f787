/*
 * Checked exception carrying a message; callers must catch or declare it.
 */
package com.dorbenix.eye.exception;

public class UserException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserException(String msg) {
		super(msg);
	}

}
