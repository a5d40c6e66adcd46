package com.daldenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.daldenia.R;
import com.daldenia.core.SettingsHelper;

/**
 * The promo picture with close and download. Download opens the promoted app's link and stores
 * that the promo was clicked.
 */
public class PromoActivity extends Activity {

	/**
	 * Preference key under which a download click is stored as true.
	 */
	public static String getClickedPropertyName() {
		return "promo clicked";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo);
	}

	public void onClickClose(View view) {
		finish();
	}

	public void onClickDownload(View view) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.lomo_camera_app_link))));
		// Only ever set to true here; once clicked, the flag stays set.
		SettingsHelper.setBoolean(this, getClickedPropertyName(), true);
		finish();
	}
}
