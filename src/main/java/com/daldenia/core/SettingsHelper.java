/*
 * Static getters and setters for int and boolean values in the app's default shared preferences.
 * Each call looks up that store again from the given context, so the class holds no state.
 */
package com.daldenia.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the user settings, kept in the app's default shared preferences.
 */
public class SettingsHelper {

	private static SharedPreferences preferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getInt(Context context, String key, int defValue) {
		return preferences(context).getInt(key, defValue);
	}

	public static void setInt(Context context, String key, int value) {
		// commit() saves synchronously before returning, so a getInt right after sees the new
		// value.
		preferences(context).edit().putInt(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).commit();
	}
}
