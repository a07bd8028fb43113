package com.belmetro.utils;

import static org.junit.Assert.assertEquals;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.junit.Test;

public class UnitUtilsTest {

	/** The screens show distances as "##0.0" rounded down. */
	private static String shown(float value) {
		DecimalFormat df = new DecimalFormat("##0.0");
		df.setRoundingMode(RoundingMode.DOWN);
		return df.format(value);
	}

	@Test
	public void kilometresToMilesKeepWholeMilesWhole() {
		assertEquals(6.21371f, UnitUtils.convertToMile(10f), 1e-5f);
		// exactly one mile must not come out as 0.99999 and show as 0.9
		assertEquals("1.0", shown(UnitUtils.convertToMile(1.609344f)));
		assertEquals("0.0", shown(UnitUtils.convertToMile(0f)));
	}

	@Test
	public void kilogramsAndPoundsUseTheExactPound() {
		assertEquals(0.45359237f, UnitUtils.convertToKg(1f), 1e-7f);
		assertEquals(154.3236f, UnitUtils.convertToLbs(70f), 1e-3f);
		// the profile screen truncates each way, so 70 kg shows as 154 lb and back as 69 kg
		assertEquals(154, (int) UnitUtils.convertToLbs(70f));
		assertEquals(69, (int) UnitUtils.convertToKg(154f));
		assertEquals(100f, UnitUtils.convertToKg(UnitUtils.convertToLbs(100f)), 1e-4f);
	}
}
