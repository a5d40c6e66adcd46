/*
 * Drives ResultActivity under Robolectric from two aligned photos written before each test, and
 * checks what the screen shows, saves, shares, starts and uploads. Each screen is opened through
 * open(), which records its controller so closeAll can end every screen after the test. make and
 * shared click a button and wait for the resulting toast or started intent. upload and
 * uploadToServer run the upload service with the intent the screen started, either with no server
 * or with GalleryServer on port 8093. Toast counts and saved preferences build up within a test,
 * so the order of steps matters.
 */
package com.daldenia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldenia.R;
import com.daldenia.core.GlobalSettings;
import com.daldenia.core.SettingsHelper;
import com.example.gallery.server.GalleryServer;
import com.sun.net.httpserver.HttpServer;
import com.wisesharksoftware.gallery.uploader.ListHelper;
import com.wisesharksoftware.gallery.uploader.UploadService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The result screen, from the two aligned photos the align screen left. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

	/**
	 * Folder that the aligned photos and every result are named under by plain concatenation; the
	 * assertions compare whole path strings built the same way.
	 */
	private String dir;
	/**
	 * Every controller made by open(), in order of opening; closeAll ends them and empties the
	 * list.
	 */
	private List<ActivityController<ResultActivity>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		dir = Device.appDir();
		// The left photo is red and the right one green at the sampled points, so a sampled colour
		// tells what is shown: red is the left photo, green the right one, yellow the anaglyph
		// mix.
		Device.savePng(Device.picture(Color.RED, Color.BLUE), dir + GlobalSettings.ALIGN_LEFT);
		Device.savePng(Device.picture(Color.GREEN, Color.BLUE), dir + GlobalSettings.ALIGN_RIGHT);
	}

	/** Ends each screen, and so its animation, which holds the background tasks while it runs. */
	@After
	public void closeAll() {
		for (ActivityController<ResultActivity> controller : opened) {
			// Steps back through the lifecycle in order, so destroy comes last.
			controller.pause().stop().destroy();
		}
		opened.clear();
		// Removes any security manager set during the test, as for the exit check, so it does not
		// carry into the next test.
		System.setSecurityManager(null);
	}

	private ResultActivity open() {
		// setup() runs the screen to resumed, but the window gets focus only when it is reported
		// separately.
		opened.add(Robolectric.buildActivity(ResultActivity.class).setup().windowFocusChanged(true));
		return opened.get(opened.size() - 1).get();
	}

	private static Bitmap shown(Activity activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.imgEditPhoto);
		// Gives null while nothing is drawn; a drawable that is not a BitmapDrawable would throw
		// here.
		return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static boolean shows(Activity activity, int color) {
		Bitmap bitmap = shown(activity);
		// Samples 10 pixels in from the left edge at half height. A recycled bitmap counts as not
		// showing, because getPixel on it would throw.
		return bitmap != null && !bitmap.isRecycled() && Device.near(color, bitmap.getPixel(10, bitmap.getHeight() / 2));
	}

	/** Chooses a filter and waits until its result is told. */
	private static String make(Activity activity, int button, int toasts) throws Exception {
		activity.findViewById(button).performClick();
		// toasts is the running total for the whole test, not for this call: after the anaglyph's
		// toast, the stereo filter waits for 2.
		Device.waitFor(() -> ShadowToast.shownToastCount() == toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	private static Intent started(Activity activity, Class<?> screen) {
		// Consumes the next started intent, so successive calls check started screens in the order
		// they were started; an empty queue gives null and fails at getComponent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static Intent shared(Activity activity, String type) throws Exception {
		activity.findViewById(R.id.imgBtnSharing).performClick();
		// peek leaves the intent queued so that the next line can take and check it.
		Device.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(type, send.getType());
		return send;
	}

	private static void assertExits(View button) {
		// Passes only when the click throws SecurityException, which stands for the process ending
		// once Device.trapExit has run; a click that returns normally fails.
		try {
			button.performClick();
			fail("the process did not end");
		} catch (SecurityException exit) {
		}
	}

	@Test
	public void opensAnimatingTheAlignedPhotosWithTheTipTheFirstTime() throws Exception {
		ResultActivity activity = open();

		Device.waitFor(() -> shows(activity, Color.RED));
		// Both colours in turn prove that the animation swaps between the left and right photos.
		Device.waitFor(() -> shows(activity, Color.GREEN));
		ImageView tip = (ImageView) activity.findViewById(R.id.imgTutorial);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals(R.drawable.tip_animation, shadowOf(tip.getDrawable()).getCreatedFromResId());
		// A second opening in the same test hides the tip, so the first-time flag outlives the
		// first screen.
		assertEquals(View.GONE, open().findViewById(R.id.imgTutorial).getVisibility());
	}

	@Test
	public void anaglyphIsMadeShownAndToldThenShownAgainWithoutMakingIt() throws Exception {
		ResultActivity activity = open();

		// This is the first toast in the test, so make waits for a count of 1.
		String told = make(activity, R.id.imgBtnAnaglyph, 1);

		String file = dir + GlobalSettings.getRedBlueName();
		assertEquals("Saved to: " + file, told);
		// Red from the left photo, green and blue from the right one.
		assertTrue(Device.near(Color.YELLOW, Device.read(file).getPixel(100, 300)));
		assertTrue(shows(activity, Color.YELLOW));
		activity.findViewById(R.id.imgBtnAnaglyph).performClick();
		assertTrue(shows(activity, Color.YELLOW));
		// A second click shows the anaglyph again without a new toast, so it is not made a second
		// time.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(file, dir + GlobalSettings.getRedBlueName());
	}

	@Test
	public void stereoIsMadeSideBySideAndShownTurned() throws Exception {
		ResultActivity activity = open();

		make(activity, R.id.imgBtnStereo, 1);

		Bitmap stereo = Device.read(dir + GlobalSettings.getStereoName());
		// 1600 is two photos side by side; x 900 is x 100 shifted into the right half.
		assertEquals(1600, stereo.getWidth());
		assertTrue(Device.near(Color.RED, stereo.getPixel(100, 300)));
		assertTrue(Device.near(Color.GREEN, stereo.getPixel(900, 300)));
		// Taller than wide means the side-by-side picture is shown rotated.
		assertTrue(shown(activity).getHeight() > shown(activity).getWidth());
	}

	@Test
	public void shareSendsAGifOfTheAnimationOrTheSavedAnaglyph() throws Exception {
		ResultActivity activity = open();

		Uri gif = shared(activity, "image/gif").getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] data = Files.readAllBytes(new File(gif.getPath()).toPath());
		assertEquals("GIF89a", new String(data, 0, 6, "US-ASCII"));
		assertEquals(800, Device.read(gif.getPath()).getWidth());
		int frames = 0;
		// Counts GIF89a graphic control extensions (bytes 0x21 0xF9), one per frame; 2 means the
		// left and right photos.
		for (int i = 0; i + 1 < data.length; i++) {
			frames += data[i] == 0x21 && data[i + 1] == (byte) 0xF9 ? 1 : 0;
		}
		assertEquals(2, frames);

		// After a result is made, share sends that saved PNG instead of the GIF.
		make(activity, R.id.imgBtnAnaglyph, 1);
		Uri anaglyph = shared(activity, "image/png").getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(dir + GlobalSettings.getRedBlueName(), anaglyph.getPath());

		// Back from the animation to a result already made, share sends that result.
		make(activity, R.id.imgBtnStereo, 2);
		// Each pass returns to the animation and then picks a result made earlier; share must
		// still send PNG, with no waiting on a toast.
		for (int button : new int[] { R.id.imgBtnAnaglyph, R.id.imgBtnStereo }) {
			activity.findViewById(R.id.imgBtnAnima).performClick();
			activity.findViewById(button).performClick();
			shared(activity, "image/png");
		}
	}

	@Test
	public void removeAdsShowsOnceAnAdArrivedAndUnpaidKeepsTheAds() {
		ResultActivity activity = open();
		View removeAds = activity.findViewById(R.id.imgRemoveAds);

		activity.findViewById(R.id.imgTutorial).performClick();
		assertEquals(View.VISIBLE, removeAds.getVisibility());
		removeAds.performClick();

		// Under the billing stub, a purchase always reports failure, so the error text is the
		// latest toast.
		assertEquals(activity.getString(R.string.remove_ads_purchased_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(100).getVisibility());
	}

	/** Opens the screen for the second time, after a first display. */
	private ResultActivity openAgain() throws Exception {
		ResultActivity first = open();
		// The first display must start nothing; the promo waits for the second one.
		Device.waitFor(() -> shown(first) != null);
		assertNull(shadowOf(first).getNextStartedActivity());
		// Ends the first screen before the second opens, while the display count saved in
		// preferences is kept.
		closeAll();
		ResultActivity second = open();
		Device.waitFor(() -> shown(second) != null);
		return second;
	}

	@Test
	public void promoOpensAtTheSecondDisplayAndDownloadOpensItsLink() throws Exception {
		ResultActivity second = openAgain();

		// Opens the promo with the exact intent the result screen started, so it gets the same
		// extras.
		PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, started(second, PromoActivity.class))
				.setup().get();
		promo.findViewById(R.id.btnDownload).performClick();

		assertEquals(Uri.parse(promo.getString(R.string.lomo_camera_app_link)),
				shadowOf(promo).getNextStartedActivity().getData());
		// The clicked flag is saved in settings, and the next test uses it to keep the promo
		// closed.
		assertTrue(SettingsHelper.getBoolean(promo, PromoActivity.getClickedPropertyName(), false));
		assertTrue(promo.isFinishing());
	}

	@Test
	public void promoStaysClosedOnceClicked() throws Exception {
		// Set before any screen opens, so even the second display starts nothing.
		SettingsHelper.setBoolean(RuntimeEnvironment.getApplication(), PromoActivity.getClickedPropertyName(), true);

		assertNull(shadowOf(openAgain()).getNextStartedActivity());
	}

	@Test
	public void newShotAndAlignReopenTheirScreensAndEndTheProcess() {
		ResultActivity activity = open();
		// Must run before the clicks, or an exit would end the test JVM.
		Device.trapExit();

		assertExits(activity.findViewById(R.id.imgNewShot));
		started(activity, CameraPreviewActivity.class);
		assertExits(activity.findViewById(R.id.imgBtnAlign));
		// The align screen is told where it came from through the "screen" extra.
		assertEquals("result screen", started(activity, EditingActivity.class).getStringExtra("screen"));
	}

	@Test
	public void tapOnThePhotoHidesThePanelsAndASecondShowsThem() {
		ResultActivity activity = open();
		View buttons = activity.findViewById(R.id.layPanelButtons);
		View photo = activity.findViewById(R.id.imgEditPhoto);

		photo.performClick();
		// A second of main-looper time lets the hide animation finish before the margin is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A bottom margin of minus its own height pushes the button panel fully off the bottom
		// edge.
		assertEquals(-buttons.getMeasuredHeight(), ((ViewGroup.MarginLayoutParams) buttons.getLayoutParams()).bottomMargin);
		photo.performClick();
		// Checked without idling, so showing the panel again takes effect at once.
		assertEquals(0, ((ViewGroup.MarginLayoutParams) buttons.getLayoutParams()).bottomMargin);
	}

	/** Runs the upload service as the system would, with the intent the screen started it with. */
	private static void upload(Intent intent) throws Exception {
		// Start id 1 is passed in; as an IntentService, the service calls stopSelf with that id
		// once onHandleIntent returns, which is what the wait detects.
		UploadService service = Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1).get();
		Device.waitFor(() -> shadowOf(service).getStopSelfId() == 1);
	}

	/** Runs the upload with the gallery server up, storing under the folder it returns. */
	private File uploadToServer(Intent intent) throws Exception {
		File folder = new File(dir, "server");
		HttpServer server = GalleryServer.start(8093, folder);
		try {
			upload(intent);
		} finally {
			// Stopping in finally frees port 8093 even when the upload wait throws.
			server.stop(0);
		}
		return folder;
	}

	@Test
	public void anaglyphReachesTheGalleryServerAndLeavesTheQueue() throws Exception {
		ResultActivity activity = open();
		make(activity, R.id.imgBtnAnaglyph, 1);

		// The anaglyph put a file in the queue and started the uploader; this is the intent it was
		// started with.
		File folder = uploadToServer(shadowOf(activity).getNextStartedService());

		String name = new File(GlobalSettings.getRedBlueName()).getName();
		assertTrue(new File(folder, "files/" + name).isFile());
		// The server numbers packs by how many it already holds plus one, so the first pack sent
		// is 1.json.
		JSONObject image = new JSONObject(new String(Files.readAllBytes(new File(folder, "packs/1.json").toPath())))
				.getJSONArray("image_list").getJSONObject(0);
		assertTrue(image.getString("url").endsWith("/files/" + Uri.encode(name)));
		assertEquals(activity.getPackageName(), image.getString("package"));
		// A successful upload removes the sent paths from the queue.
		assertTrue(ListHelper.getFiles(activity).isEmpty());
	}

	@Test
	public void withTheServerDownTheResultStaysQueuedForTheNextStart() throws Exception {
		ResultActivity activity = open();
		make(activity, R.id.imgBtnAnaglyph, 1);
		Intent intent = shadowOf(activity).getNextStartedService();

		// With no server listening the upload fails and the file stays queued; the same intent
		// then succeeds once the server is up.
		upload(intent);
		assertEquals(1, ListHelper.getFiles(activity).size());
		File folder = uploadToServer(intent);

		assertTrue(ListHelper.getFiles(activity).isEmpty());
		assertEquals(1, new File(folder, "files").list().length);
	}
}
