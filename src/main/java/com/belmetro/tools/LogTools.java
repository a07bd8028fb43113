/*
 * Writes a log byte array to "<account>.txt" under "sma/logs" on external storage, or to
 * "welcome.txt" when no account is given. Any earlier file of that name is deleted first, and the
 * write goes through FileUtils.writeToSDfromInput, which creates the directory if needed. Nothing
 * is written when storage is unmounted.
 */
package com.belmetro.tools;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;

public class LogTools {

	private FileUtils fileUtils;
	public LogTools() {
		fileUtils = new FileUtils();
	}

	/*
	 * 写入日志到文本文件
	 */
	public void writeLogs(String user_account,byte[] bites) { 

		String fileName = "welcome";
		if(user_account==null) {
			fileName = fileName+".txt";
		}else {
			fileName = user_account+".txt";
		}
		
		if (Environment.MEDIA_MOUNTED.equals(Environment
			    .getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {		
		
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/sma/logs/";

		File  tempfile = new File(path,fileName);
		// Deleting first means each call replaces the log rather than adding to it.
		if(tempfile.isFile()&&tempfile.exists()) {
			tempfile.delete();
		}
		ByteArrayInputStream in = new ByteArrayInputStream(bites);
		
		fileUtils.writeToSDfromInput("sma/logs", fileName, in);
		}
	}

	/**
	 * 将日志字符串转为字节数组
	 */
	public byte[] log2bytes(String logs) {

		// getBytes without a charset uses the platform default encoding.
		return logs.getBytes();
	}
}
