// Stand-in for the cloud SDK: a failed call, with the cloud's error code.
package com.accloud.service;

/**
 * Codes: 3501 no such account, 3504 wrong password, 3505 wrong verify code, 3506 no verify code
 * pending (never sent or already used), 3001 not logged in, 3002 no such file or alias, 3003 no
 * permission on the file, 3004 message name the service does not know, 3013 a file could not be
 * read or written.
 */
public class ACException extends Exception {

	private final int errorCode;

	public ACException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
