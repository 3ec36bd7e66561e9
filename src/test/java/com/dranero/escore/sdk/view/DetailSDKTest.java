package com.dranero.escore.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.widget.DetailInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The detail API as a host calls it. */
@RunWith(RobolectricTestRunner.class)
public class DetailSDKTest {

	@Before
	public void setUp() {
		DetailActivityTest.initSdk();
		DetailSDK.instance = null;
	}

	@Test
	public void initDetailInfoGivesTheStandInsDetail() {
		final List<Integer> messages = new ArrayList<Integer>();
		Handler host = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
		DetailSDK.getInstance(Waits.installedApp()).initDetailInfo(Waits.installedApp(), DetailActivityTest.ad(106, "日历"), host);
		assertTrue(Waits.until(() -> !messages.isEmpty(), 20000));
		assertEquals("[0]", messages.toString());
		DetailInfo info = DetailSDK.getInstance(Waits.installedApp()).getDetailInfo();
		assertEquals("日历", info.detail_first);
		assertEquals("日历是一款好用的小应用，安装并打开即得80积分。", info.detail_seventh);
		assertEquals(2, info.detail_picturesUrl.size());
	}

	@Test
	public void gotoDetailOpensTheWebScreenForAWebAd() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		WallInfo web = DetailActivityTest.ad(108, "优惠活动");
		web.ad_type = 1;
		web.ad_url = "http://sdk.example/pages/108.html";
		DetailSDK.getInstance(host).gotoDetail(host, DetailActivity.class, web);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
		assertSame(web, SdkConfig.currentWallInfo);
	}
}
