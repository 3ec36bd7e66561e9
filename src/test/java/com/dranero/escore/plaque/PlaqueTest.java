/*
 * Tests the plaque popup through PlaqueSDK, reading its state from PlaqueWallHelper's static
 * fields. setUp waits for loading to return to 0, then clears the singletons, popup, image stream,
 * ad and loadState, and builds an Activity whose decor view anchors the popup. reported() filters
 * StandIn's action-log lines by this device's uuid and an action, and showing() checks whether the
 * popup is up. showPreloaded initialises the SDK, sets the next page_type=5 ad, preloads it and
 * then shows it. Other tests cover init timing, taps, having no network, and the file handles used
 * by cached images.
 */
package com.dranero.escore.plaque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.dranero.escore.RecordingNotifier;
import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.ImageCache;
import com.dranero.escore.sdk.view.WebActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plaque popup ad as a host shows it. */
@RunWith(RobolectricTestRunner.class)
public class PlaqueTest {

	private final RecordingNotifier notifier = new RecordingNotifier();
	private final List<String> calls = notifier.calls;
	private Activity activity;
	private View anchor;

	@Before
	public void setUp() {
		StandIn.start();
		// This wait comes before the resets below, so a still-running preload cannot finish after
		// them and fill the cleared fields.
		Waits.until(() -> PlaqueWallHelper.loading == 0, 20000); // a preload left by the test before
		SdkConfig.initState = 0;
		SdkConfig.appId = "";
		YjfSDK.instance = null;
		PlaqueSDK.instance = null;
		PlaqueWallHelper.popupWindow = null;
		PlaqueWallHelper.adImageStream = null;
		PlaqueWallHelper.adInfo = null;
		PlaqueWallHelper.loadState = 0;
		Waits.installedApp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		anchor = activity.getWindow().getDecorView();
	}

	private List<String> reported(String action) {
		return StandIn.logLines("uuid_actionlogE.do", "uuid=" + DeviceInfo.getUuid(activity) + "&", action);
	}

	private boolean showing() {
		return PlaqueWallHelper.popupWindow != null && PlaqueWallHelper.popupWindow.isShowing();
	}

	/**
	 * The first getPlaque inits the SDK and loads its ad while the next is preloaded (the preload's list comes
	 * first); popups in turn then show the preloaded ads. Each shows the picture of the ad it reports.
	 */
	@Test
	public void getPlaqueInitsAndEachPopupShowsItsOwnAdsImage() {
		// These are the picture files StandIn serves for each ad id that a popup may report.
		Map<String, String> images = Map.of("201", "plaque.png", "203", "plaque3.png", "204", "plaque4.png");
		assertEquals("ok", StandIn.control("turn?page_type=5&id=203"));
		// Only the first ad-list request is held, for 1500 ms.
		StandIn.mode("page_adlistE.do", "do=delay&ms=1500&times=1");
		Set<Integer> shownColours = new HashSet<Integer>();
		for (int shown = 1; shown <= 3; shown++) {
			PlaqueSDK.getInstance(activity, notifier).getPlaque(anchor, 3);
			// Waiting for loadState 0 as well as showing means the popup's own load has finished,
			// not just that the window is open.
			assertTrue(Waits.until(() -> showing() && PlaqueWallHelper.loadState == 0, 30000));
			assertEquals(1, SdkConfig.initState);
			final int reports = shown;
			assertTrue(Waits.until(() -> reported("ac=6&").size() == reports, 10000));
			// The ad id is cut from the n-th show report, so "...&id=203&..." gives 203. The
			// picture is then checked against the ad actually reported rather than an assumed
			// order.
			String id = reported("ac=6&").get(shown - 1).replaceFirst(".*&id=(\\d+)&.*", "$1");
			assertEquals("popup " + shown + " of ad " + id, StandIn.imageColour(images.get(id)), StandIn.shownColour((ImageView) PlaqueWallHelper.container.getChildAt(0)));
			shownColours.add(StandIn.imageColour(images.get(id)));
			// Child 1 of the container closes the popup, and loading must return to 0 before the
			// next round calls getPlaque again.
			PlaqueWallHelper.container.getChildAt(1).performClick();
			assertFalse(showing());
			assertTrue(Waits.until(() -> PlaqueWallHelper.loading == 0, 20000));
		}
		// Three different colours show that each of the three popups showed a different ad's
		// picture.
		assertEquals(3, shownColours.size());
		// Both success 5 and success 6 must appear, among any other calls.
		assertTrue(calls.containsAll(Arrays.asList("success 5", "success 6")));
	}

