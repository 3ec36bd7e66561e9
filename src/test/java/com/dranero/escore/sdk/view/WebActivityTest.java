package com.dranero.escore.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.widget.WallInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web ad screen shows SdkConfig.currentWallInfo.ad_url, and closes for an ad without one. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Before
	public void setUp() {
		DetailActivityTest.initSdk();
	}

	private static WebActivity open(String url) {
		WallInfo ad = new WallInfo();
		ad.id = 9001;
		ad.ad_type = 1;
		ad.ad_url = url;
		SdkConfig.currentWallInfo = ad;
		return Robolectric.buildActivity(WebActivity.class).setup().get();
	}

	@Test
	public void loadsTheAdUrl() {
		WebActivity web = open("http://sdk.adservice.example/pages/9001.html");
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://sdk.adservice.example/pages/9001.html", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void closesForAnAdWithoutUrl() {
		assertTrue(open(" ").isFinishing());
	}
}
