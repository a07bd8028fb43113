package com.belmetro.wx.bean;

/**
 * WeChat device id reply (Gson).
 */
public class DeviceIdBean {

	private String deviceid;

	public String getDeviceid() {
		return deviceid;
	}
}
