// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

class ja {
	static void a(int level, String tag, String message) {}
	static int c() { return 0; }
}
