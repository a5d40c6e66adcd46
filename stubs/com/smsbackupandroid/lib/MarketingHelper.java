// Working replacement for the maker's marketing helper: logs retention and counts promo displays.
package com.smsbackupandroid.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MarketingHelper {
	public static void reportRetantion(Context context, String event) {
		Log.d("Retention", String.valueOf(event));
	}

	public static int getPromoDisplaysNumber(Context context, boolean countThisOne) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		int n = p.getInt("promo_displays", 0);
		if (countThisOne) p.edit().putInt("promo_displays", ++n).commit();
		return n;
	}
}
