// Stand-in for the cloud SDK: a file in the cloud's file store (bucket and name) and what to upload.
package com.accloud.service;

public class ACFileInfo {

	final String bucket;
	final String name;
	byte[] data;
	String path;
	ACACL acl;

	public ACFileInfo(String bucket, String name) {
		this.bucket = bucket;
		this.name = name;
	}

	/** Uploads these bytes. */
	public void setData(byte[] data) {
		this.data = data;
	}

	/** Uploads the local file at this path (when no data is set). */
	public void setFile(String path) {
		this.path = path;
	}

	/** Without one the file is the uploader's alone. */
	public void setACL(ACACL acl) {
		this.acl = acl;
	}
}
