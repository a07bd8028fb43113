/*
 * Checks, under Robolectric with a WeChat stub and the in-process cloud, that a band's first bond
 * registers its address with WeChat and with the cloud, and that an address the cloud already
 * lists is not sent again. setUp points wx.api at the stub and resets the cloud. firstBond repeats
 * the bonding steps, and send talks to the cloud directly, idling the main looper so the answer is
 * in reply before it returns.
 */
package com.belmetro.wx.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.accloud.service.LocalCloud;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.healthtracker.R;
import com.belmetro.wx.stub.WeChatStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXAddressManagerTest {

	static final String MAC = "D0:11:22:33:44:55";

	WeChatStub wechat;
	MyApplication app;

	@Before
	public void setUp() throws Exception {
		wechat = new WeChatStub();
		// Cleared again in tearDown, so one test's stub URL never reaches the next test.
		System.setProperty("wx.api", wechat.baseUrl());
		// Drops addresses and any signed-in user left by an earlier test before this one registers
		// anything.
		LocalCloud.reset();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// The first test expects this type as watch_type in the cloud's entry for the address.
		app.editWatchType("SM07");
	}

	@After
	public void tearDown() {
		System.clearProperty("wx.api");
		wechat.stop();
	}

	/** What BlueToothService does on the first bond. */
	void firstBond() {
		new WXAddressManager().checkIfAddressUpload2AC(MAC);
		app.editBondedDeviceAddress(MAC);
	}

	ACMsg reply;

	/** A message to the cloud; its answer lands in reply. */
	void send(String name, String address) {
		ACMsg msg = new ACMsg();
		msg.setName(name);
		msg.put("address", address);
		msg.put("type", "SM07");
		SendMsgManager.getSendSerivceIntance().sendMsg(msg, new PayloadCallback<ACMsg>() {
			public void success(ACMsg answer) {
				reply = answer;
			}

			public void error(ACException e) {
			}
		});
		// LocalCloud posts each answer to the main looper; idling it runs success, so reply is set
		// when send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void firstBondRegistersTheAddressWithWeChatAndTheCloud() throws Exception {
		firstBond();
		// Polls up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so work
		// posted there, the toast included, can run.
		for (int i = 0; i < 500 && !app.hasUploadMAC2WX(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(app.hasUploadMAC2WX());
		assertTrue(wechat.isAuthorized(MAC));
		assertEquals(app.getString(R.string.wx_attention), ShadowToast.getTextOfLatestToast());
		send("getMacAddress", null);
		ACObject entry = reply.<ACObject>getList("mac_list").get(0);
		assertEquals(MAC, entry.getString("device_mac"));
		assertEquals("SM07", entry.getString("watch_type"));
	}

	@Test
	public void addressTheCloudKnowsIsNotSentAgain() {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Registers MAC in the cloud before the bond, so isAddressInWx finds it already listed.
		send("addAddresToWx", MAC);
		firstBond();
		shadowOf(Looper.getMainLooper()).idle();
		// Background tasks wait in the paused executor; runAll returns how many ran, so 0 means no
		// upload task was ever queued.
		assertEquals(0, background.runAll());
		assertFalse(wechat.isAuthorized(MAC));
	}
}
