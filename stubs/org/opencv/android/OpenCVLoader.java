// Stand-in for OpenCV's Android loader: says whether OpenCV's native library loads here.
package org.opencv.android;

public class OpenCVLoader {
	public static boolean initDebug() {
		try {
			System.loadLibrary("opencv_core");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
