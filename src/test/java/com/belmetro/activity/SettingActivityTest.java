/*
 * Drives the settings screen under Robolectric. LocalCloud serves as the account and profile
 * store, and a Watch object stands in as the band on the other end of the Bluetooth link. The
 * tests cover logging out and back in, and a firmware upgrade: the version query, the request, the
 * scan for a band in upgrade mode and the DFU transfer. They also cover the upgrade timeout,
 * stopping the scan when the screen is left, and the table of bundled versions. Tests that create
 * a watch leave it in the shared field so tearDown can close it.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.accloud.service.LocalCloud;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.Config;
import com.belmetro.ble.CmdManager;
import com.belmetro.ble.Watch;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.upgrade.DfuTarget;
import com.belmetro.upgrade.ble.service.DFUService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private static final String ACCOUNT = "13800138000";
	/**
	 * Robolectric's application, cast so the tests can edit and read the app's stored state
	 * (client id, bonded flag, watch type, firmware version, login flag).
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	/**
	 * Set only by upgradeTo1_1_2; stays null in the other tests, so tearDown closes it only when
	 * an upgrade test created it.
	 */
	private Watch watch;
	/**
	 * The settings screen under test; text() reads its views, and the upgrade tests read its
	 * recorded intents.
	 */
	private SettingActivity s;

	@After
	public void tearDown() {
		if (watch != null) {
			watch.close();
		}
	}

	/**
	 * Moves the main looper's clock forward by ms and runs every task due by then; idle(0) runs
	 * only what is already queued.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String text(int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** Taps the button of the dialog showing content, and checks it showed. */
	private static void answer(String content, int button) {
		// Reads the most recently shown dialog, so it must be called right after the action that
		// opens the expected dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(content, ((TextView) d.findViewById(R.id.delete_content)).getText().toString());
		d.findViewById(button).performClick();
	}

	private LoginActivity logIn() {
		// A fresh LoginActivity each call; the same ACCOUNT and password must already exist in
		// LocalCloud for the login to succeed.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_account)).setText(ACCOUNT);
		((EditText) a.findViewById(R.id.et_password)).setText("123456");
		a.findViewById(R.id.login_btn).performClick();
		// Runs the main-thread work the login click posted, so the login result is in place when
		// the caller asserts.
		idle(0);
		return a;
	}

	@Test
	public void logOutRemovesTheAliasClearsTheSettingsAndLogsInAgain() throws Exception {
		// Clears LocalCloud, so the account id and alias binding below start from nothing.
		LocalCloud.reset();
		long id = LocalCloud.addAccount(ACCOUNT, "123456", "Ann");
		// The client id the login is expected to bind as an alias; checked through isAliasBound.
		app.editClientID("cid-7");
		logIn();
		assertTrue(LocalCloud.isAliasBound(id));
		UserEntity user = new UserEntity();
		user.setClient_id("1");
		user.setNickName("Ann");
		// Stores the nickname the settings screen shows, under the logged-in account.
		new SmaDao(app).modifyUserInfo(ACCOUNT, user, 0);
		File header = LocalCloud.fileOf(Config.header_dir, ACCOUNT + ".jpg");
		header.getParentFile().mkdirs();
		// Puts a real PNG where the header picture for ACCOUNT is looked up, so the screen has an
		// image to decode.
		Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), header.toPath(), StandardCopyOption.REPLACE_EXISTING);
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		s = c.get();
		assertEquals("Ann", text(R.id.nickName));
		ImageView icon = (ImageView) s.findViewById(R.id.header_icon);
		// The header image finishes off the main thread, so this polls up to 500 times 10 ms
		// (about 5 s of real time), running the main looper each round until a BitmapDrawable is
		// set.
		for (int i = 0; i < 500 && !(icon.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		// Loading the header also records its file path in the app, and that path must name an
		// existing file.
		assertTrue(new File(app.getHeaderIcon_url()).isFile());
		s.findViewById(R.id.rl_firmware_fix).performClick();
		assertEquals(FirmwareFixProductsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.set_about_us).performClick();
		assertEquals(AboutUsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		// With no band bonded in this test, the bind row shows and the unbind row stays hidden.
		assertTrue(s.findViewById(R.id.bind_watch).isShown());
		assertFalse(s.findViewById(R.id.unbond_watch).isShown());
		assertEquals(s.getString(R.string.out_login), text(R.id.tv_out_login));

		// Logging out asks for confirmation first; the submit button in that dialog carries out
		// the logout.
		s.findViewById(R.id.out_login).performClick();
		answer(s.getString(R.string.out_login_msg), R.id.delete_submit);
		idle(0);
		assertFalse(LocalCloud.isAliasBound(id));
		// Logging out also clears client_id in the cloud profile, on top of removing the alias.
		assertEquals("", LocalCloud.profileOf(ACCOUNT).getString("client_id"));
		assertFalse(app.getHasLogin());
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		// The screen is destroyed before the wait; only after 2500 ms of looper time must the
		// "sma" preferences be empty.
		c.pause().stop().destroy();
		idle(2500);
		assertTrue(app.getSharedPreferences("sma", Context.MODE_PRIVATE).getAll().isEmpty());

		// Logging in again with the same credentials must work after the cleanup. The login screen
		// finishes, and the alias is bound again.
		assertTrue(logIn().isFinishing());
		assertTrue(app.getHasLogin());
		assertTrue(LocalCloud.isAliasBound(id));
		assertEquals(MainActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInRightAfterLogOutIsKept() throws Exception {
		LocalCloud.reset();
		LocalCloud.addAccount(ACCOUNT, "123456", "Ann");
		logIn();
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		s = c.get();
		s.findViewById(R.id.out_login).performClick();
		answer(s.getString(R.string.out_login_msg), R.id.delete_submit);
		idle(0);
		c.pause().stop().destroy();
		logIn();
		idle(2500);
		assertTrue(app.getHasLogin());
		assertEquals(ACCOUNT, app.getAccount());
	}

	/**
	 * Controller of the screen opened by upgradeTo1_1_2, kept so a test can take that screen
	 * through pause, stop and destroy.
	 */
	private ActivityController<SettingActivity> upgrading;

	/** A bonded, connected SM07 band reporting version 1.1.1; the upgrade is asked for and the band agrees. */
	private void upgradeTo1_1_2() throws Exception {
		// The shadow package manager must report BLE support, or the screen does not go on with
		// the Bluetooth parts of the upgrade.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		watch = new Watch("SM07");
		watch.loggedIn("SM07");
		upgrading = Robolectric.buildActivity(SettingActivity.class).setup();
		s = upgrading.get();
		assertTrue(s.findViewById(R.id.unbond_watch).isShown());
		// The label with the app's own version comes from the test build; the firmware label waits
		// on the band's reply below.
		assertEquals("(version 1.0)", text(R.id.app_update_text));
		// Waits until the app sends frame (2, 0x0a), then answers with (2, 0x0b) carrying bytes 1,
		// 1, 1, which the label then shows as 1.1.1.
		watch.awaitFrame(2, 0x0a);
		watch.send(CmdManager.GetCmdBytes((byte) 2, (byte) 0x0b, new byte[] { 1, 1, 1 }));
		// Blocks until the app's broadcast about the version reply has gone out; idle then lets
		// the screen redraw the label.
		Watch.awaitBroadcast("FrimWareVersionResult");
		idle(0);
		assertEquals("(1.1.1, upgrade to 1.1.2)", text(R.id.device_update_text));

		s.findViewById(R.id.device_update).performClick();
		answer(s.getString(R.string.upgrade_notice1), R.id.delete_submit);
		// After the confirm, the app must send frame (1, 1); the reply (1, 2) carries the single
		// byte 0.
		watch.awaitFrame(1, 1);
		watch.send(CmdManager.GetCmdBytes((byte) 1, (byte) 2, new byte[] { 0 }));
		Watch.awaitBroadcast("OTAActionResult");
		// Two seconds of looper time let the screen start its scan for the band in upgrade mode,
		// which the tests below rely on.
		idle(2000);
	}

	@Test
	public void upgradeFindsTheBandInUpgradeModeAndSendsItsArchive() throws Exception {
		upgradeTo1_1_2();
		DfuTarget target = new DfuTarget("C0:11:22:33:44:55", "DfuTarg");
		// Hands the scan callback a device named as a DFU target, as if the scan had just seen it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(target.device, -40, new byte[0]);
		idle(0);
		Intent started;
		// Other services may have been started earlier; this skips started intents until it
		// reaches the DFU service's start.
		do {
			started = shadowOf(s).getNextStartedService();
		} while (!DFUService.class.getName().equals(started.getComponent().getClassName()));
		// The target takes the DFU service's intent and plays the band side of the transfer,
		// recording the image it got and whether it was activated.
		target.serve(started);
		idle(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.upgrade_progress_bar)).getProgress());
		// The archive sent is the bundled image for version 1.1.2 of this band type, identified by
		// the start of its name.
		assertTrue(target.image.toString().startsWith("sma07_v112 "));
		assertTrue(target.activated);

		// 200 ms later the progress dialog has closed, a success toast has shown, and the stored
		// firmware version is cleared.
		idle(200);
		assertFalse(progress.isShowing());
		assertEquals(s.getString(R.string.success_to_upgrade_bluetooth), ShadowToast.getTextOfLatestToast());
		assertEquals("", app.getFirmWareVersion());
		answer(s.getString(R.string.upgrade_bluetooth_success_message), R.id.delete_submit);
		assertTrue(s.isFinishing());
	}

	@Test
	public void upgradeFailsWhenNoBandInUpgradeModeShowsUp() throws Exception {
		upgradeTo1_1_2();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// 35 s of looper time with no DFU target showing up. The loading dialog closes, the scan
		// callback is removed, and a failure dialog asks the user.
		idle(35000);
		assertFalse(loading.isShowing());
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		answer(s.getString(R.string.upgrade_bluetooth_failed_message), R.id.delete_cancel);
		assertTrue(s.isFinishing());
	}

	@Test
	public void leavingWhileLookingForTheBandInUpgradeModeStopsTheScan() throws Exception {
		upgradeTo1_1_2();
		// Right after upgradeTo1_1_2 the scan is still running; destroying the screen must remove
		// its callback.
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		upgrading.pause().stop().destroy();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}

	/** Bundled 1.1.2 (SM07), 1.2.2 (Arrow), 1.1.1 (SM07B); a lower version offers the upgrade. */
	@Test
	public void versionBelowTheBundledOneOffersTheUpgrade() {
		// Marks the band as bonded without a connection, so the screen shows the firmware row but
		// a click cannot start an upgrade.
		app.editBonded(true);
		s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Each row gives the watch type, firm type, version sent and label expected. Example: SM07
		// with Arrow at 1.2.1 is below 1.2.2, so an upgrade is offered, while 1.3.0 is up to date.
		String[][] cases = { { "SM07", "", "1.1.1", "(1.1.1, upgrade to 1.1.2)" },
				{ "SM07", "", "1.1.2", "(1.1.2, up to date)" }, { "SM07", "Arrow", "1.2.1", "(1.2.1, upgrade to 1.2.2)" },
				{ "SM07", "Arrow", "1.3.0", "(1.3.0, up to date)" }, { "SM07B", "", "1.1.0", "(1.1.0, upgrade to 1.1.1)" },
				{ "SM07B", "", "1.1.1", "(1.1.1, up to date)" }, { "SM07B", "Arrow", "1.2.2", "(1.2.2, up to date)" } };
		for (String[] c : cases) {
			app.editWatchType(c[0]);
			app.editFirmType(c[1]);
			app.editFirmWareVersion(c[2]);
			// The screen rereads the stored type and version when this broadcast arrives; idle
			// runs the receiver.
			app.sendBroadcast(new Intent("FrimWareVersionResult"));
			idle(0);
			assertEquals(c[3], text(R.id.device_update_text));
			s.findViewById(R.id.device_update).performClick();
			// A row that offers an upgrade shows the ble_disconnet toast, since no band is
			// connected; an up-to-date row shows the no-upgrade toast.
			assertEquals(s.getString(c[3].contains("upgrade") ? R.string.ble_disconnet : R.string.bluetooth_notneed_upgrade),
					ShadowToast.getTextOfLatestToast());
		}
		// With no version known, the click shows the ble_disconnet toast as well.
		app.editFirmWareVersion("");
		s.findViewById(R.id.device_update).performClick();
		assertEquals(s.getString(R.string.ble_disconnet), ShadowToast.getTextOfLatestToast());
	}
}
