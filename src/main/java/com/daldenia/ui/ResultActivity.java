/*
 * Shows the result screen for a pair of aligned left and right photos: by default it alternates
 * the two frames as a preview animation, and it can also build a red-blue anaglyph or a
 * side-by-side stereo image. Selecting a filter sets filter, and processing() or the cached result
 * path updates the image view. Background tasks report back through onStopTask, so ending the
 * animation can start a pending GIF encode, and finishing that encode shares the GIF and restarts
 * the animation. Ads, the remove-ads purchase, first-run tutorial overlays, a promo screen and
 * uploads of each produced file are layered on top of that flow.
 */
package com.daldenia.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.webkit.WebViewDatabase;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.daldenia.R;
import com.daldenia.core.Anaglyph;
import com.daldenia.core.FilterProcessingListener;
import com.daldenia.core.GlobalSettings;
import com.daldenia.core.SettingsHelper;
import com.daldenia.core.Stereo;
import com.daldenia.core.TaskStatus;
import com.daldenia.utils.AnimatedGifEncoder;
import com.daldenia.utils.Utils2;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.wisesharksoftware.ad.Banner;
import com.wisesharksoftware.billing.BillingActivity;
import com.wisesharksoftware.core.Utils;
import com.wisesharksoftware.gallery.uploader.ListHelper;
import com.wisesharksoftware.gallery.uploader.UploadService;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.opencv.android.OpenCVLoader;

/**
 * Gets its purchase handling from BillingActivity and receives results through two interfaces:
 * FilterProcessingListener for finished anaglyph or stereo files, and TaskStatus for the end of
 * the animation and GIF tasks.
 */
public class ResultActivity extends BillingActivity implements FilterProcessingListener, TaskStatus {
	private static final String LOG_TAG = "ResultActivity";
	/**
	 * The filter ids are stored in both filter and current, and the switch statements below
	 * compare against them.
	 */
	public static final int GIF_FILTER = 0;
	public static final int RED_BLUE_FILTER = 1;
	public static final int STEREO_FILTER = 2;
	private static final String RESULT_ACTIVITY = "lastscreen";
	private static final String RESULT_SCREEN = "result screen";
	private static final String SCREEN = "screen";
	private boolean purchased = false;

	public static final String REMOVE_ADS_PUCHASE_ID = "remove_ads";
	private boolean isFirstFocusChanged = true;
	private boolean isFirstStart = false;
	private boolean isProcessFinished = true;
	private String TUTORIAL_STEREO = "tutorial stereo";
	private String TUTORIAL_RED_BLUE = "tutorial redblue";
	private String FIRST_ANIMA = "tutorial gif";
	private ImageView tutorial;
	private ImageView image;
	private boolean panelVisible = true;
	private ImageView background;
	private Bitmap left;
	private Bitmap right;
	private ProgressDialog progressBar_;
	/**
	 * Holds the filter whose result is on screen; the share button reads it. It can lag behind
	 * filter until the new result has been shown.
	 */
	private int current = 0;
	/**
	 * Holds the filter the user selected last, set by the toggle handlers before any processing
	 * starts.
	 */
	private int filter;
	/**
	 * The animation loop in MyTask runs while this is true. Clearing it ends the loop, and the
	 * task then recycles both frames and reports ANIMA_GIF.
	 */
	private boolean anim = true;
	private boolean isFirstRedBlue;
	private boolean isFirstAnima;
	private boolean isFirstStereo;
	private Bitmap bitmap;
	private boolean firstAdRecieved = false;
	private AdView adView;
	private static final int AD_ID = 100;
	private String path;
	private boolean isReceivedAd;
	private int recycledFilter;
	/**
	 * Set only by the GIF share branch; a non-null value tells onStopTask(ANIMA_GIF) to encode a
	 * GIF instead of showing a cached result.
	 */
	private AsyncTask gifSharingTask;
	private boolean isFirstTime = true;
	private boolean destroy;
	/**
	 * Tasks report their completion through this reference; by default it points to the activity
	 * itself.
	 */
	public TaskStatus status = this;
	/**
	 * Paths of already produced anaglyph and stereo files, used to show them again without
	 * processing; each is set the first time setImage runs for that filter.
	 */
	private String savedAnaglyph;
	private String savedStereo;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		// Back finishes only this activity and consumes the key; any other key goes to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			processed = true;
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	/**
	 * Unchecks the two toggles that do not match filter.
	 */
	public void lightOffButtons() {
		ToggleButton btnAnima = null;
		ToggleButton btnAnaglyph = null;
		ToggleButton btnStereo = null;
		btnAnima = (ToggleButton) findViewById(R.id.imgBtnAnima);
		btnAnaglyph = (ToggleButton) findViewById(R.id.imgBtnAnaglyph);
		btnStereo = (ToggleButton) findViewById(R.id.imgBtnStereo);
		// The toggle for the current filter is left as the click set it; an unknown filter changes
		// none of them.
		switch (filter) {
		case GIF_FILTER:
			btnAnaglyph.setChecked(false);
			btnStereo.setChecked(false);
			break;
		case RED_BLUE_FILTER:
			btnAnima.setChecked(false);
			btnStereo.setChecked(false);
			break;
		case STEREO_FILTER:
			btnAnaglyph.setChecked(false);
			btnAnima.setChecked(false);
			break;
		default:// do nothing
		}
	}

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
	 * Opens the editing screen, tagged as coming from the result screen, then ends the whole
	 * process with System.exit, so no state from this screen survives.
	 */
	public void backToAlign() {
		Utils.reportFlurryEvent("back", "backToAlign");
		Intent intent = new Intent(this, EditingActivity.class);
		intent.putExtra(SCREEN, RESULT_SCREEN);
		startActivity(intent);
		System.runFinalization();
		System.exit(0);
	}

