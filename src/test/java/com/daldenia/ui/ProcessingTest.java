/*
 * Readable input is a saved red/blue photo. Unreadable input is a none.png that is never written.
 * An unwritable output is a path inside a "no" folder that is never made. Each routine is given
 * one bad side and must return false.
 */
package com.daldenia.ui;

import static org.junit.Assert.assertFalse;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native image work says false, and writes nothing, when it cannot read or write. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {

	@Test
	public void imageWorkSaysFalseWhenItCannotReadOrWrite() throws Exception {
		String dir = Device.appDir();
		String none = dir + "none.png";
		Device.savePng(Device.picture(Color.RED, Color.BLUE), dir + "photo.png");

		// Three bytes are not a JPEG, so decoding fails before anything is written.
		assertFalse(CameraPreviewActivity.savePhoto(dir + "a.png", new byte[] { 1, 2, 3 }, 600, 800, false, 0));
		assertFalse(CameraPreviewActivity.savePhoto(dir + "no/a.png", Device.jpeg(Color.RED, Color.BLUE), 600, 800, false, 0));
		assertFalse(EditingActivity.cropImage(none, dir + "a.png", 0, 0, 10, 10));
		// The "no" folder is never created, so writing into it fails.
		assertFalse(EditingActivity.cropImage(dir + "photo.png", dir + "no/a.png", 0, 0, 10, 10));
		assertFalse(ResultActivity.processAnaglyph(none, dir + "photo.png", dir + "a.jpg"));
		assertFalse(ResultActivity.processStereo(dir + "photo.png", none, dir + "a.jpg"));
	}
}
