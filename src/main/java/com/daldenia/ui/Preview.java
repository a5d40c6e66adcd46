/*
 * A surface view that owns the camera for the life of its surface. Creating the surface opens the
 * camera by id, attaches it as the preview display, configures it and then calls the ready
 * callback. A size change calls the preview-changed callback, and destroying the surface releases
 * the camera. initializeCamera can run again later to apply a newly stored flash mode.
 * autoFocusAndShot chains focus, capture and the JPEG callback. Both callbacks are called without
 * a null check, so they must be set before the surface is created.
 */
package com.daldenia.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daldenia.core.ActionCallback;
import com.daldenia.core.GlobalSettings;
import com.daldenia.core.SettingsConstants;
import com.daldenia.core.SettingsHelper;

import java.io.IOException;
import java.util.List;

/**
 * The camera preview. It opens the chosen camera when its surface is created and hands the JPEG
 * bytes of each shot to the callback.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String LOG_TAG = "Preview";

	// The flash mode is stored under SettingsConstants.FLASH_MODE as an index into this array.
	public static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_OFF,
			Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_AUTO };

	/**
	 * Public so the settings pane can reread and reapply parameters; it is null between
	 * releaseCamera and the next surfaceCreated.
	 */
	public Camera mCamera;
	public Camera.Size previewSize_;
	private Camera.Size pictureSize_;

	private ActionCallback<byte[]> jpegCallback_;
	private ActionCallback<Void> onReady_;
	private ActionCallback<Void> onPreviewChanged_;
	private int cameraId_;
	private boolean isSquared_;

	public Preview(Context context, ActionCallback<byte[]> jpegCallback, int cameraId, boolean isSquared) {
		super(context);
		jpegCallback_ = jpegCallback;
		cameraId_ = cameraId;
		isSquared_ = isSquared;
		getHolder().addCallback(this);
	}

	public void setOnReadyCallback(ActionCallback<Void> callback) {
		onReady_ = callback;
	}

	public void setOnPreviewChanged(ActionCallback<Void> callback) {
		onPreviewChanged_ = callback;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// cameraId_ never changes after construction, so using another camera takes a new Preview.
		mCamera = Camera.open(cameraId_);
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			Log.e(LOG_TAG, "setPreviewDisplay", e);
		}
		initializeCamera(mCamera);
		onReady_.onAction(null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		onPreviewChanged_.onAction(null);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	/**
	 * Restarts the preview with the picture size nearest the wanted one, the preview size nearest
	 * the picture size and the stored flash mode.
	 */
	public void initializeCamera(Camera camera) {
		// Preview size may only change while the preview is stopped, so it is stopped before
		// setParameters and restarted after.
		camera.stopPreview();
		Camera.Parameters parameters = camera.getParameters();
		pictureSize_ = nearest(parameters.getSupportedPictureSizes(),
				GlobalSettings.getImageWidth(isSquared_, false),
				GlobalSettings.getImageHeight(isSquared_, false));
		// The preview size is chosen to match the chosen picture size. For example, a 1600x1200
		// picture with previews 1280x720 and 1280x960 picks 1280x960, with a distance of
		// 320+240=560 against 320+480=800.
		previewSize_ = nearest(parameters.getSupportedPreviewSizes(), pictureSize_.width,
				pictureSize_.height);
		parameters.setPictureSize(pictureSize_.width, pictureSize_.height);
		parameters.setPreviewSize(previewSize_.width, previewSize_.height);
		// Cameras without flash report null here, so the stored mode is applied only when the list
		// exists.
		if (parameters.getSupportedFlashModes() != null) {
			parameters.setFlashMode(FLASH_MODES[SettingsHelper.getInt(getContext(),
					SettingsConstants.FLASH_MODE, 0)]);
		}
		camera.setParameters(parameters);
		camera.startPreview();
	}

	/**
	 * Scores each size by the width difference plus the height difference, both absolute, and
	 * keeps the lowest score. The comparison is strict, so on a tie the earlier size wins. An
	 * empty list throws at get(0).
	 */
	private static Camera.Size nearest(List<Camera.Size> sizes, int width, int height) {
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			if (Math.abs(size.width - width) + Math.abs(size.height - height) < Math
					.abs(best.width - width) + Math.abs(best.height - height)) {
				best = size;
			}
		}
		return best;
	}

	public Camera.Size getPictureSize() {
		return pictureSize_;
	}

	/**
	 * Focuses, then takes the picture. The shutter sounds only when the sound setting is on.
	 */
	public void autoFocusAndShot() {
		mCamera.enableShutterSound(SettingsHelper.getBoolean(getContext(), SettingsConstants.SOUND, true));
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				// The picture is taken whether or not focusing succeeded.
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@Override
					public void onPictureTaken(byte[] data, Camera camera) {
						jpegCallback_.onAction(data);
					}
				});
			}
		});
	}

	public void releaseCamera() {
		// The null check makes a second call, such as from the switch button and then
		// surfaceDestroyed, do nothing.
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
}
