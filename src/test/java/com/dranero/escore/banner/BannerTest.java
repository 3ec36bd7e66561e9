/*
 * Drives the banner ad the way a host shows it. Each test clears the SDK's static state, applies
 * the device setup from Waits and puts a BannerView into a fresh Activity. show() tells StandIn
 * which page_type=4 ad comes next, calls showBanner and waits for the banner to get a child, then
 * returns that child's first child as the ad image. reported() searches StandIn's action-log lines
 * for this device's uuid. The tests check the show report, the notifier's calls, and what a tap
 * does on a plain ad and on an overlay ad.
 */
package com.dranero.escore.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranero.escore.RecordingNotifier;
import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The banner ad in a host's BannerView. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	private final RecordingNotifier notifier = new RecordingNotifier();
	private final List<String> calls = notifier.calls;
	private Activity activity;
	private BannerView banner;

	@Before
	public void setUp() {
		StandIn.start();
		// These static fields outlive a single test in the same JVM, so the init state, app id and
		// both singletons are reset so that nothing from an earlier test carries into this one.
		SdkConfig.initState = 0;
		SdkConfig.appId = "";
		YjfSDK.instance = null;
		BannerSDK.instance = null;
		Waits.installedApp();
		// setup() takes the Activity through create, start and resume, so the banner is attached
		// to a resumed window before any ad is shown.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		banner = new BannerView(activity);
		activity.setContentView(banner);
	}

	/** The banner call (the SDK initialised first) with ad id next in turn; returns the ad image. */
	private ImageView show(String id) {
		assertEquals("ok", StandIn.control("turn?page_type=4&id=" + id));
		BannerSDK.getInstance(activity, notifier).showBanner(banner);
		assertTrue(Waits.until(() -> banner.getChildCount() > 0, 30000));
		// The banner's first child is a RelativeLayout whose child 0 is the ad image; these casts
		// fail if that structure changes.
		return (ImageView) ((RelativeLayout) banner.getChildAt(0)).getChildAt(0);
	}

	private boolean reported(String action) {
		// The & after the uuid keeps it from matching a longer uuid that starts with the same
		// characters.
		return !StandIn.logLines("uuid_actionlogE.do", "uuid=" + DeviceInfo.getUuid(activity) + "&", action).isEmpty();
	}

	@Test
	public void showBannerFillsTheViewReportsTheShowAndOpensTheDetail() {
		ImageView image = show("301");
		assertNotNull(image.getDrawable());
		assertTrue(Waits.until(() -> reported("ac=6&id=301&"), 10000));
		// The notifier must hold exactly one call, a success for action 4, which matches the
		// adType 4 the detail screen receives below.
		assertEquals("[success 4]", calls.toString());
		image.performClick();
		// Robolectric records the intent the click starts instead of launching it, so the test
		// reads the target class and extras from it.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(301, ((WallInfo) started.getSerializableExtra("wallInfo")).id.intValue());
		assertEquals(4, started.getIntExtra("adType", 0));
	}

	@Test
	public void overlayAdTapShowsTheButtonSecondTapHidesIt() {
		ImageView image = show("304");
		RelativeLayout layout = (RelativeLayout) banner.getChildAt(0);
		image.performClick();
		assertEquals(View.VISIBLE, BannerLoader.buttonView.getVisibility());
		// The first tap on the overlay ad leaves 3 children: the image plus two added views. The
		// second tap takes the layout back to the image alone (1 child).
		assertEquals(3, layout.getChildCount());
		assertTrue(Waits.until(() -> reported("ac=4&id=304&"), 10000));
		image.performClick();
		assertEquals(View.GONE, BannerLoader.buttonView.getVisibility());
		assertEquals(1, layout.getChildCount());
	}
}
