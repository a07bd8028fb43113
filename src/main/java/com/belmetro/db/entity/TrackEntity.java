/*
 * Holder of one location point, filled through setters only: its id, date text, time, latitude and
 * longitude as doubles, and a location mode. The class offers no getters.
 */
package com.belmetro.db.entity;

import java.io.Serializable;

/**
 * One location point of table track.
 */
public class TrackEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long track_ID;
	private String track_date;
	private long track_time;
	/**
	 * Stored as a double rather than a float, so full precision is kept.
	 */
	private double latitude;
	private double longitude;
	private int locationModel;

	public void setTrack_ID(long track_ID) {
		this.track_ID = track_ID;
	}

	public void setTrack_date(String track_date) {
		this.track_date = track_date;
	}

	public void setTrack_time(long track_time) {
		this.track_time = track_time;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLocationModel(int locationModel) {
		this.locationModel = locationModel;
	}
}
