/*
 * Carries one device's settings for a WeChat authorize request, all as strings; a caller fills
 * them through the setters and Gson writes each private field as a JSON key of the same name.
 */
package com.belmetro.wx.bean;

/**
 * One device of a WeChat authorize request (Gson).
 */
public class DeviceListBean {

	/**
	 * A renamed field changes the key the request sends, and fields never set stay null, which
	 * Gson by default leaves out of the JSON.
	 */
	private String id;
	private String mac;
	private String connect_protocol;
	private String auth_key;
	private String close_strategy;
	private String conn_strategy;
	private String crypt_method;
	private String auth_ver;
	private String manu_mac_pos;
	private String ser_mac_pos;
	private String ble_simple_protocol;

	public void setId(String id) {
		this.id = id;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setConnect_protocol(String connect_protocol) {
		this.connect_protocol = connect_protocol;
	}

	public void setAuth_key(String auth_key) {
		this.auth_key = auth_key;
	}

	public void setClose_strategy(String close_strategy) {
		this.close_strategy = close_strategy;
	}

	public void setConn_strategy(String conn_strategy) {
		this.conn_strategy = conn_strategy;
	}

	public void setCrypt_method(String crypt_method) {
		this.crypt_method = crypt_method;
	}

	public void setAuth_ver(String auth_ver) {
		this.auth_ver = auth_ver;
	}

	public void setManu_mac_pos(String manu_mac_pos) {
		this.manu_mac_pos = manu_mac_pos;
	}

	public void setSer_mac_pos(String ser_mac_pos) {
		this.ser_mac_pos = ser_mac_pos;
	}

	public void setBle_simple_protocol(String ble_simple_protocol) {
		this.ble_simple_protocol = ble_simple_protocol;
	}
}
