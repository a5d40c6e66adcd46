/*
 * Holds app-wide static settings: fixed temp and aligned file names, the most recently generated
 * output names, and the output image size. Each set*Name call builds a new timestamped name,
 * stores it and returns it, so the matching get*Name returns null until its setter has run once.
 */
package com.daldenia.core;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class GlobalSettings {

	private static final String LOG_TAG = "GlobalSettings";
	public static final String TEMP_FILE_LEFT = "left.png";
	public static final String TEMP_FILE_RIGHT = "right.png";
	public static final String ALIGN_LEFT = "align_left.png";
	public static final String ALIGN_RIGHT = "align_right.png";

	private static String fileRedBlue;
	private static String fileStereo;
	private static String fileGif;
	private static boolean highResolutionEnabled = false;

	public static String getRedBlueName() {
		return fileRedBlue;
	}

	public static String getStereoName() {
		return fileStereo;
	}

	public static String getGifName() {
		return fileGif;
	}

	public static String setRedBlueName() {
		fileRedBlue = dateName() + ".jpg";
		return fileRedBlue;
	}

	public static String setStereoName() {
		fileStereo = dateName() + ".jpg";
		return fileStereo;
	}

	public static String setGifName() {
		fileGif = dateName() + ".gif";
		return fileGif;
	}

	/**
	 * The name begins with a slash so it can be appended to a directory path, and it has
	 * one-second resolution, so two calls within the same second produce the same name.
	 */
	public static String dateName() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		Date curDate = new Date(System.currentTimeMillis());
		String time = sdf.format(curDate);
		String name = "/" + time;

		Log.d(LOG_TAG, "name = " + name);
		return name;
	}

	/**
	 * Example: with high resolution on and no takeout request this gives 1600x1200, or 1200x1200
	 * when squared; otherwise it gives 800x600, or 600x600 when squared.
	 */
	public static int getImageWidth(boolean isSquared, boolean isTakeoutRequest) {
		return isSquared ? getImageHeight(isSquared, isTakeoutRequest) : isHighResolution() && !isTakeoutRequest ? 1600 : 800;
	}

	public static int getImageHeight(boolean isSquared, boolean isTakeoutRequest) {

		return isHighResolution() && !isTakeoutRequest ? 1200 : 600;
	}
    
    public static boolean isHighResolution(){
	    return highResolutionEnabled;
    }
    
    public static void setHightResolution(boolean isEnabled){
	    highResolutionEnabled = isEnabled;
    }

}
