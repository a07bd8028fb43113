/*
 * Follows the profile-picture flow of HeaderSettingActivity for a signed-in account. Picking from
 * the gallery leads to a crop request, and the cropped bitmap is made round, saved to a local file
 * and recorded in the application and the database. Once the main looper idles, the file is
 * uploaded to the local cloud and the profile's header_icon_url points to it. A second test shows
 * that a cancelled camera result starts no crop.
 */
package com.belmetro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.accloud.service.LocalCloud;
import com.belmetro.MyApplication;
import com.belmetro.SignedIn;
import com.belmetro.ablecloud.Config;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HeaderSettingActivityTest {

	private static final String ACCOUNT = "13800138000";

	@Test
	public void galleryPhotoIsCroppedMadeRoundSavedAndUploaded() throws Exception {
		MyApplication app = SignedIn.as(ACCOUNT, "123456");
		UserEntity user = new UserEntity();
		user.setClient_id("");
		// A user row for the account is stored first, so getUserInfo can return its header_url
		// after the save.
		new SmaDao(app).modifyUserInfo(ACCOUNT, user, 0);
		File cloudFile = LocalCloud.fileOf(Config.header_dir, ACCOUNT + ".jpg");
		// Deleting any cloud file from an earlier run makes the later byte comparison prove this
		// run's upload.
		cloudFile.delete();
		Activity a = Robolectric.buildActivity(HeaderSettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(a);

		a.findViewById(R.id.photo).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Results are fed back by hand: the pick returns a content uri, which the next request,
		// the crop, carries as its data.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		// The crop result is a 200 by 150 bitmap in the data extra; its shorter side, 150, sets
		// the size of the round square checked below.
		Bitmap cropped = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		// createFile yields the path the screen writes for this account's jpg, so the test
		// compares against the same file.
		String path = FileHelper.createFile(a, FileHelper.FileType.Image, ACCOUNT + ".jpg");
		assertEquals(path, app.getHeaderIcon_url());
		assertEquals(path, new SmaDao(a).getUserInfo(ACCOUNT).getHeader_url());
		// round: the centred square of the red picture with a transparent corner
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(150, saved.getWidth());
		assertEquals(150, saved.getHeight());
		assertEquals(0, Color.alpha(saved.getPixel(0, 0)));
		// The screen reports RESULT_OK and finishes before the upload has run; the upload waits
		// for the looper idle below.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertTrue(a.isFinishing());

		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(cloudFile.toPath()));
		// The profile url recorded in the cloud is the uploaded file's file URI.
		assertEquals(cloudFile.toURI().toString(), LocalCloud.profileOf(ACCOUNT).getString("header_icon_url"));
		assertEquals(a.getString(R.string.header_icon_okay), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCancelledCameraStartsNoCrop() {
		SignedIn.as(ACCOUNT, "123456");
		Activity a = Robolectric.buildActivity(HeaderSettingActivity.class).setup().get();
		// the camera answers request 2 (its start needs a media store the host lacks)
		ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 2),
				ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
		// The camera request is answered by reflection with request code 2, a cancel and no data;
		// the cancel starts no crop activity.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}
