// Stand-in for the maker's crash reporter: logs the error.
package com.smsbackupandroid.lib;

import android.util.Log;

public class ExceptionHandler {
	public ExceptionHandler(Throwable t, String place) {
		Log.e(place, "Caught exception", t);
	}
}
