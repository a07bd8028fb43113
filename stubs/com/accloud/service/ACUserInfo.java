// Stand-in for the cloud SDK: the signed-in user.
package com.accloud.service;

public class ACUserInfo {

	private final long userId;
	private final String account;
	private final String name;

	public ACUserInfo(long userId, String account, String name) {
		this.userId = userId;
		this.account = account;
		this.name = name;
	}

	/** The user's id in the cloud; also the user's push alias. */
	public long getUserId() {
		return userId;
	}

	/** The phone number or email the user logs in with. */
	public String getAccount() {
		return account;
	}

	/** The nickname (changeNickName). */
	public String getName() {
		return name;
	}
}
