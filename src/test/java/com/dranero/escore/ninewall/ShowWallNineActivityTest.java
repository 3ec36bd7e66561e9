/*
 * Tests the nine-grid wall as a host opens it. setUp initialises the SDK through Waits. open()
 * calls ShowWallNineActivity.start, takes the intent it recorded and builds the activity from it.
 * openFirstPage then waits for grid cells, the right ad image, and the banner flipper moving off
 * child 0. cell() reads a grid row's WallViewHolder through the static instance. opened() taps a
 * view and returns the ad it opened. Tests cover the first page, paging, cell taps, banner
 * rotation and an error code.
 */
package com.dranero.escore.ninewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The nine-grid wall as a host opens it, against the stand-in's page_type=2 pages. */
@RunWith(RobolectricTestRunner.class)
public class ShowWallNineActivityTest {

	private Application app;
	private ActivityController<ShowWallNineActivity> screen;

	@Before
	public void setUp() {
		// cell() reads the static instance, so it is cleared here so that cell() reaches the
		// activity created in this test.
		ShowWallNineActivity.instance = null;
		app = Waits.initialisedSdk(null, "app-j9", null);
	}

	@After
	public void tearDown() {
		if (screen != null) {
			// The screen built in a test is destroyed at the end of that test, so its activity
			// does not outlive it.
			screen.destroy();
		}
	}

	private ShowWallNineActivity open() {
		ShowWallNineActivity.start(app, 2);
		Intent intent = shadowOf(app).getNextStartedActivity();
		screen = Robolectric.buildActivity(ShowWallNineActivity.class, intent).setup();
		return screen.get();
	}

	private ShowWallNineActivity openFirstPage() {
		ShowWallNineActivity wall = open();
		// cells laid out and the banner images given their ads (message 8)
		assertTrue(Waits.until(() -> wall.rootLayout.gridView.getChildCount() > 0
				&& wall.adImageRight != null && wall.rootLayout.bannerView.getDisplayedChild() != 0, 20000));
		return wall;
	}

	private WallInfo opened(View view, Class<?> target) {
		view.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(target.getName(), intent.getComponent().getClassName());
		// WebActivity's ad is read from SdkConfig.currentWallInfo, while DetailActivity's comes
		// from the intent's wallInfo extra.
		return target == WebActivity.class ? SdkConfig.currentWallInfo : (WallInfo) intent.getSerializableExtra("wallInfo");
	}

	private static WallViewHolder cell(int index) {
		return (WallViewHolder) ShowWallNineActivity.instance.rootLayout.gridView.getChildAt(index).getTag();
	}

	@Test
	public void opensWithFirstPageCellsAndBannerAndReportsTheShownAds() {
		ShowWallNineActivity wall = openFirstPage();
		// The first page holds 10 ads laid out in 3 columns.
		assertEquals(10, wall.adapter.getCount());
		assertEquals(3, wall.rootLayout.gridView.getNumColumns());
		assertEquals("记账本", cell(0).titleView.getText().toString());
		assertTrue(Waits.until(() -> cell(0).iconView.getDrawable() != null, 20000));
		assertEquals(3, wall.bannerAds.size());
		assertTrue(Waits.until(() -> wall.adImageRight.getDrawable() != null, 20000));
		// The show report is one line with id=0 and page_type=2 that lists all ten ids, 101 to
		// 110.
		assertTrue(Waits.until(() -> !StandIn.logLines("uuid_actionlogE.do", "uuid=" + DeviceInfo.getUuid(app) + "&",
				"ac=6&id=0&page_type=2&", "ids=101,102,103,104,105,106,107,108,109,110").isEmpty(), 10000));
	}

	@Test
	public void reachingTheEndOfTheGridLoadsPage2() {
		ShowWallNineActivity wall = openFirstPage();
		// Selecting position 9, the last of the 10 cells, reaches the end of the grid; page 2 adds
		// 2 ads, for 12 in all.
		wall.rootLayout.gridView.setSelection(9);
		assertTrue(Waits.until(() -> wall.adapter.getCount() == 12, 20000));
		assertEquals("相册", ((WallInfo) wall.adapter.getItem(11)).title);
	}

	@Test
	public void cellsOpenDetailOrWebWithTheirAd() {
		openFirstPage();
		WallInfo download = opened(cell(0).rootView, DetailActivity.class);
		assertEquals(101, download.id.intValue());
		// Cell 0 (ad 101) opens DetailActivity, and cell 2 (ad 103) opens WebActivity.
		assertEquals(103, opened(cell(2).rootView, WebActivity.class).id.intValue());
	}

	/**
	 * Every 5 s the banner reveals the image of the banner ad after the one shown (101, 104, 110 in turn), the one
	 * going out keeps its ad's, and a tap opens the ad shown.
	 */
	@Test
	public void bannerShowsEachAdInTurnAndATapOpensIt() {
		ShowWallNineActivity wall = openFirstPage();
		int[] ids = { 101, 104, 110 };
		Class<?>[] screens = { DetailActivity.class, DetailActivity.class, WebActivity.class };
		List<Integer> colours = new ArrayList<Integer>();
		for (String image : new String[] { "banner.png", "banner2.png", "banner3.png" }) {
			colours.add(StandIn.imageColour(image));
		}
		ImageView first = (ImageView) wall.rootLayout.bannerView.getCurrentView();
		// The first image may still be loading, so its colour is awaited first; shown is its index
		// in colours.
		assertTrue(Waits.until(() -> colours.contains(StandIn.shownColour(first)), 3000));
		int shown = colours.indexOf(StandIn.shownColour(first));
		for (int round = 1; round <= 3; round++) {
			ImageView out = (ImageView) wall.rootLayout.bannerView.getCurrentView();
			assertTrue(Waits.until(() -> wall.rootLayout.bannerView.getCurrentView() != out, 10000));
			ImageView in = (ImageView) wall.rootLayout.bannerView.getCurrentView();
			// The index wraps: from 2 the next is 0, so three rounds pass once through all three
			// ads whichever one showed first.
			int next = (shown + 1) % 3;
			assertTrue("round " + round, Waits.until(() -> StandIn.shownColour(in) == colours.get(next), 3000)); // before the next
			// The outgoing view must still show its own ad's picture, not the incoming one's.
			assertEquals(colours.get(shown).intValue(), StandIn.shownColour(out));
			assertEquals(ids[next], opened(in, screens[next]).id.intValue());
			shown = next;
		}
	}

	@Test
	public void errorCodeStartingWith1KeepsTheWallOpen() {
		// The first ad-list request returns error 1001, whose message must appear as a toast.
		StandIn.mode("page_adlistE.do", "do=error&code=1001&message=noads-j9&times=1");
		ShowWallNineActivity wall = open();
		assertTrue(Waits.until(() -> "noads-j9".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// until returns false if isFinishing never turned true within 1 s, which is what keeps the
		// wall open means here.
		assertFalse(Waits.until(wall::isFinishing, 1000));
	}
}
