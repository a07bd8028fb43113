/*
 * Drives the camera activity under Robolectric. It fakes the preview surface coming up, then sends
 * the result broadcast that the test name ties to the band button. It checks that exactly one JPEG
 * lands in the public Pictures folder. It then tears down the surface and the activity, and checks
 * that the last intent recorded by the last() helper carries the expected action key and a zero
 * camera flag.
 */
package com.belmetro.camera;

import static com.belmetro.AskActions.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belmetro.healthtracker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraAtyTest {

	@Test
	public void bandButtonTakesAPictureAndLeavingClosesTheBandCamera() {
		ActivityController<CameraAty> controller = Robolectric.buildActivity(CameraAty.class).setup();
		CameraAty a = controller.get();
		// the preview surface comes up, as the window system would bring it
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
		// Robolectric does not create the surface by itself, so each registered callback is called
		// by hand; otherwise the activity's surface callbacks would never run.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		a.sendBroadcast(new Intent("ContalActionResult").putExtra("ContralResult", (byte) 1));
		// Draining the main looper delivers the broadcast and runs what it triggers before the
		// folder is listed.
		shadowOf(Looper.getMainLooper()).idle();
		File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().endsWith(".jpg"));

		// The surface is destroyed before the lifecycle ends, the same order the window system
		// would use.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceDestroyed(holder);
		}
		controller.pause().stop().destroy();
		// The defaults passed to getIntExtra differ from the expected values (0 against 0x39, 1
		// against 0), so a missing extra fails instead of passing by chance.
		assertEquals(0x39, last().getIntExtra("action_key", 0));
		assertEquals(0, last().getIntExtra("camera_btyes", 1));
	}
}
