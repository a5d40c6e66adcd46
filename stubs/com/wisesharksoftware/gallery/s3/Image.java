// Replacement for the maker's uploaded-image record.
package com.wisesharksoftware.gallery.s3;

public class Image {
	private final String url, packageName;
	private final long time;

	public Image(String url, long time, String packageName) {
		this.url = url;
		this.time = time;
		this.packageName = packageName;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}

	public String getPackageName() {
		return packageName;
	}
}
