/*
 * Checked exception that carries only a message string.
 */
package com.taltalia.eye.crash;

public class AppException extends Exception{
    private static final long serialVersionUID = 1L;

	public AppException(String message){
		super(message);
	}

}
