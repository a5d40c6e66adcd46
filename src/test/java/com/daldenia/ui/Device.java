package com.daldenia.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;

import com.daldenia.R;
import com.daldenia.utils.Utils2;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Plays the device for the tests: the camera hands over the JPEG bytes set in {@link #jpeg}
 * (registered in robolectric.properties), and the helpers give storage, pictures and time.
 */
@Implements(Camera.class)
public class Device extends ShadowCamera {

	/**
	 * Static so a test sets it before the shot; it starts empty.
	 */
	static byte[] jpeg = new byte[0];

	/**
	 * The real camera being played, handed back to the callback as a device would.
	 */
	@RealObject
	private Camera camera;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpegCallback) {
		// The JPEG callback runs at once on the calling thread; the shutter and raw callbacks are
		// skipped.
		jpegCallback.onPictureTaken(jpeg, camera);
	}

	static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		// Marks the camera as able to turn the shutter sound off, which the sound test relies on.
		info.canDisableShutterSound = true;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** The app's folder, with external storage mounted. */
	static String appDir() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted first; otherwise getExtDirectory gives null.
		return Utils2.getExtDirectory(RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}

	/** An 800x600 picture, its left half one colour and its right half another. */
	static Bitmap picture(int left, int right) {
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		// The whole picture takes the right colour, then only the left 400 columns are painted
		// over.
		bitmap.eraseColor(right);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, 400, 600);
		canvas.drawColor(left);
		return bitmap;
	}

	static byte[] jpeg(int left, int right) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 95 keeps the colour loss well inside near's margin of 40.
		picture(left, right).compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static void savePng(Bitmap bitmap, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static Bitmap read(String file) {
		return BitmapFactory.decodeFile(file);
	}

	/** Whether two colours are within JPEG's loss of each other. */
	static boolean near(int expected, int actual) {
		// Each channel may be off by up to 39: red (255,0,0) matches (220,30,10) but not
		// (200,0,0).
		return Math.abs(Color.red(expected) - Color.red(actual)) < 40
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
	}

	/** Runs the main looper until the background work has brought about the condition. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 3000 rounds of 10 ms, about 30 seconds, before the assertion fails.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			// Idling runs the work that background tasks posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Turns System.exit into a SecurityException, so that a test goes on after the app ends its process. */
	static void trapExit() {
		// The empty checkPermission lets every other check pass, so only exit is stopped.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
	}
}
