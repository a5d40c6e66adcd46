// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

interface ex {
	void a(int code, String message, String id, String data);
	void a(String message, String detail);
}
