// Stand-in for the cloud SDK: who may read and overwrite a stored file besides its owner.
package com.accloud.service;

public class ACACL {

	boolean publicRead;
	boolean publicWrite;

	public void setPublicReadAccess(boolean allow) {
		publicRead = allow;
	}

	public void setPublicWriteAccess(boolean allow) {
		publicWrite = allow;
	}
}
