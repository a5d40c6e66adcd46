/*
 * Builds a JSON text string from a Pack: one object holding the phone id, the Facebook id and an
 * array with one object per image, carrying that image's URL, time and package name.
 */
package com.example.gallery.server;

import com.wisesharksoftware.gallery.s3.Image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONEncoder {

	private static final String KEY_FACEBOOK = "facebook_id";
	private static final String KEY_PHONE = "ph_id";

	private static final String KEY_IMAGE_LIST = "image_list";
	private static final String KEY_IMAGE_URL = "url";
	private static final String KEY_IMAGE_TIME = "time_";
	private static final String KEY_PACKAGE = "package";

	public static String decode(Pack pack) {

		JSONObject root = new JSONObject();
		JSONArray imagesList = new JSONArray();
		String facebookId;
		String phoneId;
		
		
		phoneId = pack.getPhoneId();
		facebookId = pack.getFacebookId();

		try {
			// The array keeps the list's order. The list must be non-null, and an empty list gives
			// an empty array.
			for (int i = 0; i < pack.getImages().size(); ++i) {
				JSONObject jsonImage = new JSONObject();
				Image image = pack.getImages().get(i);
				jsonImage.put(KEY_IMAGE_URL, image.getUrl());
				jsonImage.put(KEY_IMAGE_TIME, image.getTime());
				jsonImage.put(KEY_PACKAGE, image.getPackageName());
				imagesList.put(jsonImage);
			}

			// org.json drops a key whose value is null, so a null id leaves its key out.
			root.put(KEY_PHONE, phoneId);
			root.put(KEY_FACEBOOK, facebookId);
			root.put(KEY_IMAGE_LIST, imagesList);

		} catch (JSONException e) {
			// After a JSONException, whatever was put so far is still returned as text.
			e.printStackTrace();
		}

		return root.toString();

	}

}
