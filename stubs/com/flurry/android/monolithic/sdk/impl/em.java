// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

class em {
	static String f;
	static void access$800(em o, String id, String data, int code) {}
	void g() {}
	void b(String message, String detail) {}
}
