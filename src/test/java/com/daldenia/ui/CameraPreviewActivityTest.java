/*
 * Robolectric tests that drive the camera screen as a user would. open() builds the activity and
 * creates the preview's surface as the host would. shoot() sets the JPEG the shadow camera
 * returns, clicks the shot button and fires the autofocus callback. waitFor runs the main looper
 * until the background work shows its result. Each test starts with storage mounted and one back
 * camera, and some add a front camera. Saved files are read back and checked by colour, with
 * near() allowing for JPEG loss.
 */
package com.daldenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenia.R;
import com.daldenia.core.SettingsConstants;
import com.daldenia.core.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {

	private String dir;

	@Before
	public void setUp() {
		// Mounts storage and keeps the app folder path, where the screen saves left.png and
		// right.png.
		dir = Device.appDir();
		Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private static Preview preview(Activity activity) {
		return (Preview) ((ViewGroup) activity.findViewById(R.id.preview_container)).getChildAt(0);
	}

	/** Opens the screen and, as the host, creates the preview's surface. */
	private static CameraPreviewActivity open() {
		CameraPreviewActivity activity = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
		Preview preview = preview(activity);
		// Preview opens its camera only in surfaceCreated, so the test calls it directly.
		preview.surfaceCreated(preview.getHolder());
		return activity;
	}

	/** Presses the shot button; the camera focuses and hands over the JPEG bytes. */
	private static void shoot(Activity activity, byte[] jpeg) {
		Device.jpeg = jpeg;
		activity.findViewById(R.id.takeShot).performClick();
		Camera camera = preview(activity).mCamera;
		// takePicture runs only from the focus callback; true stands for a focus that succeeded.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	private static void shootLeft(Activity activity, int left, int right) throws Exception {
		shoot(activity, Device.jpeg(left, right));
		// The left overlay gets its drawable only once the shot has been handled, so the test
		// waits for it.
		Device.waitFor(() -> ((ImageView) activity.findViewById(R.id.leftTransparent)).getDrawable() != null);
	}

	private static int shownResource(Activity activity, int id) {
		// Gives the resource id the view's drawable was made from, for comparison with R.drawable
		// ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// Takes the intent off Robolectric's queue of started activities, so a second call sees
		// the next one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void previewOpensOnTheStoredCameraWithItsControls() {
		Device.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// A stored camera id of 1 must win over the default back camera.
		SettingsHelper.setInt(RuntimeEnvironment.getApplication(), SettingsConstants.CAMERA_VIEW, 1);

		CameraPreviewActivity activity = open();

		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(preview(activity).mCamera).isPreviewing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_rotate_camera).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_change_flash_settings).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_turn_off_sound).getVisibility());
	}

	@Test
	public void leftShotIsSavedAndShownOverThePreview() throws Exception {
		CameraPreviewActivity activity = open();

		shootLeft(activity, Color.RED, Color.BLUE);

		// Held upright, the shot is turned 90 degrees clockwise: its left half becomes the top.
		assertEquals(600, Device.read(dir + "left.png").getWidth());
		// The 800x600 source has a red left half, so after turning, point (300, 100) in the upper
		// part must be red.
		assertTrue(Device.near(Color.RED, Device.read(dir + "left.png").getPixel(300, 100)));
		// 127 is about half of 255: the left shot lies half transparent over the live preview.
		assertEquals(127, ((ImageView) activity.findViewById(R.id.leftTransparent)).getImageAlpha());
		assertEquals(R.drawable.right_photo_prt, shownResource(activity, R.id.titlePhoto));
	}

	@Test
	public void rightShotIsSavedAndOpensTheAlignScreen() throws Exception {
		CameraPreviewActivity activity = open();
		shootLeft(activity, Color.RED, Color.BLUE);

		shoot(activity, Device.jpeg(Color.GREEN, Color.BLUE));
		Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertTrue(Device.near(Color.GREEN, Device.read(dir + "right.png").getPixel(300, 100)));
		started(activity, EditingActivity.class);
	}

	@Test
	public void switchingCameraRebuildsThePreviewOnItAndMirrorsItsShots() throws Exception {
		Device.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		CameraPreviewActivity activity = open();
		Preview back = preview(activity);

		activity.findViewById(R.id.btn_rotate_camera).performClick();
		Preview front = preview(activity);
		// The rebuilt preview is a new view, so its surface must be created again before camera 1
		// opens.
		front.surfaceCreated(front.getHolder());

		assertNotSame(back, front);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, SettingsHelper.getInt(activity, SettingsConstants.CAMERA_VIEW, 0));
		shootLeft(activity, Color.RED, Color.BLUE);
		// The front camera's shot is mirrored, so blue lands where red landed for the back camera.
		assertTrue(Device.near(Color.BLUE, Device.read(dir + "left.png").getPixel(300, 100)));
	}

	@Test
	public void flashAndSoundChoicesAreKeptAndReachTheCamera() {
		CameraPreviewActivity activity = open();

		activity.findViewById(R.id.btn_change_flash_settings).performClick();
		// Flash on and sound off are both set before the shot, which passes the sound choice to
		// enableShutterSound.
		activity.findViewById(R.id.btn_turn_flash_on).performClick();
		activity.findViewById(R.id.btn_turn_off_sound).performClick();
		activity.findViewById(R.id.takeShot).performClick();

		Camera camera = preview(activity).mCamera;
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertFalse(shadowOf(camera).isShutterSoundEnabled());
		// A fresh screen reads the stored choices back: the flash-on icon shows, and with sound
		// off only the turn-on button is visible.
		CameraPreviewActivity again = open();
		assertEquals(R.drawable.light_on_off, shownResource(again, R.id.btn_change_flash_settings));
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_turn_on_sound).getVisibility());
	}

	@Test
	public void infoOpensTheTutorialStepsAndTheOverlaysHideOnTap() {
		CameraPreviewActivity activity = open();

		activity.findViewById(R.id.info).performClick();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
				started(activity, TutorialActivity.class)).setup().get();
		tutorial.findViewById(R.id.btnNext).performClick();
		assertEquals(R.drawable.step2_en, shownResource(tutorial, R.id.imageTutorial));
		tutorial.findViewById(R.id.btnBack).performClick();
		assertEquals(R.drawable.step1_en, shownResource(tutorial, R.id.imageTutorial));
		tutorial.findViewById(R.id.btnNext).performClick();
		// From the first step, two clicks on next go past the last of the two steps and finish the
		// tutorial.
		tutorial.findViewById(R.id.btnNext).performClick();
		assertTrue(tutorial.isFinishing());

		View steps = activity.findViewById(R.id.tutorial_steps2);
		View leftTip = activity.findViewById(R.id.tutorialLeftPhoto);
		steps.performClick();
		assertEquals(View.GONE, steps.getVisibility());
		assertEquals(View.VISIBLE, leftTip.getVisibility());
		leftTip.performClick();
		assertEquals(View.GONE, leftTip.getVisibility());
	}

	@Test
	public void withoutStorageTheSdWarningShowsAndAnUnreadableLeftPhotoOpensWarning() throws Exception {
		CameraPreviewActivity activity = open();
		View warning = activity.findViewById(R.id.warning_sdcard);

		// With storage removed, a shot shows the SD card warning instead of saving.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shoot(activity, Device.jpeg(Color.RED, Color.BLUE));
		assertEquals(View.VISIBLE, warning.getVisibility());
		warning.performClick();
		assertEquals(View.INVISIBLE, warning.getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// An empty byte array cannot be decoded, so the left photo is unreadable and the Warning
		// screen opens with its message.
		shoot(activity, new byte[0]);
		Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Warning screen = Robolectric.buildActivity(Warning.class, started(activity, Warning.class)).setup().get();
		assertEquals("Photo is not available", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
	}
}
