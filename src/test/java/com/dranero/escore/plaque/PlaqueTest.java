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

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo2;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10: the plaque popup ad as a host shows it. */
@RunWith(RobolectricTestRunner.class)
public class PlaqueTest {

	private final List<String> calls = new Vector<String>();
	private final UpdateScordNotifier notifier = new UpdateScordNotifier() {
		public void updateScoreSuccess(int action, int a, int b, String m) {
			calls.add("ok" + action);
		}

		public void updateScoreFailed(int action, int code, String m) {
			calls.add("failed" + action + "/" + code);
		}
	};
	private Activity activity;
	private View anchor;

	@Before
	public void setUp() {
		StandIn.start();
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

	private boolean reported(String action) {
		return !StandIn.logLines("uuid_actionlogE.do", "uuid=" + DeviceInfo2.getUuid(activity) + "&", action).isEmpty();
	}

	private boolean showing() {
		return PlaqueWallHelper.popupWindow != null && PlaqueWallHelper.popupWindow.isShowing();
	}

	@Test
	public void getPlaqueInitsShowsTheAdAndCloseTellsSix() {
		assertEquals("ok", StandIn.control("turn?page_type=5&id=203")); // 203 or 204 (load and preload race): both png
		PlaqueSDK.getInstance(activity, notifier).getPlaque(anchor, 3);
		assertTrue(Waits.until(this::showing, 30000));
		assertEquals(1, SdkConfig.initState);
		assertNotNull(((ImageView) PlaqueWallHelper.container.getChildAt(0)).getDrawable());
		assertTrue(Waits.until(() -> calls.contains("ok5") && reported("ac=6&"), 10000));
		PlaqueWallHelper.container.getChildAt(1).performClick();
		assertFalse(showing());
		assertTrue(calls.contains("ok6"));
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
		showPreloaded("204").performClick();
		assertEquals(View.VISIBLE, PlaqueWallHelper.toggleButton.getVisibility());
		assertEquals(4, PlaqueWallHelper.container.getChildCount());
		assertTrue(Waits.until(() -> reported("ac=4&id=204&"), 10000));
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
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PlaqueSDK.getInstance(activity, notifier).getPlaque(anchor, 3);
		assertTrue(Waits.until(() -> calls.contains("failed5/400"), 20000));
		assertFalse(showing());
	}
}
