// Working replacement for the maker's uploader: sends queued files and their pack to the gallery server.
package com.wisesharksoftware.gallery.uploader;

import android.app.IntentService;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.example.gallery.server.JSONEncoder;
import com.example.gallery.server.Pack;
import com.wisesharksoftware.gallery.s3.Image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class UploadService extends IntentService {
	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String server = getString(getResources().getIdentifier("gallery_server", "string", getPackageName()));
		ArrayList<String> files = ListHelper.getFiles(this);
		if (files.isEmpty()) return;
		try {
			ArrayList<Image> images = new ArrayList<>();
			for (String path : files) {
				File f = new File(path);
				String url = post(server + "upload?name=" + URLEncoder.encode(f.getName(), "UTF-8"), Files.readAllBytes(f.toPath())).trim();
				images.add(new Image(url, f.lastModified(), intent.getStringExtra("package")));
			}
			String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			post(server + "pack", JSONEncoder.decode(new Pack(id, null, images)).getBytes(StandardCharsets.UTF_8));
			ListHelper.removeFiles(this, files);
		} catch (IOException e) {
			Log.e("UploadService", "Upload failed", e);
		}
	}

	private String post(String url, byte[] body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		if (c.getResponseCode() != 200) throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
