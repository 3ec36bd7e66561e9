/*
 * Drives RecommendAdListSDK the way a host does: pages are requested through getAdInitInfo with a
 * Handler, and each test waits for the message codes posted to that Handler before it reads the
 * SDK's state. The first test loads two pages and checks the action log for page two's ids. It
 * then opens one ad's detail and destroys the SDK. The second test calls adListFromServer directly
 * with error replies scripted through StandIn.mode. Both tests read the messages list, which the
 * Handler fills on the main looper.
 */
package com.dranero.escore.recommendwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/** The recommend wall's list API as a host calls it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendAdListSDKTest {

	/**
	 * Collects every msg.what posted to handler, in order; the first test clears it before its
	 * second request so that contains(4) only sees the reply to that request.
	 */
	private final List<Integer> messages = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			messages.add(msg.what);
		}
	};

	@Test
	public void twoPagesTheDetailOfAnAdAndDestroy() {
		// Clearing the singleton makes getInstance build a new SDK bound to this host activity.
		RecommendAdListSDK.instance = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Waits.initialisedSdk(host, "app-j8", null);
		RecommendAdListSDK sdk = RecommendAdListSDK.getInstance(host);

		sdk.getAdInitInfo(10, 1, handler);
		// Message 4 marks the page as loaded; a page count of 2 fits 12 ads at 10 a page.
		assertTrue(Waits.until(() -> messages.contains(4), 20000));
		assertEquals(10, sdk.getAdList().size());
		assertEquals(10, sdk.getPageSize());
		assertEquals(2, sdk.getPageCount());
		messages.clear();
		// Page two is appended, so the list grows from 10 to 10 + 2 = 12.
		sdk.getAdInitInfo(10, 2, handler);
		assertTrue(Waits.until(() -> messages.contains(4), 20000));
		List ads = sdk.getAdList();
		assertEquals(12, ads.size());
		// The trailing &sid= keeps this from matching a line whose uuid only starts with this
		// device's uuid.
		String uuid = "uuid=" + DeviceInfo.getUuid(host) + "&sid=";
		// Page two's ids 111 and 112 must be reported with ac=6, and the trailing & stops a longer
		// id list from matching.
		assertTrue(Waits.until(() -> !StandIn.logLines("uuid_actionlogE.do", uuid, "ac=6", "ids=111,112&").isEmpty(), 10000));

		WallInfo ad = (WallInfo) ads.get(11);
		sdk.gotoDetail(ad);
		// gotoDetail starts DetailActivity from the host, with the ad in the serializable extra
		// wallInfo; ids are compared, not objects.
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ad.id, ((WallInfo) detail.getSerializableExtra("wallInfo")).id);
		sdk.onDestroy();
		// onDestroy drops the list, so getAdList returns null afterwards.
		assertNull(sdk.getAdList());
	}

	/** Read for a caller that is told of errors (type 0): an error reply gives its one message, code 5002 none. */
	@Test
	public void anErrorReplyGivesItsOwnMessageAnd5002None() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Waits.initialisedSdk(host, "app-j8", null);
		RecommendAdListSDK sdk = RecommendAdListSDK.getInstance(host);
		// The Handler is set by hand because adListFromServer is called without going through
		// getAdInitInfo.
		sdk.mHandler = handler;
		// times=1 makes only the next page_adlistE.do reply this error.
		StandIn.mode("page_adlistE.do", "do=error&code=1001&message=busy&times=1");
		assertNull(sdk.adListFromServer(host, 1, 0, 1));
		StandIn.mode("page_adlistE.do", "do=error&code=5002&message=quiet&times=1");
		assertNull(sdk.adListFromServer(host, 1, 0, 1));
		// Delivers the posted messages: only one 6 must appear, from the 1001 reply, since the
		// 5002 reply posts nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[6]", messages.toString());
	}
}
