// Working replacement for the maker's upload queue, kept in SharedPreferences.
package com.wisesharksoftware.gallery.uploader;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListHelper {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("upload_list", Context.MODE_PRIVATE);
	}

	public static ArrayList<String> getFiles(Context context) {
		String s = prefs(context).getString("files", "");
		return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split("\n")));
	}

	private static void save(Context context, List<String> files) {
		prefs(context).edit().putString("files", String.join("\n", files)).commit();
	}

	public static void addFile(Context context, String path) {
		ArrayList<String> files = getFiles(context);
		files.add(path);
		save(context, files);
	}

	public static void removeFiles(Context context, List<String> sent) {
		ArrayList<String> files = getFiles(context);
		for (String f : sent) files.remove(f);
		save(context, files);
	}
}
