/*
 * Opens ShowWallRecommendActivity through its launch call and checks its rows, banner, paging, row
 * actions and error handling. setUp starts the SDK and clears DeviceInfo.screenWidth. It then
 * builds the activity from the Intent that launch started and waits for the first rows, so each
 * test begins with page one shown. scrollToTheEnd reports a scroll to the last row and then goes
 * idle, which loads the next page. row finds the first position holding a given ad_type.
 */
package com.dranero.escore.recommendwall;

import static com.dranero.escore.scorewall.ShowWallActivityTest.assertLabelFits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The recommend wall as RecommendSDK opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShowWallRecommendActivityTest {

	private ShowWallRecommendActivity wall;

	@Before
	public void setUp() {
		// The singleton and downloadStates are static, so they are cleared to keep an earlier
		// test's wall or downloads out.
		ShowWallRecommendActivity.instance = null;
		SdkLauncher.downloadStates.clear();
		Application app = Waits.initialisedSdk(null, "app-j6", null);
		// a later process: uuid kept, init not run, so DeviceInfo holds no screen width
		DeviceInfo.screenWidth = null;
		ShowWallRecommendActivity.launch(app, 1);
		// The activity is built from the Intent that launch started, so that Intent's extras reach
		// onCreate.
		wall = Robolectric.buildActivity(ShowWallRecommendActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertTrue(Waits.until(() -> wall.adapter.getCount() > 0, 20000));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured with real fonts
	public void firstPageBannerAndNextPage() {
		assertEquals("101,102,103,104,105,106,107,108,109,110", wall.adIdList);
		assertEquals(10, wall.adapter.getCount());
		for (int i = 0; i < 10; i++) {
			// A null convertView makes getView build a fresh row for each position, so each label
			// is measured in its own row.
			WallItemView row = (WallItemView) wall.adapter.getView(i, null, wall.wallLayout.listView);
			assertLabelFits(row, row.actionButton);
		}
		assertEquals(3, wall.bannerList.size());
		// Waits until the current banner image has a bitmap, that is, until it has loaded, before
		// clicking it.
		assertTrue(Waits.until(() -> ((BitmapDrawable) ((ImageView) wall.wallLayout.banner.getCurrentView()).getDrawable()).getBitmap() != null, 10000));
		wall.wallLayout.banner.getCurrentView().performClick();
		WallInfo banner = (WallInfo) shadowOf(wall).getNextStartedActivity().getSerializableExtra("wallInfo");
		// The started Intent carries the banner at bannerPosition, the one on screen.
		assertEquals(((WallInfo) wall.bannerList.get(wall.bannerPosition)).id, banner.id);
		String shown = "uuid=" + DeviceInfo.getUuid(wall) + "&sid=";
		// ids=101, requires the shown-ads report to begin with page one's first id.
		assertTrue(Waits.until(() -> !StandIn.logLines("uuid_actionlogE.do", shown, "ac=6", "page_type=1", "ids=101,").isEmpty(), 10000));

		scrollToTheEnd();
		// canLoadMore being true again after 12 rows means the load of page two has ended.
		assertTrue(Waits.until(() -> wall.adapter.getCount() == 12 && wall.canLoadMore, 20000));
		assertEquals(101, ((WallInfo) wall.adapter.getItem(0)).id.intValue());
		assertEquals(112, ((WallInfo) wall.adapter.getItem(11)).id.intValue());
	}

	@Test
	public void aDownloadRowDownloadsAndAWebRowOpensItsPage() {
		// ad_type 0 picks a row that downloads, and ad_type 1 picks a row that opens a web page.
		int download = row(0), web = row(1);
		WallInfo info = (WallInfo) wall.adapter.getItem(download);
		((WallItemView) wall.adapter.getView(download, null, wall.wallLayout.listView)).actionButton.performClick();
		String started = "uuid=" + DeviceInfo.getUuid(wall) + "&sid=";
		// The download tap must log ac=5 with this row's id.
		assertTrue(Waits.until(() -> !StandIn.logLines("uuid_actionlogE.do", started, "ac=5&id=" + info.id + "&").isEmpty(), 10000));

		((WallItemView) wall.adapter.getView(web, null, wall.wallLayout.listView)).container.performClick();
		assertEquals(WebActivity.class.getName(), shadowOf(wall).getNextStartedActivity().getComponent().getClassName());
		// SdkConfig.currentWallInfo holds the ad whose page was opened.
		assertEquals(((WallInfo) wall.adapter.getItem(web)).id, SdkConfig.currentWallInfo.id);
	}

	@Test
	public void anErrorReplyWithACodeStartingWith1KeepsTheWallOpen() {
		StandIn.mode("page_adlistE.do", "do=error&code=1001&message=empty&times=1");
		scrollToTheEnd();
		assertTrue(Waits.until(() -> "empty".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Waits 500 ms on a condition that is never true, which gives the activity time to finish
		// if it were going to.
		Waits.until(() -> false, 500);
		assertFalse(wall.isFinishing());
		assertEquals(10, wall.adapter.getCount());
	}

	private void scrollToTheEnd() {
		ListView list = wall.wallLayout.listView;
		// ListView has no public getter for its scroll listener, so it is read from the private
		// field mOnScrollListener.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 0, 11 visible, 11 in total: the last row is on screen, and going idle then
		// asks for the next page.
		scroll.onScroll(list, 0, 11, 11);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The position of the first row of this ad_type. */
	private int row(int adType) {
		int i = 0;
		// If no row has this ad_type, i runs past the end and getItem fails.
		while (((WallInfo) wall.adapter.getItem(i)).ad_type != adType) {
			i++;
		}
		return i;
	}
}
