package com.belmetro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runners.model.InitializationError;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, under Robolectric (the host here): boots MyApplication,
 * points the cloud stand-in at the records of sample/cloud.json (or -Daccloud.data), launches the
 * manifest's launcher activity, prints the texts the screen shows and writes
 * target/screenshots/start.png where Robolectric's native graphics run (not on Linux on Arm).
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(StartApp.Runner.class)
public class StartApp {

	static final boolean NATIVE_GRAPHICS = !System.getProperty("os.name").startsWith("Linux")
			|| StartApp.class.getClassLoader().getResource("native/linux/"
					+ System.getProperty("os.arch").replace("amd64", "x86_64") + "/librobolectric-nativeruntime.so") != null;

	/** Robolectric with native graphics where this machine has them. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(graphics(testClass));
		}

		private static Class<?> graphics(Class<?> testClass) {
			System.setProperty("robolectric.graphicsMode", NATIVE_GRAPHICS ? "NATIVE" : "LEGACY");
			return testClass;
		}
	}

	@Test
	public void start() throws Exception {
		allowActivityGroups();
		if (System.getProperty("accloud.data") == null) {
			System.setProperty("accloud.data", "sample/cloud.json");
		}
		System.out.println("cloud records: " + System.getProperty("accloud.data"));
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		System.out.println("launcher: " + info.activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		Activity a = Robolectric.buildActivity(cls, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = a.getWindow().getDecorView();
		if (printTexts(root) == 0) {
			System.out.println("text: none shown");
		}
		if (!NATIVE_GRAPHICS) {
			System.out.println("screenshot: none (no native graphics for this machine)");
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	/** Prints the texts shown below v; returns how many. */
	private static int printTexts(View v) {
		int n = 0;
		if (!v.isShown()) {
			return n;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("text: " + ((TextView) v).getText());
			n++;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	/**
	 * LocalActivityManager.startActivity on SDK 35 fails under Robolectric unless the SDK sandbox
	 * activity flag is off (a host setting, not the app's).
	 */
	public static void allowActivityGroups() throws Exception {
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.Flags");
		Object old = ReflectionHelpers.getStaticField(flags, "FEATURE_FLAGS");
		Class<?> fake = Class.forName("com.android.sdksandbox.flags.FakeFeatureFlagsImpl");
		Object flagsImpl = fake.getConstructor(Class.forName("com.android.sdksandbox.flags.FeatureFlags")).newInstance(old);
		fake.getMethod("setFlag", String.class, boolean.class)
				.invoke(flagsImpl, "com.android.sdksandbox.flags.sandbox_activity_sdk_based_context", false);
		ReflectionHelpers.setStaticField(flags, "FEATURE_FLAGS", flagsImpl);
	}
}
