/*
 * Pages the score-wall list through ScoreAdListSDK as a host that draws the ads itself, then opens
 * one ad's detail. page clears the messages, asks for a page through a Handler and requires the
 * single message 4 before it reads getAdList, so every page call checks exactly one reply. The
 * test checks titles and page counts, then the action log for page two's ids. Last, it checks the
 * ad_detailsE.do request that appears once DetailActivity has been built.
 */
package com.dranero.escore.scorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The score-wall list API, called by a host activity that shows the ads itself. */
@RunWith(RobolectricTestRunner.class)
public class ScoreAdListSDKTest {

	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	private List page(ScoreAdListSDK sdk, int pageNo) {
		messages.clear();
		sdk.getAdInitInfo(10, pageNo, handler);
		// Waits for any message, then requires that it be 4 alone, so an error code in place of 4
		// fails here rather than at a size check.
		assertTrue(Waits.until(() -> !messages.isEmpty(), 20000));
		assertEquals("[4]", messages.toString());
		return sdk.getAdList();
	}

	@Test
	public void pagesThenDetailOfTheAdGiven() {
		// Clears the score wall's statics and starts the SDK, so no list from an earlier test is
		// reused.
		ShowWallActivityTest.initialised("app-j5");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ScoreAdListSDK sdk = ScoreAdListSDK.getInstance(host);

		List ads = page(sdk, 1);
		assertEquals(10, ads.size());
		assertEquals("记账本", ((WallInfo) ads.get(0)).title);
		assertEquals(10, sdk.getPageSize());
		assertEquals(2, sdk.getPageCount());
		ads = page(sdk, 2);
		// Page two is appended: 10 + 2 = 12 ads, with the last of them at index 11.
		assertEquals(12, ads.size());
		assertEquals("相册", ((WallInfo) ads.get(11)).title);
		String uuid = DeviceInfo.getUuid(host);
		// Page two's ids 111 and 112 must be reported with ac=6 for this device's uuid.
		assertTrue(Waits.until(() -> !StandIn.logLines("uuid_actionlogE.do", "uuid=" + uuid, "ac=6", "ids=111,112").isEmpty(), 20000));

		WallInfo ad = (WallInfo) ads.get(4);
		sdk.gotoDetail(ad);
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The Intent only starts DetailActivity; ad_detailsE.do for this ad is awaited after the
		// activity has been built and set up.
		Robolectric.buildActivity(DetailActivity.class, detail).setup();
		assertTrue(Waits.until(() -> !StandIn.logLines("ad_detailsE.do", "uuid=" + uuid, "adId=" + ad.id).isEmpty(), 20000));
		sdk.onDestroy();
	}
}
