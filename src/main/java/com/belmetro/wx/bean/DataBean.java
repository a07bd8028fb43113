/*
 * Holds one WeChat authorize request for Gson; callers fill the private fields through setters,
 * and no getters are needed.
 */
package com.belmetro.wx.bean;

import java.util.ArrayList;

/**
 * WeChat authorize request body (Gson): the devices to authorize.
 */
public class DataBean {

	/**
	 * Each field name is also its JSON key, so renaming one changes the request body.
	 */
	private String device_num;
	private ArrayList<DeviceListBean> device_list;
	private String op_type;

	public void setDevice_num(String device_num) {
		this.device_num = device_num;
	}

	public void setDevice_list(ArrayList<DeviceListBean> device_list) {
		this.device_list = device_list;
	}

	public void setOp_type(String op_type) {
		this.op_type = op_type;
	}
}
