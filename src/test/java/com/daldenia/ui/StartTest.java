/*
 * Finds the launcher activity through the package manager, as the launcher does from the manifest,
 * checks that it is GallerySplashActivity, and checks that its take-photo button starts the camera
 * preview.
 */
package com.daldenia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.daldenia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: its take-photo button opens the camera preview. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensCameraPreviewOnTakePhoto() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Resolving instead of naming the class makes the test fail if the manifest's launcher
		// entry changes.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> start = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(start).setup().get();
		assertEquals(GallerySplashActivity.class, splash.getClass());

		splash.findViewById(R.id.imageButton1).performClick();

		assertEquals(CameraPreviewActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
