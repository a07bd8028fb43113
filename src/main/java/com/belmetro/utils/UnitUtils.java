package com.belmetro.utils;

/**
 * Metric / imperial conversions for the unit setting (0 metric, 1 imperial). Values are not
 * rounded here: callers truncate or format them as they show them.
 */
public class UnitUtils {

	/** 1 mile = 1.609344 km */
	private static final double KM_PER_MILE = 1.609344;
	/** 1 lb = 0.45359237 kg */
	private static final double KG_PER_LB = 0.45359237;

	/** Kilometres to miles. */
	public static float convertToMile(float km) {
		return (float) (km / KM_PER_MILE);
	}

	/** Pounds to kilograms. */
	public static float convertToKg(float lbs) {
		return (float) (lbs * KG_PER_LB);
	}

	/** Kilograms to pounds. */
	public static float convertToLbs(float kg) {
		return (float) (kg / KG_PER_LB);
	}
}
