// Stand-in for the maker's interstitial ad: does nothing.
package com.wisesharksoftware.ad;

import android.app.Activity;

public class Banner {
	public Banner(Activity activity, int type, String adUnitId, boolean show) {}
}
