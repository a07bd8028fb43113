package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * A band model offered for firmware repair: its shown name and its picture.
 */
public class FirmwareFixProduct implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public int drawable;

	public FirmwareFixProduct(String name, int drawable) {
		this.name = name;
		this.drawable = drawable;
	}
}
