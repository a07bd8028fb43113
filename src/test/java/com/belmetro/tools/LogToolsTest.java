/*
 * Checks that writing a log for a new key creates sma/logs under external storage, along with a
 * file named after the key that holds exactly the given text.
 */
package com.belmetro.tools;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LogToolsTest {

	@Test
	public void theFirstLogCreatesItsFolders() throws Exception {
		// External storage is marked mounted before writing, so the writer sees usable storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogTools logs = new LogTools();
		logs.writeLogs("13800138000", logs.log2bytes("synced"));
		File log = new File(Environment.getExternalStorageDirectory(), "sma/logs/13800138000.txt");
		// Read back with the default charset, the file must hold only the bytes that log2bytes
		// produced.
		assertEquals("synced", new String(Files.readAllBytes(log.toPath())));
	}
}
