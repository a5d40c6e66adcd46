// Stand-in for the maker's gallery splash screen: shows the layout and reports the take-photo tap.
package com.wisesharksoftware.gallery.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.wisesharksoftware.core.Utils;

public abstract class BaseGallerySplashScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getRootLayout());
	}

	public abstract int getRootLayout();

	public void onTakePhotoClick(View view) {
		Utils.reportFlurryEvent("GallerySplash", "TakePhoto");
	}
}
