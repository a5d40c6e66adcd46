/*
 * Gallery splash screen that supplies its layout and, after the base class handles a take-photo
 * click, opens the camera preview.
 */
package com.daldenia.ui;

import android.content.Intent;
import android.view.View;

import com.daldenia.R;
import com.wisesharksoftware.gallery.ui.BaseGallerySplashScreen;

public class GallerySplashActivity extends BaseGallerySplashScreen {
	
	@Override
	public void onTakePhotoClick(View view) {
		super.onTakePhotoClick(view);
		Intent i = new Intent(this, CameraPreviewActivity.class);
		startActivity(i);
	}

	@Override
	public int getRootLayout() {
		return R.layout.activity_gallery_splash_screen;
	}

}
