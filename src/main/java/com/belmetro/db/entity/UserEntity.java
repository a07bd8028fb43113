package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * The user's profile, one row of table users. Height is in cm (or feet.inches in imperial unit),
 * weight in kg (or lbs).
 */
public class UserEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String account;
	private String client_id;
	private String nickName;
	private float hight;
	private float weight;
	private int sex;
	private int age;
	private String address;
	private String header_url;
	/** 0 metric, 1 imperial; the table keeps no unit, so -1 (unset) for a profile read from it. */
	private int unit = -1;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public float getHight() {
		return hight;
	}

	public void setHight(float hight) {
		this.hight = hight;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