	/** A getPlaque while the host's init is still registering returns at once; the popup follows the init. */
	@Test
	public void getPlaqueDuringInitDoesNotHoldTheCaller() {
		StandIn.mode("uuid_registerE.do", "do=delay&ms=3000&times=1");
		YjfSDK.getInstance(activity, null).initInstance("id", "id-key", "dev", "ch");
		assertTrue(Waits.until(() -> "id".equals(SdkConfig.appId), 10000));
		long start = System.currentTimeMillis();
		PlaqueSDK.getInstance(activity, notifier).getPlaque(anchor, 3);
		// getPlaque must return within 1 s even though registration is held for 3 s.
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(Waits.until(() -> showing() && calls.contains("success 5"), 30000));
	}

	/** Initialises, preloads ad id, then getPlaque: the popup shows that ad, not a fresh fetch (the next turn). */
	private View showPreloaded(String id) {
		Waits.initialisedSdk(activity, "id", null);
		assertEquals("ok", StandIn.control("turn?page_type=5&id=" + id));
		PlaqueSDK sdk = PlaqueSDK.getInstance(activity, notifier);
		sdk.preloadingPlaque(3);
		assertTrue(Waits.until(() -> PlaqueWallHelper.loading == 0, 20000));
		sdk.getPlaque(anchor, 3);
		assertTrue(Waits.until(this::showing, 20000));
		return PlaqueWallHelper.container.getChildAt(0);
	}

	@Test
	public void preloadedOverlayAdTapShowsButtonAndReportsClick() {
		View ad = showPreloaded("204");
		assertEquals(StandIn.imageColour("plaque4.png"), StandIn.shownColour((ImageView) ad));
		ad.performClick();
		assertEquals(View.VISIBLE, PlaqueWallHelper.toggleButton.getVisibility());
		// After the tap the container holds 4 children, the now-visible toggle button among them.
		assertEquals(4, PlaqueWallHelper.container.getChildCount());
		assertTrue(Waits.until(() -> !reported("ac=4&id=204&").isEmpty(), 10000));
	}

	@Test
	public void webAdTapOpensWebActivityWithTheAd() {
		showPreloaded("202").performClick(); // the GIF ad
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(202, SdkConfig.currentWallInfo.id.intValue());
	}

	@Test
	public void noNetworkTellsTheFailure() {
		Waits.initialisedSdk(activity, "id", null);
		// The active network is removed only after init, so getPlaque itself must report failure 5
		// with code 400 and show no popup.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PlaqueSDK.getInstance(activity, notifier).getPlaque(anchor, 3);
		assertTrue(Waits.until(() -> calls.contains("failed 5 400"), 20000));
		assertFalse(showing());
	}

	/** A picture cached on disk is read again, by the popup's loader and the walls' icon loader, without a file left open. */
	@Test
	public void cachedPictureIsReadWithoutKeepingItsFileOpen() throws Exception {
		String url = "http://sdk.example/img/plaque3.png";
		ImageCache.fetchImageStream(activity, url); // downloaded and cached
		// This counts the process's open file descriptors once the picture is cached. The 20
		// rounds of reads and displays must leave fewer than 10 more open.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 20; i++) {
			assertNotNull(ImageCache.fetchImageStream(activity, url));
			UrlImageLoader.INSTANCE.clear();
			UrlImageLoader.INSTANCE.display(activity, url, new ImageView(activity), 100, 100);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}
}
