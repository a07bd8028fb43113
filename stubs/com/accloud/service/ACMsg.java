// Stand-in for the cloud SDK: a named message to the app's cloud service, and its reply.
package com.accloud.service;

public class ACMsg extends ACObject {

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
