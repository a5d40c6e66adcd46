/*
 * Lets the user line up a left and a right photo before 3D processing. The two temp images are
 * drawn on top of each other, the right one half transparent, and on OK the offset between the two
 * views' image matrices becomes matching crop rectangles. onWindowFocusChanged loads the previews
 * and sets the scale that MyTask uses to turn screen offsets back into source pixels, so OK
 * depends on that first focus having happened. MyTask crops both files natively in the background,
 * then opens ResultActivity and finishes; Back and Cancel both go through back().
 */
package com.daldenia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.daldenia.R;
import com.daldenia.core.GlobalSettings;
import com.daldenia.core.SettingsHelper;
import com.daldenia.utils.Utils2;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.wisesharksoftware.core.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.OpenCVLoader;

public class EditingActivity extends Activity {

	private static final String LOG_TAG = "EditingActivity";
    private static final  String SCREEN = "screen";
    protected static final  String PREVIEW_SCREEN = "preview screen";
    private static final String RESULT_SCREEN = "result screen";
    private static final int REQ_CODE_RESULT_ACTIVITY = 1;
    public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";

	private ProgressDialog progressBar_;
	/**
	 * Preview bitmaps for the two views; all four references are recycled in onDestroy.
	 */
	private Bitmap rightBitmap, leftBitmap, croppedLeft, croppedRight;
	/**
	 * Ratio of preview size to source size, set on first window focus and divided out in MyTask.
	 */
	private float scale;
	/**
	 * Pixel size of the left temp file as read from its header; every crop size starts from these
	 * values.
	 */
	private int inputWidth, inputHeight;

	/**
	 * Preference key that records whether the alignment tutorial has already been shown.
	 */
	private String TUTORIAL_ALIGN = "tutorial align";
    /**
     * Cleared on the first window focus so that preview setup runs only once.
     */
    private boolean isStarted = true;
    private boolean lastscreen = false;
    private ImageView tutorial;
    private AdView adView;
    private boolean isFirstStart;

