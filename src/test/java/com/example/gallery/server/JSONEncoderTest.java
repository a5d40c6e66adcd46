/*
 * Checks that JSONEncoder.decode writes a Pack as JSON text with ph_id, facebook_id and image_list
 * keys, each image holding url, time_ and package; the text is parsed back with JSONObject.
 */
package com.example.gallery.server;

import static org.junit.Assert.assertEquals;

import com.wisesharksoftware.gallery.s3.Image;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONEncoderTest {

	@Test
	public void decodeTellsThePhoneTheFacebookIdAndEachImage() throws Exception {
		ArrayList<Image> images = new ArrayList<Image>();
		images.add(new Image("http://host/files/a.jpg", 1234L, "com.daldenia"));

		// The Pack arguments are the phone id, then the Facebook id, then the images.
		JSONObject json = new JSONObject(JSONEncoder.decode(new Pack("phone", "face", images)));

		assertEquals("phone", json.getString("ph_id"));
		assertEquals("face", json.getString("facebook_id"));
		JSONObject image = json.getJSONArray("image_list").getJSONObject(0);
		assertEquals("http://host/files/a.jpg", image.getString("url"));
		assertEquals(1234L, image.getLong("time_"));
		assertEquals("com.daldenia", image.getString("package"));
	}
}
