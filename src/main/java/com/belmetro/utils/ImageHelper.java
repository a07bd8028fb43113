package com.belmetro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers for the header image.
 */
public class ImageHelper {

	/** Largest JPEG that compressImage leaves, in bytes. */
	private static final int MAX_BYTES = 100 * 1024;

	/**
	 * Re-encodes the picture as JPEG, lowering the quality by 10 until it takes at most 100 KB,
	 * and returns the decoded result.
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > MAX_BYTES && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Cuts the largest centred circle out of the picture; outside it the result is transparent.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}
}
