package com.belmetro.utils;

import android.content.Context;

import java.io.File;

/**
 * Paths of the app's own files, one folder per kind of file.
 */
public class FileHelper {

	public enum FileType {
		Image("image");

		private final String folder;

		FileType(String folder) {
			this.folder = folder;
		}
	}

	/**
	 * Makes the folder for type (on external storage, or internal when there is none) and returns
	 * the path of name inside it; name may start with "/". The file itself is left to the caller.
	 */
	public static String createFile(Context context, FileType type, String name) {
		File dir = context.getExternalFilesDir(type.folder);
		if (dir == null) {
			dir = new File(context.getFilesDir(), type.folder);
		}
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
