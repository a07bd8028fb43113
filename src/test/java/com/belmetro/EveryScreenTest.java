/*
 * Starts each activity the app's manifest lists under Robolectric, passing the extras some screens
 * read, and gathers every failure into one message so one broken screen does not hide the others.
 */
package com.belmetro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity the manifest lists opens with its layout and resources. */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenTest {

	@Test
	@SuppressWarnings("unchecked")
	public void everyScreenOpens() throws Exception {
		StartApp.allowActivityGroups();
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		StringBuilder failed = new StringBuilder();
		for (ActivityInfo info : activities) {
			// The same date, nickname and account extras go to every screen, whether or not it
			// reads them.
			Intent intent = new Intent().setClassName(info.packageName, info.name)
					.putExtra("date", "2026-12-15").putExtra("nickName", "Ann").putExtra("friendAccount", "13800138000");
			try {
				// setup() takes the activity through create, start and resume, so a crash in any
				// of these steps lands in the catch instead of stopping the loop.
				Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup().get();
				ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
				// An empty content frame means the activity started but never set a layout.
				if (content.getChildCount() == 0) {
					failed.append(info.name).append(": no layout\n");
				}
			} catch (Throwable t) {
				failed.append(info.name).append(": ").append(t).append('\n');
			}
		}
		assertTrue(failed.toString(), failed.length() == 0);
	}
}
