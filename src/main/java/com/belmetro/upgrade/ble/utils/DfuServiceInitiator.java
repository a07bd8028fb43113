package com.belmetro.upgrade.ble.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.belmetro.upgrade.ble.service.DFUService;

/**
 * 启动固件升级: gathers the device and the raw firmware archive, then starts the upgrade service.
 */
public class DfuServiceInitiator {

	private final String address;
	private String name;
	private boolean keepBond;
	private int zipRawId;

	public DfuServiceInitiator(String address) {
		this.address = address;
	}

	public DfuServiceInitiator setDeviceName(String name) {
		this.name = name;
		return this;
	}

	/** Whether the device stays bonded after the upgrade. */
	public DfuServiceInitiator setKeepBond(boolean keepBond) {
		this.keepBond = keepBond;
		return this;
	}

	/** The firmware archive, an R.raw id. */
	public DfuServiceInitiator setZip(int rawId) {
		this.zipRawId = rawId;
		return this;
	}

	public void start(Context context, Class<? extends Service> service) {
		context.startService(new Intent(context, service).putExtra(DFUService.EXTRA_ADDRESS, address)
				.putExtra(DFUService.EXTRA_NAME, name).putExtra(DFUService.EXTRA_KEEP_BOND, keepBond)
				.putExtra(DFUService.EXTRA_ZIP, zipRawId));
	}
}