	/**
	 * Same as backToAlign but returns to the camera preview; the process is ended right after the
	 * activity is started.
	 */
	public void backToNewShot() {
		Utils.reportFlurryEvent("back", "backToNewShot");
		Intent intent = new Intent(this, CameraPreviewActivity.class);
		startActivity(intent);
		System.runFinalization();
		System.exit(0);

	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the animation or processing runs.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageButton newShot = (ImageButton) findViewById(R.id.imgNewShot);
		newShot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				backToNewShot();
			}
		});

		ImageButton btnAlign = (ImageButton) findViewById(R.id.imgBtnAlign);
		btnAlign.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				backToAlign();

			}
		});

		ToggleButton btnAnima = (ToggleButton) findViewById(R.id.imgBtnAnima);
		btnAnima.setChecked(true);
		btnAnima.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils2.memoryLog(LOG_TAG);
				Utils.reportFlurryEvent("SelectFilter", "anima");
				// A repeated tap on the active animation toggle does nothing; otherwise
				// processing() reloads any recycled frames and restarts the loop.
				if (filter != GIF_FILTER) {
					filter = GIF_FILTER;
					lightOffButtons();
					processing();
				}
			}
		});

		ToggleButton btnAnaglyph = (ToggleButton) findViewById(R.id.imgBtnAnaglyph);
		btnAnaglyph.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils2.memoryLog(LOG_TAG);
				Utils.reportFlurryEvent("SelectFilter", "anaglyph");
				// The tutorial flag is read on every tap, so onProcessed can show the red-blue tip
				// once and then mark it as seen.
				isFirstRedBlue = !SettingsHelper.getBoolean(ResultActivity.this, TUTORIAL_RED_BLUE, false);
				// Leaving the animation stops the frame loop; its end callback then shows the
				// cached result if there is one.
				if (filter == GIF_FILTER) {
					anim = false;
				}
				filter = RED_BLUE_FILTER;
				lightOffButtons();
				// The first selection shows a progress dialog and runs the anaglyph job, whose
				// result comes back through onProcessed. Later selections reuse savedAnaglyph
				// without processing again.
				if (savedAnaglyph == null) {
					processing();
					new Anaglyph(ResultActivity.this, ResultActivity.this).processing();
				} else {
					current = filter;
					setImage(null, false);
				}
			}
		});

		ToggleButton btnStereo = (ToggleButton) findViewById(R.id.imgBtnStereo);
		btnStereo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Utils2.memoryLog(LOG_TAG);
				Utils.reportFlurryEvent("SelectFilter", "stereo");
				isFirstStereo = !SettingsHelper.getBoolean(ResultActivity.this, TUTORIAL_STEREO, false);
				if (filter == GIF_FILTER) {
					anim = false;
				}
				filter = STEREO_FILTER;
				lightOffButtons();
				// Stereo works like the anaglyph branch, except that the stored result is rotated
				// 90 degrees when shown.
				if (savedStereo == null) {
					processing();
					new Stereo(ResultActivity.this, ResultActivity.this).processing();
				} else {
					current = filter;
					setImage(null, true);
				}
			}
		});

		tutorial = (ImageView) findViewById(R.id.imgTutorial);

		tutorial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTutorial();
			}
		});

		image = (ImageView) findViewById(R.id.imgEditPhoto);

		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the photo toggles the title and button panels. The remove-ads button
				// slides out when the panels hide and slides back in only if an ad has been
				// received and is showing.
				if (panelVisible && !isItemPurchased(ResultActivity.this, REMOVE_ADS_PUCHASE_ID))
					hideRemoveAdsButton2();
				else if (!panelVisible && isReceivedAd && !isItemPurchased(ResultActivity.this, REMOVE_ADS_PUCHASE_ID))
					if (adView != null && adView.getVisibility() == View.VISIBLE) {
						showRemoveAdsButton2();
					}
				final FrameLayout title = (FrameLayout) findViewById(R.id.layTitle);
				final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				// Uses the measured height, so the panels must already be laid out; before the
				// first layout pass the offsets are zero.
				int heightTitle = title.getMeasuredHeight();

				// Example: with a 50 px title and visible panels, the top margin becomes -50 and
				// the animation moves the title up 50 px over 300 ms. When the panels are shown
				// again, the margin goes back to 0.
				lp.setMargins(0, panelVisible ? -heightTitle : 0, 0, 0);

				TranslateAnimation ta = new TranslateAnimation(0.f, 0.f, 0.f, panelVisible ? -heightTitle : 0.f);
				ta.setDuration(300l);

				final FrameLayout ivButtons = (FrameLayout) findViewById(R.id.layPanelButtons);
				final int heightButtons = ivButtons.getMeasuredHeight();
				final RelativeLayout.LayoutParams lp2 = (LayoutParams) ivButtons.getLayoutParams();

				lp2.bottomMargin = panelVisible ? -heightButtons : 0;

				// When hiding, the panel slides down by its bottom coordinate plus its height,
				// which moves it fully below its container.
				TranslateAnimation ta2 = new TranslateAnimation(0.f, 0.f, 0.f, panelVisible ? ivButtons.getBottom() + heightButtons : 0.f);
				ta2.setDuration(300l);

				// Hiding animates first and applies the new margins only when each animation ends;
				// the flag flips in ta2's end callback. Showing applies the margins at once and
				// flips the flag here, and its animations are never started.
				if (panelVisible) {
					title.startAnimation(ta);
					ivButtons.startAnimation(ta2);
				} else {
					title.setLayoutParams(lp);
					ivButtons.setLayoutParams(lp2);
					panelVisible = !panelVisible;
				}
				ta.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Log.d(LOG_TAG, "onAnimationEnd");
						title.setLayoutParams(lp);
					}
				});
				ta2.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ivButtons.setLayoutParams(lp2);
						panelVisible = !panelVisible;
					}
				});

			}
		});

		// Every result and aligned frame is read from and written under this external directory.
		// Without it, the sharing, remove-ads and ad setup below are skipped.
		path = Utils2.getExtDirectory(getString(R.string.app_name));
		if (path == null) {
			return;
		}
		ImageButton btnSharing = (ImageButton) findViewById(R.id.imgBtnSharing);
		btnSharing.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				switch (current) {
				case GIF_FILTER:
					Log.d(LOG_TAG, "Gif filter");
					Utils.reportFlurryEvent("Sharing", "gif");
					// GIF sharing only sets up the task here. Clearing anim ends the animation
					// loop, which then starts the encoder through onStopTask(ANIMA_GIF).
					progressBar_ = ProgressDialog.show(ResultActivity.this, "", "please wait while making GIF..", true, false);
					anim = false;
					gifSharingTask = new GIFencoding();

					break;
				// Anaglyph and stereo results are shared as PNG file URIs built from the same
				// directory and the name that GlobalSettings reports for each.
				case RED_BLUE_FILTER:
					Utils.reportFlurryEvent("Sharing", "anaglyph");
					Intent sharingAnaglyph = new Intent(Intent.ACTION_SEND);
					sharingAnaglyph.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sharingAnaglyph.setType("image/png");
					sharingAnaglyph.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path + GlobalSettings.getRedBlueName()));
					startActivity(sharingAnaglyph);
					break;
				case STEREO_FILTER:
					Utils.reportFlurryEvent("Sharing", "stereo");
					Intent sharingStereo = new Intent(Intent.ACTION_SEND);
					sharingStereo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					sharingStereo.setType("image/png");
					sharingStereo.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path + GlobalSettings.getStereoName()));
					startActivity(sharingStereo);
					break;
				default:// nothing to do

				}
			}
		});
		View removeAdsButton = findViewById(R.id.imgRemoveAds);
		removeAdsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the base class purchase flow for removing ads; the result comes back
				// through onItemPurchased.
				makePurchase(REMOVE_ADS_PUCHASE_ID, false);
				hideRemoveAdsButton2();
			}
		});

		WebViewDatabase wd = WebViewDatabase.getInstance(this);
		if (wd == null) {
			Utils.reportFlurryEvent("WebViewDatabase", "null");
		} else {
			Utils.reportFlurryEvent("WebViewDatabase", "not_null");
		}
		// An ad banner is added only when ads were not bought and a WebView database instance
		// could be obtained. It is placed above the button panel, and the photo is placed above
		// the banner through the fixed AD_ID view id.
		if (!isItemPurchased(this, REMOVE_ADS_PUCHASE_ID) && wd != null) {
			adView = new AdView(this, AdSize.BANNER, getString(R.string.adUnitId));
			adView.setId(AD_ID);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.layRootResultAc);
			final FrameLayout layPanelButtons = (FrameLayout) findViewById(R.id.layPanelButtons);
			RelativeLayout.LayoutParams lp3 = (LayoutParams) image.getLayoutParams();
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ABOVE, layPanelButtons.getId());

			layout.addView(adView, params);
			lp3.addRule(RelativeLayout.ABOVE, AD_ID);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
			adView.setAdListener(new AdListener() {

				@Override
				public void onReceiveAd(Ad arg0) {
					// The remove-ads button is offered only after an ad has actually loaded; other
					// screens check isReceivedAd before showing it.
					firstAdRecieved = true;
					isReceivedAd = true;
					if (!isItemPurchased(ResultActivity.this, REMOVE_ADS_PUCHASE_ID)) {
						if (adView != null && adView.getVisibility() == View.VISIBLE) {
							showRemoveAdsButton2();
						}
					}
				}

				@Override
				public void onPresentScreen(Ad arg0) {

				}

				@Override
				public void onLeaveApplication(Ad arg0) {

				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {

				}

				@Override
				public void onDismissScreen(Ad arg0) {

				}
			});
		}
		// The animation tip is shown only once. Its setting is saved right away, so later starts
		// skip it.
		isFirstAnima = !SettingsHelper.getBoolean(this, FIRST_ANIMA, false);
		if (isFirstAnima) {
			showTutorial();
			SettingsHelper.setBoolean(this, FIRST_ANIMA, true);
		}

	}

	private void inRecycleList(int i) {
		recycledFilter = i;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirstFocusChanged) {
			isFirstFocusChanged = false;
			// The first focus change is the first point where the image view has a measured size,
			// so both aligned frames are decoded as thumbnails that fit it. The animation starts
			// only then.
			int w = image.getMeasuredWidth();
			int h = image.getMeasuredHeight();
			if (left == null) {
				left = Utils.getThumbnailFromPath(path + GlobalSettings.ALIGN_LEFT, w, h);
			}
			if (right == null) {
				right = Utils.getThumbnailFromPath(path + GlobalSettings.ALIGN_RIGHT, w, h);
			}

			// The interstitial banner is created only for the free version when ads were not
			// bought; otherwise the field stays null.
			banner = (!isFullVersion() && !isItemPurchased(this, REMOVE_ADS_PUCHASE_ID)) ? new Banner(this, 1, getString(R.string.adUnitIdInterstitial), true) : null;
			runAnima();
		}
		if (isProcessFinished) {
			isProcessFinished = false;
		}
	}

	Banner banner;

	/**
	 * Clears the view before recycling the shown bitmap so the view does not draw a recycled
	 * bitmap.
	 */
	public void setProcessFinished(boolean finished) {
		image.setImageBitmap(null);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
		isProcessFinished = finished;
	}

	public void runAnima() {
		MyTask mt = new MyTask();
		mt.execute();
	}

	// Alternates the left and right frames every 150 ms while anim is set
	private class MyTask extends AsyncTask {

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			boolean isLeft = (Boolean) values[0];
			if (isLeft) {
				image.setImageBitmap(left);
			} else {
				image.setImageBitmap(right);
			}
			showPromo();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Once the loop ends, both frames are recycled but the fields are not cleared;
			// processing() checks isRecycled and reloads them when the animation is chosen again.
			image.setImageBitmap(null);
			if (left != null) {
				left.recycle();
				Log.d(LOG_TAG, "left recycle");
			}
			if (right != null) {
				right.recycle();
				Log.d(LOG_TAG, "right recycle");
			}
			System.gc();
			// Reporting ANIMA_GIF is what starts a pending GIF encode, or shows the stored
			// anaglyph or stereo result.
			status.onStopTask(ANIMA_GIF);
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			boolean isL = false;
			// Example: starting with isL false, the first tick after 150 ms publishes true (left
			// frame), the next publishes false (right frame), and so on. An interrupt skips the
			// toggle and publishes the same frame again.
			while (anim) {
				try {
					Thread.sleep(150);
					if (!isL) {
						isL = true;
					} else {
						isL = false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				publishProgress(isL);
			}
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.clearDisappearingChildren();
			adView.destroyDrawingCache();
			adView.destroy();
		}
		super.onDestroy();
		if (isFirstStart) {
			SettingsHelper.setBoolean(this, "tutorial", true);
		}
		// Clearing anim lets a running MyTask leave its loop; its end callback still runs
		// afterwards.
		destroy = true;
		anim = false;
		if (left != null) {
			left.recycle();
			left = null;
		}
		if (right != null) {
			right.recycle();
			right = null;
		}
		System.gc();
	}

	public void shareGIF() {
		// Sent with startActivityForResult, request code 1; this class does not handle the result.
		Intent sharingGif = new Intent(Intent.ACTION_SEND);
		sharingGif.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sharingGif.setType("image/gif");
		sharingGif.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path + GlobalSettings.getGifName()));
		startActivityForResult(sharingGif, 1);
	}

	/**
	 * Native entry points from the library loaded in the static block; each takes the two aligned
	 * input paths and an output path and returns a boolean.
	 */
	public static native boolean processAnaglyph(String leftFileName, String rightFileName, String anaglyphFileName);

	public static native boolean processStereo(String leftFileName, String rightFileName, String stereoFileName);

	/**
	 * Prepares the screen for the selected filter. Anaglyph and stereo hide the ad and the
	 * remove-ads button and show a modal progress dialog, which onProcessed dismisses. The
	 * animation filter reloads any missing or recycled frames and restarts the loop.
	 */
	public void processing() {
		if (filter != GIF_FILTER) {
			hideRemoveAdsButton2();
			if (adView != null)
				adView.setVisibility(View.GONE);
		}
		if (tutorial.getVisibility() == View.VISIBLE) {
			hideTutorial();
		}
		// current drives what the share button sends, so it follows the filter that was last
		// processed or shown again.
		current = filter;
		switch (filter) {
		case GIF_FILTER:
			anim = true;
			int w = image.getMeasuredWidth();
			int h = image.getMeasuredHeight();
			// The animation is restarted only when the right frame had to be reloaded. A live
			// right frame means the loop did not finish, so starting a second task is skipped.
			if (left == null || left.isRecycled()) {
				left = Utils.getThumbnailFromPath(path + GlobalSettings.ALIGN_LEFT, w, h);
			}
			if (right != null && !right.isRecycled()) {
				break;
			}
			right = Utils.getThumbnailFromPath(path + GlobalSettings.ALIGN_RIGHT, w, h);
			runAnima();
			break;
		case RED_BLUE_FILTER:
			progressBar_ = ProgressDialog.show(ResultActivity.this, "", "please wait..", true, false);
			break;
		case STEREO_FILTER:
			progressBar_ = ProgressDialog.show(ResultActivity.this, "", "please wait..", true, false);
			break;
		default:
		}
	}

	/**
	 * Slides the remove-ads button in from the left edge by its own width over 500 ms; it does
	 * nothing if the button is already visible.
	 */
	private void showRemoveAdsButton2() {
		final View view = findViewById(R.id.imgRemoveAds);
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			TranslateAnimation ta = new TranslateAnimation(-view.getWidth(), 0.f, 0.f, 0.f);
			ta.setDuration(500l);
			ta.setFillAfter(false);
			ta.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			view.startAnimation(ta);
		}
	}

	/**
	 * Slides the button out to the left and makes it invisible only when the animation ends, so it
	 * stays tappable until then.
	 */
	private void hideRemoveAdsButton2() {
		final View view = findViewById(R.id.imgRemoveAds);
		if (view.getVisibility() == View.VISIBLE) {
			TranslateAnimation ta = new TranslateAnimation(0.f, -view.getWidth(), 0.f, 0.f);
			ta.setDuration(500l);
			ta.setFillAfter(false);
			ta.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.INVISIBLE);

				}
			});
			view.startAnimation(ta);
		}
	}

	/**
	 * Covers the photo with the tip image for the current filter, hiding the ad and the remove-ads
	 * button while the tip is shown. The Russian image is chosen when the default locale's
	 * language name, in its own language, is Russian; for an unknown filter the id stays 0.
	 */
	public void showTutorial() {
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		Locale local = Locale.getDefault();
		String lang = local.getDisplayLanguage();
		boolean isRus = lang.equals("русский");
		hideRemoveAdsButton2();
		int id = 0;
		switch (filter) {
		case GIF_FILTER:
			id = isRus ? R.drawable.tip_animation_ru : R.drawable.tip_animation;
			break;
		case RED_BLUE_FILTER:
			id = isRus ? R.drawable.tip_anaglyph_ru : R.drawable.tip_anaglyph;
			break;
		case STEREO_FILTER:
			id = isRus ? R.drawable.tip_stereo_ru : R.drawable.tip_stereo;
			break;
		}
		tutorial.setImageResource(id);
		tutorial.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when the tip is tapped or when processing starts. The ad comes back only if one was
	 * received and ads were not bought, and the remove-ads button follows it.
	 */
	public void hideTutorial() {
		tutorial.setVisibility(View.GONE);
		if (isReceivedAd && !isItemPurchased(this, REMOVE_ADS_PUCHASE_ID)) {
			if (adView != null)
				adView.setVisibility(View.VISIBLE);
			if (adView != null && adView.getVisibility() == View.VISIBLE) {
				showRemoveAdsButton2();
			}
		}
	};

	private void hideAds() {
		if (isItemPurchased(this, REMOVE_ADS_PUCHASE_ID)) {
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onItemPurchased(String itemId, boolean isOK) {
		Utils.reportFlurryEvent("EditPhoto", "Item purchased " + itemId + "is purchased " + String.valueOf(isOK));
		if (REMOVE_ADS_PUCHASE_ID.equals(itemId) && isOK) {
			purchased = true;
			hideAds();
			hideRemoveAdsButton2();
		}
	}

	/**
	 * Get message for notification after purchase item
	 * 
	 * @param itemId
	 *            - purchase item id
	 * @param isOK
	 *            - it is purchased or not
	 * @return message for notification after purchase of given item
	 */
	@Override
	protected String getItemPurchasedNotification(String itemId, boolean isOK) {
		if (REMOVE_ADS_PUCHASE_ID.equals(itemId)) {
			return isOK ? getString(R.string.remove_ads_purchased_ok) : getString(R.string.remove_ads_purchased_error);
		}
		return "";
	}

	/**
	 * Message shown when billing is unavailable
	 */
	@Override
	protected String getBillingUnavailableNotification() {
		return getString(R.string.billing_unvailable);
	}

	/**
	 * Get BString to verify purchase of items
	 * 
	 * 
	 * @return our application's BString
	 */
	@Override
	protected String getBString() {
		return "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	}

	public void setImage(String path, boolean rotate) {
		int w = image.getWidth();
		int h = image.getHeight();
		// When the selected filter already has a stored result, that path replaces the argument,
		// so callers pass null to redisplay it. Otherwise the argument is a new result: it is
		// announced with a toast and stored for that filter.
		boolean isLoadAnaglyph = filter == RED_BLUE_FILTER && savedAnaglyph != null;
		boolean isLoadStereo = (filter == STEREO_FILTER) && savedStereo != null;
		if (isLoadAnaglyph) {
			path = savedAnaglyph;
		}
		if (isLoadStereo) {
			path = savedStereo;
		}
		if (!isLoadAnaglyph && !isLoadStereo) {
			Toast.makeText(this, "Saved to: " + path, Toast.LENGTH_LONG).show();
			if (filter == RED_BLUE_FILTER) {
				savedAnaglyph = path;
			}
			if (filter == STEREO_FILTER) {
				savedStereo = path;
			}
		}
		// The bitmap is decoded to fit the view's current size. With rotation, a 90-degree copy is
		// shown, and the unrotated bitmap is recycled when createBitmap returned a new object.
		bitmap = Utils.getThumbnailFromPath(path, w, h);
		if (rotate) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			image.setImageBitmap(rotated);
			if (bitmap != rotated) {
				bitmap.recycle();
				System.gc();
			}
		} else {
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	protected int getRootLayout() {
		return R.layout.result_activity;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.result_activity;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.result_activity;
	}

	/**
	 * Queues the file in the upload list and starts the upload service, passing this app's package
	 * name.
	 */
	private void uploadPic(String path) {
		ListHelper.addFile(this, path);

		Intent startUploadService = new Intent(this, UploadService.class);
		startUploadService.putExtra("package", getPackageName());
		startService(startUploadService);
	}

	@Override
	public void onProcessed(String path, int filter) {
		uploadPic(path);
		if (adView != null && isReceivedAd && !isItemPurchased(this, REMOVE_ADS_PUCHASE_ID)) {
			adView.setVisibility(View.VISIBLE);
		}
		Log.d(LOG_TAG, "processed " + filter);
		Log.d(LOG_TAG, "pre show tutorial " + "isFirstRedBlue " + isFirstRedBlue + " isFirstAnima " + " isFirstStereo" + isFirstStereo);
		setImage(path, filter == STEREO_FILTER);
		if (progressBar_ != null) {
			progressBar_.dismiss();
		}
		if ((isFirstRedBlue && filter == RED_BLUE_FILTER) || (isFirstStereo && filter == STEREO_FILTER) || (isFirstAnima && filter == GIF_FILTER)) {
			Log.d(LOG_TAG, "show tutorial " + "isFirstRedBlue " + isFirstRedBlue + " isFirstAnima " + " isFirstStereo" + isFirstStereo);
			if (isFirstRedBlue) {
				SettingsHelper.setBoolean(this, TUTORIAL_RED_BLUE, true);
			}
			if (isFirstStereo) {
				SettingsHelper.setBoolean(this, TUTORIAL_STEREO, true);
			}
			showTutorial();
		} else if (isReceivedAd && !isItemPurchased(this, REMOVE_ADS_PUCHASE_ID)) {
			if (adView != null && adView.getVisibility() == View.VISIBLE) {
				showRemoveAdsButton2();
			}
		}
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}

	/**
	 * Builds a two-frame looping GIF from the full-size aligned photos and saves it under the
	 * external directory. When it finishes, it uploads the file and reports SHARE_GIF so the
	 * activity can send it.
	 */
	private class GIFencoding extends AsyncTask {
		private String name;

		public GIFencoding() {
			// The file name is fixed when the task is created, so the encode and the later upload
			// both use the same name.
			name = GlobalSettings.setGifName();
		}

		@Override
		protected void onPostExecute(Object result) {
			System.gc();
			if (progressBar_ != null) {
				progressBar_.dismiss();
				progressBar_ = null;
			}
			uploadPic(path + name);
			status.onStopTask(SHARE_GIF);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@SuppressLint("NewApi")
		@Override
		protected Object doInBackground(Object... params) {
			Utils2.memoryLog(LOG_TAG);
			Log.d(LOG_TAG, "start processing");
			Log.d(LOG_TAG, "Start sharing gif");
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			AnimatedGifEncoder encoder = new AnimatedGifEncoder();
			encoder.start(bos);
			// A 150 ms frame delay matches the preview loop. A repeat count of 0 makes the GIF
			// loop forever in this encoder.
			encoder.setDelay(150);
			encoder.setQuality(10);
			encoder.setRepeat(0);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inDither = true;
			options.inScaled = false;
			// Each frame is decoded at full size in ARGB_8888 without density scaling and is
			// recycled right after being added, so only one full-size frame is in memory at a
			// time.
			Bitmap leftBitmap = BitmapFactory.decodeFile(path + GlobalSettings.ALIGN_LEFT, options);
			encoder.addFrame(leftBitmap);
			leftBitmap.recycle();
			leftBitmap = null;
			System.gc();
			Bitmap rightBitmap = BitmapFactory.decodeFile(path + GlobalSettings.ALIGN_RIGHT, options);
			encoder.addFrame(rightBitmap);
			rightBitmap.recycle();
			rightBitmap = null;
			System.gc();

			encoder.finish();
			// The whole GIF is built in memory and written in one step. A write failure is only
			// printed, and the task still reports completion.
			byte[] data = bos.toByteArray();
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path + name);
				fos.write(data);
				fos.flush();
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
			return params;
		}

	}

	@Override
	protected View getRemoveAdsButton() {
		return null;
	}

	@Override
	protected String getRemoveAdsPurchaseId() {
		return null;
	}

	/**
	 * Runs on every animation frame, but isFirstTime is cleared after the first call, so the promo
	 * can open only on the first frame of this activity. It opens when the display count is
	 * exactly 2 and the promo was never clicked.
	 */
	private void showPromo() {
		boolean wasPromoClicked = SettingsHelper.getBoolean(this, PromoActivity.getClickedPropertyName(), false);
		int showCount = MarketingHelper.getPromoDisplaysNumber(this, isFirstTime);
		if (isFirstTime && showCount == 2 && !wasPromoClicked) {
			Intent intent = new Intent(this, PromoActivity.class);
			startActivity(intent);
		}
		isFirstTime = false;
	}

	@Override
	public void onStopTask(int id) {
		// The end of the animation either starts the GIF encode requested by the share button, or
		// shows the stored result for a filter selected while the loop was running.
		if (id == ANIMA_GIF) {
			if (gifSharingTask != null)
				gifSharingTask.execute();
			else {
				if (filter == STEREO_FILTER && savedStereo != null) {
					setImage(null, true);
				}
				if (filter == RED_BLUE_FILTER && savedAnaglyph != null) {
					setImage(null, false);
				}
			}
		}
		// After sharing, the pending task is cleared, the GIF is sent, and the selection returns
		// to the animation, so processing() reloads the recycled frames and restarts the loop.
		if (id == SHARE_GIF) {
			Log.d(LOG_TAG, "on stop task");
			gifSharingTask = null;
			shareGIF();
			this.filter = GIF_FILTER;
			processing();
		}
	}
}
