/*
 * Drives the band-binding flow end to end. A Watch object answers the Bluetooth service that the
 * result screen starts. Each test follows the broadcasts StartBondAction, FinishBond and
 * LoginActionResult, or BondingActionResult on refusal, while checking the screen, the bond stored
 * in MyApplication and the frames the band receives. A local WeChat stub serves the wx.api address
 * for the length of each test.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.belmetro.MyApplication;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.Watch;
import com.belmetro.healthtracker.R;
import com.belmetro.wx.stub.WeChatStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BondActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Watch watch;
	private WeChatStub wechat;

	@Before
	public void setUp() throws Exception {
		wechat = new WeChatStub(); // a first bond registers the band with WeChat
		// Setting wx.api before any activity starts points the app at the stub's base URL;
		// tearDown clears it so later tests do not inherit the address.
		System.setProperty("wx.api", wechat.baseUrl());
	}

	@After
	public void tearDown() {
		// watch stays null in tests that never create one, such as
		// leavingBeforeTheBondStopsTheService.
		if (watch != null) {
			watch.close();
		}
		System.clearProperty("wx.api");
		wechat.stop();
	}

	/** Picks the model on the bind screen, lets the service find and bond the band. */
	private void bind(String model, int row) throws Exception {
		watch = new Watch(model);
		BondActivity bond = Robolectric.buildActivity(BondActivity.class).setup().get();
		// Clicking the model row starts BondResultActivity, and the test builds it from that very
		// intent, so whatever the row put into it reaches the result screen.
		bond.findViewById(row).performClick();
		BondResultActivity result = Robolectric.buildActivity(BondResultActivity.class,
				shadowOf(bond).getNextStartedActivity()).setup().get();
		// getNextStartedService takes the service the result screen started off the queue, and the
		// Watch is attached to it before it begins advertising.
		watch.serve(shadowOf(app).getNextStartedService());
		watch.advertise();

		Watch.awaitBroadcast("StartBondAction");
		// Idling after each awaited broadcast lets the result screen handle it before its views
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Button search = (Button) result.findViewById(R.id.btn_search);
		assertEquals(app.getString(R.string.bonding), search.getText().toString());
		assertEquals(1, watch.awaitFrame(3, 1)[0]); // the user id
		View tip = result.findViewById(R.id.ib_long_press_tip); // SM07: long-press the band to confirm
		// The tip is visible only for SM07 and gone for the other model used here, SM07B.
		assertEquals(model.equals("SM07") ? View.VISIBLE : View.GONE, tip.getVisibility());

		Watch.awaitBroadcast("FinishBond");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.bond_okay), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bond_success, shadowOf(search.getBackground()).getCreatedFromResId());
		MyApplication a = (MyApplication) app;
		assertTrue(a.getBonded());
		assertEquals(Watch.ADDRESS, a.getBondedDeviceAddress());
		assertEquals(model, a.getWatchType());

		// Only after the band's login result does the screen move on to MainActivity, although the
		// bond was already stored at FinishBond.
		Watch.awaitBroadcast("LoginActionResult");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
		assertTrue(result.isFinishing());
		assertEquals(View.GONE, tip.getVisibility());
		watch.awaitFrame(2, 1); // the time
	}

	@Test
	public void bindsAnSM07() throws Exception {
		bind("SM07", R.id.shouhuan);
		assertEquals(1, watch.awaitFrame(2, 0x39)[0]); // sleep detection on
	}

	@Test
	public void bindsAnSM07B() throws Exception {
		bind("SM07B", R.id.shouhuan_b);
		watch.awaitFrame(2, 0x3B); // 12/24 hours
	}

	@Test
	public void aRefusedBondLeavesTheBondingScreen() throws Exception {
		watch = new Watch("SM07B");
		// A result of 1 makes the band refuse, which the service reports with bondResult false
		// rather than the default true.
		watch.result = 1;
		BondActivity bond = Robolectric.buildActivity(BondActivity.class).setup().get();
		bond.findViewById(R.id.shouhuan_b).performClick();
		BondResultActivity result = Robolectric.buildActivity(BondResultActivity.class,
				shadowOf(bond).getNextStartedActivity()).setup().get();
		watch.serve(shadowOf(app).getNextStartedService());
		watch.advertise();
		assertFalse(Watch.awaitBroadcast("BondingActionResult").getBooleanExtra("bondResult", true));
		shadowOf(Looper.getMainLooper()).idle();
		Button search = (Button) result.findViewById(R.id.btn_search);
		assertEquals(app.getString(R.string.bonding), search.getText().toString());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(((MyApplication) app).getBonded());
		assertFalse(result.isFinishing());
	}

	@Test
	public void leavingBeforeTheBondStopsTheService() {
		// Opened directly with a type extra, BondResultActivity starts BlueToothService at once.
		// Pressing exce_btn and running the lifecycle down to destroy then shows the service is
		// stopped when the screen goes.
		ActivityController<BondResultActivity> c = Robolectric.buildActivity(BondResultActivity.class,
				new Intent(app, BondResultActivity.class).putExtra("type", "SM07")).setup();
		assertEquals(BlueToothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		c.get().findViewById(R.id.exce_btn).performClick();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals(BlueToothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
