/*
 * Lets the user set a profile picture from the gallery or the camera, crops it square, saves a
 * round version locally and uploads it to the AC cloud file manager. The button taps start a
 * gallery pick (request 1) or a camera capture (request 2). onActivityResult passes either result
 * to startPhotoZoom, whose crop result (request 3) goes to setPicToView. setPicToView saves the
 * bitmap through saveMyBitmap, which updates headerPath, the database and the application. It then
 * calls updateHeaderIcon, which uploads that file and, for a logged-in user, stores its download
 * URL in the user profile.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACFileInfo;
import com.accloud.service.ACObject;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.Config;
import com.belmetro.db.SmaDao;
import com.belmetro.healthtracker.R;
import com.belmetro.utils.FileHelper;
import com.belmetro.utils.FileHelper.FileType;
import com.belmetro.utils.ImageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeaderSettingActivity extends Activity implements OnClickListener {

	private Button cancel;
	private Button photo;
	private Button take_photo;
	private static String file_type = ".jpg";
	/**
	 * This is static, so a name set in onResume carries over to later instances of the activity;
	 * it names only the camera's capture file.
	 */
	private static String fileName = "sma" + file_type;
	/**
	 * This is public and static. It starts as sma.jpg in external storage, and saveMyBitmap
	 * replaces it with the per-account path that updateHeaderIcon then uploads.
	 */
	public static String headerPath = new File(Environment.getExternalStorageDirectory(), fileName).getAbsolutePath();
	private MyApplication application;
	private String userAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_setting_layout);
		init();
		application = (MyApplication) getApplication();
		userAccount = application.getAccount();
	}
	
	private void init(){
		
		cancel = (Button)findViewById(R.id.cancel_btn);
		photo = (Button)findViewById(R.id.photo);
		take_photo = (Button)findViewById(R.id.take_photo);
		cancel.setOnClickListener(this);
		photo.setOnClickListener(this);
		take_photo.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String name = getIntent().getStringExtra("user");
		// A non-empty "user" extra renames the capture file; for example, a user value of abc
		// gives abc.jpg.
		if(name != null && !("").equals(name)){
			fileName = name + file_type;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
			
		case R.id.take_photo:
			Intent nIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(FileHelper.createFile(HeaderSettingActivity.this, FileType.Image, "/" + fileName));
			// Any earlier capture at the same path is deleted first, so after RESULT_OK the file
			// read back in onActivityResult holds only the new photo.
			if(file.exists()){
				file.delete();
			}
			nIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(nIntent, 2);
			
			break;
			
		case R.id.photo:
			Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(picture, 1);
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 1) {//相册
			if(resultCode == RESULT_OK){
				startPhotoZoom(data.getData());
			}
		}else if (requestCode == 3) {
			// The crop result is checked only for non-null data, not for the result code;
			// setPicToView then also requires extras.
			if (data != null) {
				setPicToView(data);
			}
		}else if(requestCode == 2 && resultCode == RESULT_OK){//相机, not when the user cancelled
			// The photo is read back from the path given as EXTRA_OUTPUT, which is rebuilt here
			// from the same fileName.
			File temp = new File(FileHelper.createFile(HeaderSettingActivity.this, FileType.Image, "/" + fileName));
			startPhotoZoom(Uri.fromFile(temp));
		}
		
	}
	
	private void updateHeaderIcon(String url){
		File tempfile = new File(url);
		if(tempfile != null && tempfile.isFile() && tempfile.exists()) {
			// The remote file name is the account plus .jpg in Config.header_dir, so each
			// account's picture is kept under its own name.
			final ACFileInfo acfile = new ACFileInfo(Config.header_dir, userAccount + ".jpg");
			try {
				FileInputStream reader = new FileInputStream(tempfile);
				// The buffer is sized from available(). If reading throws, the exception is only
				// printed and the upload below still runs.
				byte[] buffer = new byte[reader.available()];
				while (reader.read(buffer) > 0) {
					reader.read(buffer);
				}
				reader.close();
				acfile.setData(buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AC.fileMgr().uploadFile(acfile, null, new VoidCallback() {
				
				@Override
				public void success() {
					boolean hasLogin = application.getHasLogin();
					// The profile URL is updated only for a logged-in user; otherwise the upload
					// succeeds and no message is shown.
					if(hasLogin){
						AC.fileMgr().getDownloadUrl(new ACFileInfo(Config.header_dir, application.getAccount()+".jpg"), 0L, new PayloadCallback<String>() {

							@Override
							public void success(String url) {
								final ACObject ac = new ACObject();
								// The download URL is stored in the user profile under the key
								// header_icon_url.
								ac.put("header_icon_url", url);
								AC.accountMgr().setUserProfile(ac, new VoidCallback() {

									@Override
									public void success() {
										Toast.makeText(HeaderSettingActivity.this, getResources().getString(R.string.header_icon_okay), Toast.LENGTH_SHORT).show();
										
									}

									@Override
									public void error(ACException e) {
										Toast.makeText(HeaderSettingActivity.this, getResources().getString(R.string.user_update_fail), Toast.LENGTH_SHORT).show();
									}
								});
							}

							@Override
							public void error(ACException e) {
								Toast.makeText(HeaderSettingActivity.this, getResources().getString(R.string.user_update_fail), Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				}
				
				@Override
				public void error(ACException e) {
					Toast.makeText(HeaderSettingActivity.this, getResources().getString(R.string.user_update_fail), Toast.LENGTH_SHORT).show();
				}

			});
			
		}
		
	}
	
	public void startPhotoZoom(Uri uri) {
		 // Asks the crop activity for a 1:1 crop scaled to 150x150 pixels. Because of return-data,
		 // the bitmap comes back in the result extras under "data", which setPicToView reads as
		 // request 3.
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, "image/*");
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 150);
		 intent.putExtra("outputY", 150);
		 intent.putExtra("return-data", true);
		 startActivityForResult(intent, 3);
	 }
	
	//save bitmap for picture 
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// The crop result is passed back to whoever started this activity before it finishes.
			setResult(RESULT_OK, picdata);
			Bitmap photo = extras.getParcelable("data");
			Bitmap mCompressImage = ImageHelper.compressImage(photo);
			// The image is compressed and then rounded, so the saved and uploaded file holds the
			// round image.
			Bitmap roundBitmap = ImageHelper.toRoundBitmap(mCompressImage);
			saveMyBitmap(roundBitmap);
		
			// This must run after saveMyBitmap, which points headerPath at the file just written.
			updateHeaderIcon(headerPath);
			finish();
		}
	}
	
	private void saveMyBitmap(Bitmap mBitmap) {
		// The path is rebuilt for each account, so each account keeps its own picture file, and
		// headerPath is reassigned here for updateHeaderIcon.
		headerPath = FileHelper.createFile(HeaderSettingActivity.this, FileType.Image, userAccount+".jpg");
		File f = new File(headerPath);
		if(f.exists()){
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// The database row and the application's cached icon path both get the new path before
			// the stream is flushed and closed.
			SmaDao dao = new SmaDao(this);
			dao.updateHeaderIcon(headerPath, userAccount);
			application.editHeaderIcon_url(headerPath);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
