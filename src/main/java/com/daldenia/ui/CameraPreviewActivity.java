/*
 * Takes two photos in a row, left then right, and passes them to EditingActivity. The shutter
 * button calls Preview.autoFocusAndShot, and the JPEG bytes come back through jpegCallback_.
 * SaveTask then writes them to a temporary file with the native savePhoto. After the first save,
 * isRightPhoto flips, the left photo is laid half-transparent over the live preview to guide the
 * second shot, and the camera is set up again. After the second save, EditingActivity opens. The
 * sensor-driven OrientationListener updates the shared orientation field, which picks the rotation
 * used when saving and the drawables drawControls shows.
 */
package com.daldenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.daldenia.R;
import com.daldenia.core.ActionCallback;
import com.daldenia.core.GlobalSettings;
import com.daldenia.core.SettingsHelper;
import com.daldenia.utils.Utils2;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.wisesharksoftware.core.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.opencv.android.OpenCVLoader;

public class CameraPreviewActivity extends Activity {
	protected static final String PREVIEW_SCREEN = "preview screen";

	private static final String SCREEN = "screen";
	private static final String FIRST_CREATE = "first create";
	private static final String TUTORIAL_STEPS = "tutorial steps";

	private static final String LOG_TAG = "CameraPreviewActivity";

	private static final String CAMERA_VIEW = "camera_view";
	private static final String ALLOW_TUTORIAL = "allow tutorial";
	private static final String NATURAL_ORIENTATION_LANDSCAPE = "natural orientation landscape";

	/**
	 * Used only as values of the orientation field; the screen itself stays locked to landscape.
	 */
	private static final int ORIENTATION_PORTRAIT = 1;
	private static final int ORIENTATION_LANDSCAPE = 2;

	private Preview mPreview;
	private SettingsPaneViewController settingsPaneViewController_;

	private OrientationListener orientationListener;

	private boolean leftTutorial = false;
	private boolean rightTutorial = false;
	private boolean allowTutorial = false;

	private ImageView tutorial;
	private ImageView tutorialLeftPhoto;
	private ImageView leftTransparent;
	private Bitmap leftBitmap;
	private ImageView titlePhoto;

	private Bitmap rotatedTitle;

	/**
	 * Blocks a second capture while one is still being saved. The shutter click sets it false;
	 * SaveTask.onPostExecute and the missing-storage branch of jpegCallback_ set it true again.
	 */
	private boolean readyTakeShot = true;
	private boolean showTutorial = false;

	/**
	 * Saved and restored through the Bundle, so natural orientation is measured only on the very
	 * first create, before the activity forces landscape.
	 */
	private boolean isFirstCreate = true;

	private boolean isRightPhoto = false;

	private boolean isNaturalLandscape = false;
	private int orientation = ORIENTATION_PORTRAIT;

	/**
	 * -1 means no camera with that facing was found; initCameras fills these in.
	 */
	private int backCameraNum_ = -1;
	private int frontCameraNum_ = -1;

	private boolean isFaceCamera;

	static {
		if (!OpenCVLoader.initDebug()) {
			Utils.reportFlurryEvent("OpenCVLoader", "ERROR");
		} else {
			Utils.reportFlurryEvent("OpenCVLoader", "OK");
		}
		try {
			System.loadLibrary("processing3D");
		} catch (Error e) {
			e.printStackTrace();
			new ExceptionHandler(e, "LoadLibrary");
		}
	}

