package com.belmetro.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.bestmafen.utils.L;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.healthtracker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The band's remote camera. MainActivity tells the band the camera is open (AskAction 57 with
 * "camera_btyes" 1) and opens this screen: the camera's preview, and a picture taken and kept as
 * a JPEG in the pictures folder each time the band's button is pressed (the service's
 * "ContalActionResult"). Leaving tells the band the camera is closed (57 with 0).
 */
@SuppressWarnings("deprecation")
public class CameraAty extends Activity implements SurfaceHolder.Callback {

	private Camera camera;
	/** True from takePicture until its picture is saved: the camera takes one at a time. */
	private boolean taking;

	private BroadcastReceiver buttonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (camera != null && !taking) {
				taking = true;
				camera.takePicture(null, null, jpegCallback);
			}
		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera c) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			String name = new SimpleDateFormat("'IMG_'yyyyMMdd_HHmmss'.jpg'", Locale.US).format(new Date());
			try {
				FileOutputStream out = new FileOutputStream(new File(dir, name));
				out.write(data);
				out.close();
			} catch (Exception e) {
				L.e("save picture " + e);
			}
			// The preview stops with each picture.
			c.startPreview();
			taking = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_layout);
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
		registerReceiver(buttonReceiver, new IntentFilter(CmdKeyValue.Action.ContralActionString));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, or another app holds it: the screen stays without a preview.
			L.e("open camera " + e);
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		taking = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(buttonReceiver);
		Intent message = new Intent(CmdKeyValue.AskAction.AskActionString);
		message.putExtra(CmdKeyValue.AskAction.Action_key, CmdKeyValue.AskAction.camera);
		message.putExtra("camera_btyes", 0);
		sendBroadcast(message);
	}
}
