/*
 * Robolectric tests of the align screen. Each test starts from two 800x600 PNGs saved as the left
 * and right temporary files. open() passes the preview-screen extra and gives the window focus;
 * the right photo then shows half transparent over the left and can be dragged. pressOk waits for
 * the result screen to start and reads the aligned right photo back. The tests check the widths
 * and colours of the cut files, the cancel and back routes, and the ad banner.
 */
package com.daldenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldenia.R;
import com.daldenia.core.GlobalSettings;
import com.daldenia.core.SettingsHelper;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The align screen, from the two photos the camera screen left. */
@RunWith(RobolectricTestRunner.class)
public class EditingActivityTest {

	private String dir;

	@Before
	public void setUp() throws Exception {
		dir = Device.appDir();
		// Left is red/blue and right is green/blue, so each saved file can be told apart by
		// colour.
		Device.savePng(Device.picture(Color.RED, Color.BLUE), dir + GlobalSettings.TEMP_FILE_LEFT);
		Device.savePng(Device.picture(Color.GREEN, Color.BLUE), dir + GlobalSettings.TEMP_FILE_RIGHT);
	}

	private static EditingActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditingActivity.class)
				.putExtra("screen", EditingActivity.PREVIEW_SCREEN);
		// Window focus is delivered after setup, as it is on a device once the window shows.
		return Robolectric.buildActivity(EditingActivity.class, intent).setup().windowFocusChanged(true).get();
	}

	private static void assertStarted(Activity activity, Class<?> screen) {
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private Bitmap pressOk(Activity activity) throws Exception {
		activity.findViewById(R.id.btnOk).performClick();
		Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertStarted(activity, ResultActivity.class);
		Bitmap right = Device.read(dir + GlobalSettings.ALIGN_RIGHT);
		// The height stays 600, because a horizontal drag cuts only the width.
		assertEquals(600, right.getHeight());
		return right;
	}

	@Test
	public void showsBothPhotosAndTheAlignTipTheFirstTime() {
		EditingActivity activity = open();

		assertNotNull(((ImageView) activity.findViewById(R.id.left_photo)).getDrawable());
		assertEquals(127, ((ImageView) activity.findViewById(R.id.right_photo)).getImageAlpha());
		View tip = activity.findViewById(R.id.tutotial_align2);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.INVISIBLE, tip.getVisibility());
		// Once dismissed, the tip stays hidden on a later open.
		assertEquals(View.INVISIBLE, open().findViewById(R.id.tutotial_align2).getVisibility());
	}

	@Test
	public void okCutsBothPhotosToTheirOverlapAfterTheDrag() throws Exception {
		EditingActivity activity = open();
		View right = activity.findViewById(R.id.right_photo);
		// Photo-to-view scale for an image fitted inside the view: the smaller of the two ratios.
		float scale = Math.min(right.getWidth() / 800f, right.getHeight() / 600f);

		right.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		right.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 140, 100, 0));
		// A 40-pixel drag in the view is 40/scale photo pixels. With scale 0.5, cut is 80 and both
		// files become 720 wide.
		int cut = (int) (40 / scale);

		assertEquals(800 - cut, pressOk(activity).getWidth());
		Bitmap left = Device.read(dir + GlobalSettings.ALIGN_LEFT);
		assertEquals(800 - cut, left.getWidth());
		// The left photo loses its left edge, so its red half ends "cut" pixels sooner.
		assertTrue(Device.near(Color.RED, left.getPixel(399 - cut, 300)));
		// The blue half starts just past the shifted border.
		assertTrue(Device.near(Color.BLUE, left.getPixel(400 - cut, 300)));
	}

	@Test
	public void okWithoutDragKeepsTheWholePhotos() throws Exception {
		// With no drag there is no offset, so the full 800 width stays.
		assertEquals(800, pressOk(open()).getWidth());
	}

	@Test
	public void cancelAndBackReturnToTheCameraPreview() {
		EditingActivity activity = open();
		activity.findViewById(R.id.btnCancel).performClick();
		assertStarted(activity, CameraPreviewActivity.class);
		assertTrue(activity.isFinishing());

		EditingActivity other = open();
		other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(other, CameraPreviewActivity.class);

		// Even when opened with no extras, back leads to the camera preview.
		EditingActivity bare = Robolectric.buildActivity(EditingActivity.class).setup().get();
		bare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertStarted(bare, CameraPreviewActivity.class);
	}

	@Test
	public void adBannerShowsUnlessRemoveAdsIsPurchased() {
		assertTrue(((ViewGroup) open().findViewById(R.id.adContainer)).getChildAt(0) instanceof AdView);

		// Storing true under the purchase id removes the banner on the next open.
		SettingsHelper.setBoolean(RuntimeEnvironment.getApplication(), EditingActivity.REMOVE_ADS_PUCHASE_ID, true);
		assertEquals(0, ((ViewGroup) open().findViewById(R.id.adContainer)).getChildCount());
	}
}
