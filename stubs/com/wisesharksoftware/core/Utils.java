// Working replacement for the maker's utility library.
package com.wisesharksoftware.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class Utils {
	public static void reportFlurryEvent(String event, String value) {
		Log.d("Event", event + ": " + value);
	}

	public static Bitmap getThumbnailFromPath(String path, int width, int height) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0) return null;
		float s = Math.min(1f, Math.min((float) width / o.outWidth, (float) height / o.outHeight));
		int w = Math.round(o.outWidth * s), h = Math.round(o.outHeight * s);
		o.inJustDecodeBounds = false;
		o.inSampleSize = Integer.highestOneBit((int) (1 / s));
		o.inScaled = false;
		Bitmap b = BitmapFactory.decodeFile(path, o);
		if (b.getWidth() == w && b.getHeight() == h) return b;
		Bitmap r = Bitmap.createScaledBitmap(b, w, h, true);
		b.recycle();
		return r;
	}
}
