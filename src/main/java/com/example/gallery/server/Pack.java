/*
 * Holds a phone id, a Facebook id and an image list, which JSONEncoder reads to build its JSON
 * output.
 */
package com.example.gallery.server;

import com.wisesharksoftware.gallery.s3.Image;

import java.util.ArrayList;

public class Pack {

	private String phoneId;
	private String facebookId;
	private ArrayList<Image> images;

	public Pack(String phoneId, String facebookId, ArrayList<Image> images) {
		super();
		this.phoneId = phoneId;
		this.facebookId = facebookId;
		// The caller's list is stored by reference, so the caller's later changes to it show up in
		// this object and in its encoded output.
		this.images = images;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {
		this.phoneId = phoneId;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public void setImages(ArrayList<Image> images) {
		this.images = images;
	}

}