    /**
     * Purchase state is a stored boolean keyed by the item id, false when nothing has been stored.
     */
    protected boolean isItemPurchased(String itemId) {
        return SettingsHelper.getBoolean(EditingActivity.this, itemId, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session is tied to onStart/onStop, so it covers only the time the activity
        // is visible.
        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
        Utils.reportFlurryEvent("AlignPhoto", "Start align");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        Utils.reportFlurryEvent("AlignPhoto", "Stop align");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editing);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Log.d(LOG_TAG, "onCreate");

        Intent i = getIntent();

        // The flag is written straight away, so the tutorial appears only on the very first
        // launch, whether or not the user dismisses it.
        isFirstStart = !SettingsHelper.getBoolean(this, TUTORIAL_ALIGN, false);
        if(isFirstStart){
            SettingsHelper.setBoolean(this, TUTORIAL_ALIGN, true);
        }

		lastscreen = i.getBooleanExtra("lastscreen", false);

        tutorial = (ImageView) findViewById(R.id.tutotial_align2);
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTutorial();
            }
        });

        // Whether a WebView database is available is reported to analytics, and the banner is
        // created only when it is available and ad removal has not been bought.
        WebViewDatabase instance = WebViewDatabase.getInstance(this);
        if(instance == null){
            Utils.reportFlurryEvent("WebViewDatabase", "null");
        }else{
            Utils.reportFlurryEvent("WebViewDatabase", "not_null");
        }

        if(!isItemPurchased(REMOVE_ADS_PUCHASE_ID) && instance != null){
            adView = new AdView(this, AdSize.BANNER, getString(R.string.adUnitId));
            FrameLayout lay = (FrameLayout) findViewById(R.id.adContainer);
            lay.addView(adView);

            AdRequest adRequest = new AdRequest();
            adView.loadAd(adRequest);
            // Every ad event is ignored; a failed ad load leaves the container empty.
            adView.setAdListener(new AdListener() {

                @Override
                public void onReceiveAd(Ad arg0) {
                }

                @Override
                public void onPresentScreen(Ad arg0) {
                }

                @Override
                public void onLeaveApplication(Ad arg0) {
                }

                @Override
                public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
                }

                @Override
                public void onDismissScreen(Ad arg0) {
                }
            });
        }
	}

	public void hideTutorial() {
        Log.d(LOG_TAG, "close");
        tutorial.setVisibility(View.INVISIBLE);
    }

    public void tutorialShow(){
        tutorial.setVisibility(View.VISIBLE);
    }

	@Override
	protected void onDestroy() {

        // The ad view is torn down before super.onDestroy; the views then drop their bitmaps
        // before the bitmaps are recycled, because a view still drawing a recycled bitmap would
        // fail.
        if(adView != null) {
            adView.clearDisappearingChildren();
            adView.destroyDrawingCache();
            adView.destroy();
        }

        super.onDestroy();

		Log.d(LOG_TAG, "onDestroy");

		ImageView left = (ImageView) findViewById(R.id.left_photo);
		ImageView right = (ImageView) findViewById(R.id.right_photo);

		left.setImageBitmap(null);
		right.setImageBitmap(null);

		if (leftBitmap != null) {
			leftBitmap.recycle();
			leftBitmap = null;
		}

		if (rightBitmap != null) {
			rightBitmap.recycle();
			rightBitmap = null;
		}

		if (croppedLeft != null) {
			croppedLeft.recycle();
			croppedLeft = null;
		}

		if (croppedRight != null) {
			croppedRight.recycle();
			croppedRight = null;
		}

		if (progressBar_ != null) {
			progressBar_.dismiss();
			progressBar_ = null;
		}

        System.gc();
        Runtime.getRuntime().gc();
	}

	static {
        // Runs once when the class loads, so OpenCV and the native library behind cropImage are
        // loaded before any instance exists; a library load Error is caught and reported, so the
        // class still loads.
        if(!OpenCVLoader.initDebug()){
            Utils.reportFlurryEvent("OpenCVLoader", "ERROR");
        }else{
            Utils.reportFlurryEvent("OpenCVLoader", "OK");
        }

		try {
			System.loadLibrary("processing3D");
		} catch (Error e) {
			e.printStackTrace();
			new ExceptionHandler(e, "LoadLibrary");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

        // In onCreate the views have not been laid out yet, so their sizes are not known; by the
        // first focus they are. The flag keeps later focus changes from reloading the bitmaps.
        if(isStarted){
            isStarted = false;

            if(isFirstStart) {
                tutorialShow();
            }

            Log.d(LOG_TAG, "onWindowFocusChanged");

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inDither = true;
            opts.inScaled = false;
            opts.inPurgeable = true;
            opts.inSampleSize = 1;
            opts.inInputShareable = true;

            String root = Utils2.getExtDirectory(getString(R.string.app_name));

            if (root != null) {
                ImageView left = (ImageView) findViewById(R.id.left_photo);
                ImageView right = (ImageView) findViewById(R.id.right_photo);

                int preview_w;
                int preview_h;

                preview_w = left.getWidth();
                preview_h = left.getHeight();

                Log.d(LOG_TAG, "preview: " + preview_w + " : " + preview_h);

                // Both thumbnails are sized for the left view, so the two previews share one
                // scale.
                leftBitmap = Utils.getThumbnailFromPath(root + GlobalSettings.TEMP_FILE_LEFT, preview_w, preview_h);
                rightBitmap = Utils.getThumbnailFromPath(root + GlobalSettings.TEMP_FILE_RIGHT, preview_w, preview_h);

                // If either file fails to decode, nothing is shown and both matrices keep their
                // defaults.
                if (leftBitmap != null && rightBitmap != null) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;

                    // A bounds-only decode reads the full source size without loading any pixels.
                    BitmapFactory.decodeFile(root + GlobalSettings.TEMP_FILE_LEFT, o);
                    o.inJustDecodeBounds = false;

                    inputHeight = o.outHeight;
                    inputWidth = o.outWidth;

                    Log.d(LOG_TAG, "bitmap width = " + inputWidth + " bitmap height = " + inputHeight);

                    // Example: a 1600x1200 source in an 800x600 preview gives 0.5, so a 20-pixel
                    // shift on screen means 40 source pixels in MyTask.
                    scale = Math.min((float) preview_w / inputWidth, (float) preview_h / inputHeight);

                    Log.d(LOG_TAG, "scale = " + scale);

                    Utils2.memoryLog(LOG_TAG);

                    leftBitmap.setHasAlpha(true);
                    rightBitmap.setHasAlpha(true);

                    left.setImageBitmap(leftBitmap);
                    right.setImageBitmap(rightBitmap);
                    // Making the right view half transparent lets both photos show through where
                    // they overlap while the user aligns them.
                    right.setAlpha(127);

                    FrameLayout view = (FrameLayout) findViewById(R.id.editing_layout);
                    float displayWidth = view.getWidth();
                    float displayHeight = view.getHeight();
                    Log.d(LOG_TAG, "displayWidth=" + displayWidth + "displayHeight=" + displayHeight);
                    float imageWidth = rightBitmap.getWidth();
                    float imageHeight = rightBitmap.getHeight();

                    Log.d(LOG_TAG, "imageWidth" + imageWidth + "imageHeight" + imageHeight);

                    // Fit-center example: a 1080x1920 layout and an 800x600 bitmap give min(3.2,
                    // 1.35) = 1.35, a 1080x810 image, dx = 0 and dy = 555.
                    float scaleNew = Math.min(displayHeight / imageHeight,
                            displayWidth / imageWidth);

                    Matrix myScale = new Matrix();
                    myScale.setScale(scaleNew, scaleNew);

                    float postWidth = imageWidth * scaleNew;
                    float postHeight = imageHeight * scaleNew;

                    Log.d(LOG_TAG, "postWidth=" + postWidth + "postHeight=" + postHeight + "scale = " + scaleNew);

                    float dx = (displayWidth - postWidth) / 2;
                    float dy = (displayHeight - postHeight) / 2;

                    myScale.postTranslate(dx, dy);
                    left.setImageMatrix(myScale);
                    right.setImageMatrix(myScale);
                    // Both views start from the same matrix, so any offset MyTask later measures
                    // comes from changes made to the right view's matrix after this point.
                    right.setOnTouchListener(new Touch(myScale));
                }
            }
        }
	}

	// Crops the given rectangle out of the image at inputPath and writes it to outPath.
	public static native boolean cropImage(String inputPath, String outPath,
			int x, int y, int width, int height);

	/**
	 * Expects exactly two Images, left then right, and crops both temp files to a rectangle of the
	 * same size so the aligned pair lines up.
	 */
	private class MyTask extends AsyncTask<Image, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Runs on the UI thread after both crops, or straight away when there is no directory;
			// the dialog is closed before the activity finishes.
			Intent intent = new Intent(EditingActivity.this, ResultActivity.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			EditingActivity.this.startActivity(intent);

			if (progressBar_ != null) {
				progressBar_.dismiss();
				progressBar_ = null;
			}
			
			finish();

			Log.d(LOG_TAG, "onPostExecute");
		}

		@Override
		protected Void doInBackground(Image... params) {

			Image left = params[0];
			Image right = params[1];

			Matrix matrixLeft = left.getMatrix();
			Matrix matrixRight = right.getMatrix();

			float[] values_l = new float[9];
			matrixLeft.getValues(values_l);
			// Indexes 2 and 5 of an Android Matrix hold its x and y translation.
			float l_x = values_l[2];
			float l_y = values_l[5];
			
			float[] values_r = new float[9];
			matrixRight.getValues(values_r);
			float r_x = values_r[2];
			float r_y = values_r[5];

			// Offset between the two previews, converted to source image pixels
			float dx = (r_x - l_x) / scale;
			float dy = (r_y - l_y) / scale;
			
			int leftX = 0, leftY = 0, rightX = 0, rightY = 0;
			int width = inputWidth, height = inputHeight;

			Log.d(LOG_TAG, "dX=" + dx + "scale=" + scale);

			// Example: scale 0.5 and a right view 20 px further right give dx = 40; a width of
			// 1600 becomes 1560, leftX = 40 and rightX = 0.
			if (Math.abs(dx) <= width) {
				width -= Math.abs((int) dx);
			} else
				dx = dy = 0;

			if (dx < 0)
				rightX = Math.abs((int) dx);

			if (dx > 0)
				leftX = Math.abs((int) dx);

			// A vertical offset larger than the image also undoes the horizontal crop that was
			// already applied, so both axes fall back to full size.
			if (Math.abs(dy) <= height) {
				height -= Math.abs((int) dy);
			} else {
				dx = dy = 0;
				width = inputWidth;
				leftX = rightX = 0;
			}

			if (dy < 0)
				rightY = Math.abs((int) dy);

			if (dy > 0)
				leftY = Math.abs((int) dy);

			Log.d(LOG_TAG, "doInBackground");

			String root = Utils2.getExtDirectory(getString(R.string.app_name));

			if (root != null) {

				if (dx == 0 && dy == 0) {
					Log.d(LOG_TAG, "no align");
				}

				Log.d(LOG_TAG, "width=" + width + " height=" + height);
				// If any crop origin would leave fewer than 10 pixels, every offset is dropped and
				// the full image is used.
				if ((inputWidth - leftX) < 10 || (inputHeight - leftY) < 10
						|| (inputHeight - rightY) < 10
						|| (inputWidth - rightX) < 10) {
					leftX = leftY = rightX = rightY = 0;
					width = inputWidth;
					height = inputHeight;
				}

				String src_l = root + GlobalSettings.TEMP_FILE_LEFT;
				String src_r = root + GlobalSettings.TEMP_FILE_RIGHT;
				String dst_l = root + GlobalSettings.ALIGN_LEFT;
				String dst_r = root + GlobalSettings.ALIGN_RIGHT;

				Log.d(LOG_TAG, src_l + " " + dst_r);
				Log.d(LOG_TAG, dst_l + " " + src_r);
				Log.d(LOG_TAG, "lX=" + leftX + " lY=" + leftY + " width="
						+ width + " height=" + height);

				// Both calls use the same width and height, so the two aligned files come out the
				// same size.
				cropImage(src_l, dst_l, leftX, leftY, width, height);
				cropImage(src_r, dst_r, rightX, rightY, width, height);
			}

			return null;
		}

	}

	public void onClickBtnOk(View view) {
	    Utils.reportFlurryEvent("AlignPhoto", "Click OK");
		ImageView left = (ImageView) findViewById(R.id.left_photo);
		ImageView right = (ImageView) findViewById(R.id.right_photo);

		// Indeterminate and not cancelable, so the dialog stays up until MyTask dismisses it in
		// onPostExecute.
		progressBar_ = ProgressDialog.show(EditingActivity.this, "",
				"please wait..", true, false);

		MyTask task = new MyTask();
		// The matrices are captured at click time, so they reflect the user's final alignment.
		Image leftImage = new Image(leftBitmap, left.getImageMatrix());
		Image rightImage = new Image(rightBitmap, right.getImageMatrix());
		task.execute(leftImage, rightImage);
	}
	
	public void onClickBtnCancel(View view) {
		Utils.reportFlurryEvent("AlignPhoto", "Click cancel");
	    back();
	}
	
	/**
	 * Encodes the bitmap to PNG in memory and then writes it to the file; failures are only
	 * printed, so the caller gets no error.
	 */
	private void save(String pathFile, Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] byteArray = baos.toByteArray();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(pathFile);
			fos.write(byteArray);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed here and sent through back(), just as Cancel is.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				back();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	 
	 /**
	  * The "screen" extra picks the target, the preview screen when it is missing. The preview
	  * screen reopens the camera; the result screen starts ResultActivity and then ends the process.
	  */
	 public void back(){
		   Intent i = getIntent();
		   String screen = PREVIEW_SCREEN;
	       if(i.hasExtra(SCREEN)) {
	    	   screen = i.getStringExtra(SCREEN);
	       }
	       // Any other screen value matches neither branch, so nothing happens and the activity
	       // stays open.
	       if(screen.equals(PREVIEW_SCREEN)){
	    	   finish();
	    	   Intent intent = new Intent(EditingActivity.this, CameraPreviewActivity.class);
	    	   startActivity(intent);
	       }else   if(screen.equals(RESULT_SCREEN)){
	    	   Intent intent = new Intent(EditingActivity.this,ResultActivity.class);
	    	   startActivity(intent);
	    	   System.runFinalization();
	           System.exit(0);
	    	   
	       }
	}

}
