// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

class gz {
	static void a(gz o, fq q, String key) {}
	void a(String key, Object value) {}
}
