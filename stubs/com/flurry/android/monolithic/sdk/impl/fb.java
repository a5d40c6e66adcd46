// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

import android.content.Context;

class fb {
	boolean f;
	void d(Context c) {}
	static void access$1000(fb o, Context c) {}
}
