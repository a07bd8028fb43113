package com.belmetro.ablecloud;

/**
 * 云端配置
 */
public class Config {

	/** Cloud file store bucket of the users' header images (<account>.jpg) and crash logs. */
	public static final String header_dir = "sma/watch/header";
}
