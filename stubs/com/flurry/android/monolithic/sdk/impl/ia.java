// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

import android.content.Context;

class ia {
	private static final ia i = new ia();
	static ia a() { return i; }
	void a(Runnable r) {}
	Context b() { return null; }
}
