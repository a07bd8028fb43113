/*
 * Holds one app's package name, label and icon for a row of the list.
 */
package com.belmetro.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An installed app listed on the message-reminder screen.
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String packagename;
	/**
	 * transient because a Drawable is not Serializable: the icon is skipped when the object is
	 * serialized and comes back null after deserialization.
	 */
	private transient Drawable app_icon;
	private String app_name;

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public Drawable getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(Drawable app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
}