	/**
	 * Receives the JPEG bytes from Preview. It picks a rotation of 90 degrees in portrait and 0 in
	 * landscape, and mirrors when the front camera is in use. Without external storage it shows a
	 * warning and re-arms the camera and shutter; otherwise it hands the save to SaveTask.
	 */
	ActionCallback<byte[]> jpegCallback_ = new ActionCallback<byte[]>() {

		@Override
		@SuppressLint("NewApi")
		public void onAction(byte[] data) {
			int angle = 0;

			boolean mirror = isFaceCamera;

			if (orientation == ORIENTATION_PORTRAIT) {
				angle = 90;
			}

			if (orientation == ORIENTATION_LANDSCAPE) {
				angle = 0;
			}

			String path = Utils2.getExtDirectory(getString(R.string.app_name));
			
			// A null directory means the photo can't be stored, so nothing is saved and the
			// shutter is re-enabled for another try.
			if (path == null) {			    	
			  ImageView warningSD = (ImageView) CameraPreviewActivity.this.findViewById(R.id.warning_sdcard);
			  warningSD.setVisibility(View.VISIBLE);			       					  
			  mPreview.initializeCamera(mPreview.mCamera);
			  readyTakeShot = true;
			  
			  System.gc();
			} else {
			  // The first shot goes to the left temp file and the second to the right one. The
			  // zero height and width are not used: SaveTask reads the sizes from Preview's
			  // picture size.
			  Image2 image = new Image2((!isRightPhoto) ? path + GlobalSettings.TEMP_FILE_LEFT : path + GlobalSettings.TEMP_FILE_RIGHT, angle, mirror, data, 0,0);
			  SaveTask task = new SaveTask();
			  task.execute(image);
			}
		}
	};

	private int defCamera = 0;

	/**
	 * Carries one capture to SaveTask: target path, rotation, mirror flag and JPEG bytes.
	 */
	public class Image2 {
		private String file;
		private int angle;
		private boolean mirror;
		private byte[] data;
		private int height;
		private int width;
		
		public Image2(String file, int angle, boolean mirror, byte[] data, int height, int width) {
			this.file = file;
			this.angle = angle;
			this.mirror = mirror;
			this.data = data;
			this.height = height;
			this.width = width;
		} 

		public String getFile() {
			return file;
		}

		public void setFile(String file) {
			this.file = file;
		}

		public int getAngle() {
			return angle;
		}

		public void setAngle(int angle) {
			this.angle = angle;
		}

		public boolean isMirror() {
			return mirror;
		}

