// Stand-in for the Flurry analytics SDK: does nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void onStartSession(Context context, String key) {}

	public static void onEndSession(Context context) {}
}
