package com.daldenia.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class Utils2 {

	/**
	 * Returns the app's folder on external storage, ending in "/", and makes it if missing. Returns
	 * null when external storage is not mounted.
	 */
	public static String getExtDirectory(String appName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), appName);
		// Makes missing parent folders too; an existing folder is left as it is.
		dir.mkdirs();
		// The trailing "/" lets callers append a file name, as in dir + "left.png".
		return dir.getAbsolutePath() + "/";
	}

	public static void memoryLog(String tag) {
		Runtime runtime = Runtime.getRuntime();
		// Figures are in whole KiB after integer division by 1024.
		Log.d(tag, "memory K: max " + runtime.maxMemory() / 1024 + " total "
				+ runtime.totalMemory() / 1024 + " free " + runtime.freeMemory() / 1024);
	}
}
