/*
 * Wires the camera screen's control buttons to stored settings and keeps their visibility and
 * icons in line with those settings and the open camera. The constructor attaches the listeners at
 * once. Those listeners and redraw use the preview, the camera numbers and the redraw callback, so
 * init and setRedrawRequiredCallback must run before any click or redraw. A flash choice
 * reconfigures the live camera in place. A camera switch releases the camera and asks the host to
 * rebuild the preview.
 */
package com.daldenia.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageButton;

import com.daldenia.R;
import com.daldenia.core.ActionCallback;
import com.daldenia.core.SettingsConstants;
import com.daldenia.core.SettingsHelper;

import java.util.List;

/**
 * The controls pane of the camera screen: switch camera, flash mode and shutter sound.
 */
public class SettingsPaneViewController {

	// In the order of Preview.FLASH_MODES.
	private static final int[] FLASH_BUTTONS = { R.id.btn_turn_flash_off, R.id.btn_turn_flash_on,
			R.id.btn_turn_flash_auto };
	/**
	 * Flash button icons, indexed by the same stored flash mode.
	 */
	private static final int[] FLASH_IMAGES = { R.drawable.light_off_off, R.drawable.light_on_off,
			R.drawable.auto_off };

	private Activity activity_;
	private ActionCallback<Void> redrawRequired_;
	private Preview preview_;
	/**
	 * Camera ids come from init; redraw treats -1 as a missing side.
	 */
	private int frontCameraNum_;
	private int backCameraNum_;

	public SettingsPaneViewController(Activity activity) {
		activity_ = activity;

		// Switching stores the other camera and has the screen rebuild the preview on it.
		activity.findViewById(R.id.btn_rotate_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the back camera when no id is stored. Any id other than the front
				// one flips to the front. With front 1 and back 0, a stored 0 becomes 1 and a
				// stored 1 becomes 0.
				int current = SettingsHelper.getInt(activity_, SettingsConstants.CAMERA_VIEW, backCameraNum_);
				SettingsHelper.setInt(activity_, SettingsConstants.CAMERA_VIEW,
						current == frontCameraNum_ ? backCameraNum_ : frontCameraNum_);
				// Released before the host rebuilds, because a camera can be held open by only one
				// Camera object at a time.
				preview_.releaseCamera();
				redrawRequired_.onAction(null);
			}
		});

		final View flashSelectPane = activity.findViewById(R.id.flash_select_pane);
		activity.findViewById(R.id.btn_change_flash_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flashSelectPane.setVisibility(flashSelectPane.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		for (int i = 0; i < FLASH_BUTTONS.length; i++) {
			// Copied into a final local so each anonymous listener captures its own fixed index.
			final int mode = i;
			activity.findViewById(FLASH_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsHelper.setInt(activity_, SettingsConstants.FLASH_MODE, mode);
					flashSelectPane.setVisibility(View.GONE);
					// Reapplies the parameters to the open camera, which reads the flash mode just
					// stored.
					preview_.initializeCamera(preview_.mCamera);
					redraw();
				}
			});
		}

		View.OnClickListener sound = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both sound buttons, and the clicked id decides the stored
				// value.
				SettingsHelper.setBoolean(activity_, SettingsConstants.SOUND,
						v.getId() == R.id.btn_turn_on_sound);
				redraw();
			}
		};
		activity.findViewById(R.id.btn_turn_on_sound).setOnClickListener(sound);
		activity.findViewById(R.id.btn_turn_off_sound).setOnClickListener(sound);
	}

	public void setRedrawRequiredCallback(ActionCallback<Void> callback) {
		redrawRequired_ = callback;
	}

	public void init(Preview preview, int frontCameraNum, int backCameraNum) {
		preview_ = preview;
		frontCameraNum_ = frontCameraNum;
		backCameraNum_ = backCameraNum;
	}

	/**
	 * Shows the switch only with both a front and a back camera, the flash choice only when the
	 * camera has flash, and the sound button that turns the current setting over.
	 */
	public void redraw() {
		activity_.findViewById(R.id.btn_rotate_camera).setVisibility(
				frontCameraNum_ != -1 && backCameraNum_ != -1 ? View.VISIBLE : View.GONE);

		// The flash button shows only if the camera lists FLASH_MODE_ON; a null list means no
		// flash.
		List<String> flashModes = preview_.mCamera.getParameters().getSupportedFlashModes();
		ImageButton flash = (ImageButton) activity_.findViewById(R.id.btn_change_flash_settings);
		flash.setVisibility(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)
				? View.VISIBLE : View.GONE);
		flash.setImageResource(FLASH_IMAGES[SettingsHelper.getInt(activity_, SettingsConstants.FLASH_MODE, 0)]);

		boolean sound = SettingsHelper.getBoolean(activity_, SettingsConstants.SOUND, true);
		// Only the button for the opposite state shows, so with sound on the visible button turns
		// it off.
		activity_.findViewById(R.id.btn_turn_off_sound).setVisibility(sound ? View.VISIBLE : View.GONE);
		activity_.findViewById(R.id.btn_turn_on_sound).setVisibility(sound ? View.GONE : View.VISIBLE);
	}
}
