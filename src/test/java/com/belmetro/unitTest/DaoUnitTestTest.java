/*
 * Calls DaoUnitTest's methods in a fixed order on the application's context, checking the users
 * table between steps. Each step depends on the rows left by the steps before it.
 */
package com.belmetro.unitTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.belmetro.db.Sma;
import com.belmetro.db.SmaDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the device test case DaoUnitTest here, against the real provider. */
@RunWith(RobolectricTestRunner.class)
public class DaoUnitTestTest {

	@Test
	public void itsTestMethodsRunAgainstTheProvider() {
		DaoUnitTest t = new DaoUnitTest();
		// The context is set by hand, since no instrumentation runner supplies one here.
		t.setContext(RuntimeEnvironment.getApplication());
		SmaDao dao = new SmaDao(RuntimeEnvironment.getApplication());

		t.testUpdate();
		// testUpdate is expected to leave a profile under that account carrying the given
		// nickname.
		assertEquals("过高考", dao.getUserInfo("Welcome").getNickName());
		t.insertUser();
		t.testDelete2(); // removes user xy only
		// The earlier account's profile must still be present after testDelete2.
		assertNotNull(dao.getUserInfo("Welcome"));
		t.testQuery();
		// After testDelete1 the users table must hold no rows at all.
		t.testDelete1();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(Sma.Users.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
