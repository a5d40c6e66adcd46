// Stand-in for part of the Flurry SDK internals: does nothing.
package com.flurry.android.monolithic.sdk.impl;

import java.util.HashMap;

interface fs {
	void a(fq q, fr r, gx x, HashMap<String, Object> p) throws Exception;
}