		public void setMirror(boolean mirror) {
			this.mirror = mirror;
		}

		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}		
	}
	
	/**
	 * Maps the sensor angle to portrait or landscape relative to the device's natural orientation.
	 */
	public class OrientationListener extends OrientationEventListener {

		public OrientationListener(Context context) {
			super(context);
		}

		public OrientationListener(Context context, int rate) {
			super(context, rate);
		}

		@Override
		public void onOrientationChanged(int angle) {
			int temp = orientation;

			// Example: angle 10 gives portrait on a natural-portrait device and landscape on a
			// natural-landscape one. Angles of exactly 45, 135, 225 or 315, and the listener's
			// unknown value of -1, match no branch, so the previous orientation is kept.
			if (angle > 315 || (angle >= 0 && angle < 45)) {
				if (!isNaturalLandscape) {
					orientation = ORIENTATION_PORTRAIT;
				} else {
					orientation = ORIENTATION_LANDSCAPE;
				}
			}
			// On a natural-portrait device, angles between 45 and 225 leave the orientation
			// unchanged; only 225–315 switches it to landscape.
			if (angle > 45 && angle < 135 && isNaturalLandscape) {
				orientation = ORIENTATION_PORTRAIT;
			}
			if (angle > 135 && angle < 225 && isNaturalLandscape) {
				orientation = ORIENTATION_LANDSCAPE;
			}
			if (angle > 225 && angle < 315 && !isNaturalLandscape) {
				orientation = ORIENTATION_LANDSCAPE;
			}
			// Controls are redrawn only when the mode actually changes, not on every sensor event.
			if (temp != orientation) {
				Log.d(LOG_TAG, "orientation=" + orientation + "angle" + angle);
				drawControls();
			}
		}
	}

	/**
	 * Rebuilds the camera preview. It removes any old Preview, detects cameras again, and reads
	 * the saved camera index, falling back to defCamera. isFaceCamera is set from that index, and
	 * it decides mirroring in jpegCallback_. The settings pane calls this again when it needs a
	 * redraw, and the ready callback then runs initControls.
	 */
	private void createPreview() {

		Utils.reportFlurryEvent("ChooseProcessing", "Effect");

		if (mPreview != null) {
			((ViewGroup) findViewById(R.id.preview_container))
					.removeView(mPreview);
		}

		initCameras();

		int cameraChoosen = SettingsHelper.getInt(getApplicationContext(),
				CAMERA_VIEW, defCamera);
		if (cameraChoosen == frontCameraNum_) {
			isFaceCamera = true;
		} else {
			isFaceCamera = false;
		}
		Log.d(LOG_TAG, "cameraChoosen" + cameraChoosen); // report info about
															// camera number

		mPreview = new Preview(this, jpegCallback_, cameraChoosen, false);
		mPreview.setOnReadyCallback(new ActionCallback<Void>() {
			@Override
			public void onAction(Void t) {
				Utils.reportFlurryEvent("ProcessPhoto", "From Camera");
				initControls();
			}
		});
		mPreview.setOnPreviewChanged(new ActionCallback<Void>() {
			@Override
			public void onAction(Void t) {
			}
		});
		
		((ViewGroup) findViewById(R.id.preview_container))
				.addView(mPreview, 0);
	}

	@Override
	@SuppressLint("NewApi")
	public void onBackPressed() {
		super.onBackPressed();
		System.exit(0);
	}

	/**
	 * Shows the title only when neither tutorial overlay is visible, then sets drawables and title
	 * layout for the current orientation. Layout params persist between calls, so each branch
	 * clears the other branch's rules with addRule(rule, 0).
	 */
	private void drawControls() {
		final ImageView panel = (ImageView) findViewById(R.id.backgroundPanel);
		final ImageView title = (ImageView) findViewById(R.id.titlePhoto);
		final ImageButton takeShot = (ImageButton) findViewById(R.id.takeShot);
		final ImageButton btnInfo = (ImageButton) findViewById(R.id.info);
		final ImageView tutorialRightPhoto = (ImageView) findViewById(R.id.tutorialRightPhoto);

		if (tutorialLeftPhoto.getVisibility() != View.VISIBLE
				&& tutorialRightPhoto.getVisibility() != View.VISIBLE) {
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}

		// An active left tutorial overrides the visibility check above.
		if (leftTutorial) {
			tutorialLeftPhoto.setVisibility(View.VISIBLE);
			title.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams lpTitle = (RelativeLayout.LayoutParams) title
				.getLayoutParams();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panel
				.getLayoutParams();

		if (orientation == ORIENTATION_PORTRAIT) {
			takeShot.setImageResource(R.drawable.btn_takeshot_selector_prt);
			btnInfo.setImageResource(R.drawable.btn_info_selector_prt);
			title.setImageResource(isRightPhoto ? R.drawable.right_photo_prt
					: R.drawable.left_photo_prt);

			int leftMargin = getResources()
					.getDrawable(R.drawable.right_photo_prt )
					.getIntrinsicWidth();
			// The negative left margin equals the width of the portrait title drawable, shifting
			// the title off the panel's left edge by its own width.
			lpTitle.setMargins(- leftMargin, 0, 0, 0);
			lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			lpTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			Log.d(LOG_TAG, "title width = " + title.getWidth()
					+ " title height " + title.getHeight());
			lpTitle.addRule(RelativeLayout.ALIGN_LEFT, panel.getId());
			lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);

		} else if (orientation == ORIENTATION_LANDSCAPE) {

			btnInfo.setImageResource(R.drawable.btn_info_selector);
			takeShot.setImageResource(R.drawable.btn_takeshot_selector);
			lpTitle.setMargins(0, 0, 0, 0);
			lpTitle.addRule(RelativeLayout.ALIGN_LEFT, 0);
			lpTitle.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lpTitle.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// Landscape makes the title visible regardless of the tutorial check above.
			title.setVisibility(View.VISIBLE);

			title.setImageResource(isRightPhoto ? R.drawable.right_photo_land
					: R.drawable.left_photo_land);
		}

	}

	/**
	 * Any returning activity resets the flow to the left-photo step. leftBitmap is expected to
	 * hold the overlay set by drawLeftPhoto when this runs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		isRightPhoto = false;
		leftTransparent.setImageBitmap(null);
		leftBitmap.recycle();
		leftBitmap = null;

		System.gc();
	}

	/**
	 * Loads the saved left photo at preview size, rotates it -90 degrees in portrait, and
	 * center-crops it to the preview's aspect ratio. It shows the result at about half opacity,
	 * stretched over the preview. If the file can't be read, a warning screen opens and this
	 * activity finishes.
	 */
	private void drawLeftPhoto() {
		Utils.reportFlurryEvent("ProcessPhoto", "Draw left photo");

		float previewWidth = mPreview.previewSize_.width;
		float previewHeight = mPreview.previewSize_.height;

		Bitmap bitmap = null;

		String dir = Utils2.getExtDirectory(getString(R.string.app_name));

		if (dir != null) {
			Log.d(LOG_TAG, "dir=" + dir);

			bitmap = Utils.getThumbnailFromPath(dir + GlobalSettings.TEMP_FILE_LEFT, (int) previewWidth,
					(int) previewHeight);
			
			if (bitmap == null) {
				
				Intent intent = new Intent(CameraPreviewActivity.this, Warning.class);
				intent.putExtra("text", "Photo is not available");
				startActivity(intent);
				finish();
				
			} else {
				int degree = 0;
				Matrix matrix = new Matrix();

				if (orientation == ORIENTATION_PORTRAIT) {
					degree = -90;

					matrix.postRotate(degree);
				}

				Bitmap rotated;
				rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);

				// createBitmap can return the source itself when nothing changes, so the source is
				// recycled only when a new bitmap was made.
				if (bitmap != rotated) {
					bitmap.recycle();
					System.gc();
				}

				float bitmapWidth = rotated.getWidth();
				float bitmapHeight = rotated.getHeight();

				// Example: a 1200x800 bitmap on a 640x480 preview gives scaleY 1.667 and scaleX
				// 1.875. Then cutX = 1200 - 1.667*640 ≈ 133, and the crop starts at x=66 with size
				// 1067x800, which matches the 4:3 preview.
				float scaleY = bitmapHeight / previewHeight;
				float scaleX = bitmapWidth / previewWidth;

				float cutX = 0;
				float cutY = 0;

				if (scaleY < scaleX) {
					cutX = bitmapWidth - scaleY * previewWidth;
					Log
							.d(LOG_TAG, " cutX = " + cutX + " " + bitmapWidth
									+ " " + scaleY + " " + previewWidth);
				} else if (scaleX < scaleY) {
					cutY = Math.abs(bitmapHeight - scaleX * previewHeight);
				}

				// Guards against negative cuts, which would ask for a crop larger than the bitmap.
				if (cutX < 0) {
					cutX = 0;
				}

				if (cutY < 0) {
					cutY = 0;
				}

				Log.d(LOG_TAG, "bitmap width = " + bitmapWidth
						+ " bitmap height " + bitmapHeight + " preview width "
						+ previewWidth + " preview height " + previewHeight);
				Log.d(LOG_TAG, "scaleY = " + scaleY + "scaleX = " + scaleX
						+ " cutX = " + cutX + " cutY = " + cutY);
				leftBitmap = Bitmap
						.createBitmap(rotated, (int) cutX / 2, (int) cutY / 2,
								(int) bitmapWidth - (int) cutX, (int) bitmapHeight
										- (int) cutY);

				if (leftBitmap != rotated) {
					rotated.recycle();
					System.gc();
				}

				leftTransparent.setImageBitmap(leftBitmap);
				// 127 of 255 makes the overlay roughly half transparent, so the live preview shows
				// through.
				leftTransparent.setAlpha(127);
				leftTransparent.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Log.d(LOG_TAG, "onCreate");

		Utils2.memoryLog("CameraPreview");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int wPix = dm.widthPixels;
		int hPix = dm.heightPixels;
		Log.d(LOG_TAG, "wPix = " + wPix + " hPix= " + hPix);

		// A recreated activity keeps the first-create flag, natural orientation and tutorial
		// permission from before.
		if (savedInstanceState != null) {
			isFirstCreate = savedInstanceState
					.getBoolean(FIRST_CREATE, false);
			isNaturalLandscape = savedInstanceState.getBoolean(
					NATURAL_ORIENTATION_LANDSCAPE, false);

			allowTutorial = savedInstanceState.getBoolean(ALLOW_TUTORIAL,
					false);
		}

		if (isFirstCreate) {

			isFirstCreate = false;

			// Measured before landscape is forced below, so it reflects the device's natural
			// orientation. Only natural-landscape devices allow the tutorial.
			isNaturalLandscape = wPix > hPix;
			if (isNaturalLandscape) {
				allowTutorial = true;
			}

		}

		// The window stays landscape; the sensor listener only changes which drawables and save
		// rotation are used.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.camera_preview);

		orientationListener = new OrientationListener(this,
				SensorManager.SENSOR_DELAY_NORMAL);

		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}

		// Starts in portrait until the listener reports an angle.
		orientation = ORIENTATION_PORTRAIT;

		// The stored flag records that the tutorial was already shown, so it isn't started again
		// automatically.
		showTutorial = SettingsHelper.getBoolean(this, TUTORIAL_STEPS, false);
		Log.d(LOG_TAG, "showTutorial " + showTutorial);

		tutorial = (ImageView) findViewById(R.id.tutorial_steps2);

		if (!showTutorial && allowTutorial) {
			showTutorialSteps();
		}

		tutorialLeftPhoto = (ImageView) findViewById(R.id.tutorialLeftPhoto);
		final ImageView tutorialRightPhoto = (ImageView) findViewById(R.id.tutorialRightPhoto);

		// The first tap marks the tutorial as seen and arms both overlays. Later taps show
		// whichever overlay fits the current step.
		tutorial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (!showTutorial && allowTutorial) {
					showTutorial = true;
					SettingsHelper.setBoolean(CameraPreviewActivity.this,
							TUTORIAL_STEPS, true);
					leftTutorial = true;
					rightTutorial = true;

					tutorialLeftPhoto.setVisibility(View.VISIBLE);
				} else {
					if (leftTutorial && !isRightPhoto) {
						tutorialLeftPhoto.setVisibility(View.VISIBLE);
					} else if (rightTutorial && isRightPhoto) {
						tutorialRightPhoto.setVisibility(View.VISIBLE);
					}
				}
				tutorial.setVisibility(View.GONE);
				drawControls();

				Log.d(LOG_TAG, "steps clicked");

			}
		});

		final ImageButton takeShot = (ImageButton) findViewById(R.id.takeShot);
		final ImageButton btnInfo = (ImageButton) findViewById(R.id.info);

		leftTransparent = (ImageView) findViewById(R.id.leftTransparent);
		titlePhoto = (ImageView) findViewById(R.id.titlePhoto);

		settingsPaneViewController_ = new SettingsPaneViewController(this);
		settingsPaneViewController_
				.setRedrawRequiredCallback(new ActionCallback<Void>() {
					@Override
					public void onAction(Void t) {
						createPreview();
					}

				});

		// Hides the current step's tutorial overlay and starts autofocus and capture.
		// readyTakeShot ignores further taps until the save finishes.
		takeShot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(LOG_TAG, "onClickreadyTakeShot=" + readyTakeShot);
				if (readyTakeShot) {

					if (rightTutorial) {
						leftTutorial = false;
						tutorialLeftPhoto.setVisibility(View.GONE);
					}
					else {
						tutorialRightPhoto.setVisibility(View.GONE);
					}

					mPreview.autoFocusAndShot();
					readyTakeShot = false;

				}
			}
		});

		final ImageView warningSD = (ImageView) findViewById(R.id.warning_sdcard);

		// The warning image follows the natural orientation, not the current sensor orientation.
		if (isNaturalLandscape) {
			warningSD.setImageResource(R.drawable.warning_sd);
		} else {
			warningSD.setImageResource(R.drawable.warning_sd_prt);
		}

		warningSD.setClickable(true);
		warningSD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				warningSD.setVisibility(View.INVISIBLE);				
			}
		});		

		tutorialLeftPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tutorialLeftPhoto.setVisibility(View.GONE);
				leftTutorial = false;
				drawControls();

			}
		});

		// Dismissing the right overlay ends the right tutorial; the left one is ended on its own
		// tap.
		tutorialRightPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tutorialRightPhoto.setVisibility(View.GONE);
				drawControls();
				rightTutorial = false;
			}
		});

		Log.d(LOG_TAG, "test");

		createPreview();		
	}	


	/**
	 * Starts the analytics session and logs heap figures in kilobytes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));

		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int freeMemory = (int) (Runtime.getRuntime().freeMemory() / 1024);
		int totalMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);

		Log.d("MEMORY", "M:" + maxMemory + " T:" + totalMemory + " F:"
				+ freeMemory);
		MarketingHelper.reportRetantion(this, null);
	}

	/**
	 * Frees the camera whenever the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (mPreview != null) {
			mPreview.releaseCamera();
		}
		FlurryAgent.onEndSession(this);

	}

	/**
	 * Frees the overlay bitmaps, the camera and the orientation listener, and detaches image
	 * resources from the views before asking for garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (leftBitmap != null) {
			leftTransparent.setImageResource(0);
			leftBitmap.recycle();
			leftBitmap = null;
		}		
		if (mPreview != null) {
			mPreview.releaseCamera();
		}
		if (orientationListener != null) {
			orientationListener.disable();
		}
		titlePhoto.setImageResource(0);

		if (rotatedTitle != null) {
			rotatedTitle.recycle();
			rotatedTitle = null;
		}
		
		ImageView title = (ImageView) findViewById(R.id.titlePhoto);
		ImageButton takeShot = (ImageButton) findViewById(R.id.takeShot);
		ImageButton btnInfo = (ImageButton) findViewById(R.id.info); 
		takeShot.setImageResource(0);
		btnInfo.setImageResource(0);
		title.setImageResource(0);
		System.gc();
		Runtime.getRuntime().gc();

	}

	/**
	 * Redraws controls when focus returns, for example after TutorialActivity closes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		drawControls();		
	}
	
	/**
	 * ALLOW_TUTORIAL is always saved as true, so a recreated activity allows the tutorial whatever
	 * the device orientation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(ALLOW_TUTORIAL, true);
		outState.putBoolean(FIRST_CREATE, isFirstCreate);
		outState.putBoolean(NATURAL_ORIENTATION_LANDSCAPE, isNaturalLandscape);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Uses reflection to call Camera.getNumberOfCameras and getCameraInfo and reads each camera's
	 * facing field. It keeps the index of the back and front cameras. An exception keeps the
	 * indices found up to that point.
	 */
	private void initCameras() {
		try {
			Class<?> cameraInfoClass = Class
					.forName("android.hardware.Camera$CameraInfo");

			Field faceCameraField = cameraInfoClass.getField("facing");
			Class<Camera> cameraClass = Camera.class;

			Class[] partypes = new Class[0];
			Method meth = cameraClass
					.getMethod("getNumberOfCameras", partypes);

			Object[] arglist = new Object[0];
			Object object = meth.invoke(null, arglist);

			int numCameras = (Integer) object;

			partypes = new Class[2];
			partypes[0] = int.class;
			partypes[1] = cameraInfoClass;
			meth = cameraClass.getMethod("getCameraInfo", partypes);

			// When several cameras face the same way, the highest index wins.
			for (int i = 0; i < numCameras; i++) {

				object = cameraInfoClass.newInstance();
				arglist = new Object[2];
				arglist[0] = i;
				arglist[1] = object;

				meth.invoke(null, arglist);

				int cameraFacing = faceCameraField.getInt(object);

				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backCameraNum_ = i;
				} else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCameraNum_ = i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The back camera is preferred as the default. If neither is found, defCamera stays 0.
		if (backCameraNum_ != -1) {
			defCamera = backCameraNum_;
		} else if (frontCameraNum_ != -1) {
			isFaceCamera = true;
			defCamera = frontCameraNum_;

			Log.d(LOG_TAG, "face camera is default");
		}
	}

	/**
	 * Runs from Preview's ready callback, so the settings pane gets a working preview and both
	 * camera indices before it redraws.
	 */
	private void initControls() {
		settingsPaneViewController_.init(mPreview, frontCameraNum_,
				backCameraNum_);

		settingsPaneViewController_.redraw();
	}

	public void onBtnInfoClick(View v) {
		showTutorialSteps();
	}

	/**
	 * Back finishes the activity, ends the process and reports the key as handled; other keys use
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	/**
	 * Implemented in the library loaded in the static block. SaveTask calls it with the JPEG
	 * bytes, the target path, the picture size, the mirror flag and the rotation.
	 */
	public native static boolean savePhoto(String filename, byte[] data,
			int height, int width, boolean isMirror, int angle);

	/**
	 * Marks the tutorial as shown, arms both step overlays and opens TutorialActivity;
	 * drawControls runs again when focus returns.
	 */
	public void showTutorialSteps() {
		showTutorial = true;
		SettingsHelper.setBoolean(this, TUTORIAL_STEPS, true);
		leftTutorial = true;
		rightTutorial = true;

		startActivity(new Intent(this, TutorialActivity.class));

	}

	/**
	 * Writes the capture off the UI thread, then moves the flow on the UI thread. After the left
	 * shot it switches to the right step; after the right shot it opens the editor.
	 */
	private class SaveTask extends AsyncTask<Image2, Void, Image2> {

		@Override
		protected Image2 doInBackground(Image2... arg) {
			// The size comes from Preview's current picture size, not from the Image2 fields.
			savePhoto(arg[0].getFile(), arg[0].getData(), mPreview.getPictureSize().height, mPreview.getPictureSize().width, arg[0].isMirror(), arg[0].getAngle());
			return arg[0];
		}

		@Override
		protected void onPostExecute(Image2 result) {
			super.onPostExecute(result);
			
			System.gc();

			if (!isRightPhoto) {

				isRightPhoto = true;

				// The camera is set up again through Preview before the second shot is framed over
				// the left-photo overlay.
				mPreview.initializeCamera(mPreview.mCamera);

				drawLeftPhoto();

				final ImageView tutorialRightPhoto = (ImageView) findViewById(R.id.tutorialRightPhoto);

				if (rightTutorial) {
					tutorialRightPhoto.setVisibility(View.VISIBLE);
				}

				drawControls();
			}
			else {
				mPreview.releaseCamera();
				
				Intent intent = new Intent(CameraPreviewActivity.this,
						EditingActivity.class);
				
				intent.putExtra(SCREEN, PREVIEW_SCREEN);
				// CLEAR_TOP with NEW_TASK opens the editor as the top of the stack; this activity
				// also finishes itself.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
				finish();
			}
			// Re-enables the shutter after either branch.
			readyTakeShot = true;
					
		}
	}
	
}
