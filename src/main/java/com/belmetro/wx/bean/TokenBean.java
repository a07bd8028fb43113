package com.belmetro.wx.bean;

/**
 * WeChat access token reply (Gson).
 */
public class TokenBean {

	private String access_token;

	public String getAccess_token() {
		return access_token;
	}
}
