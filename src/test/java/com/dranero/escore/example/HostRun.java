/*
 * Runs HostActivity under Robolectric against StandIn and prints what the SDK did. It waits for
 * init to end, then for the banner and plaque actions and the list, download, detail and recommend
 * results. Next it drains every intent the host started. Last, it opens the nine-grid wall from
 * its recorded intent and prints its cells. Only init success, the download states, the list size
 * and the opened screens are asserted; the other waits exist for the output.
 */
package com.dranero.escore.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.ninewall.NineWallLayout;
import com.dranero.escore.ninewall.ShowWallNineActivity;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the example host app (README: the start command) and prints what the SDK did. */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

	@Test
	public void runHost() {
		StandIn.start();
		Waits.installedApp();
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		// The result of until is ignored here; the assert on initState below reports a failed
		// init.
		Waits.until(() -> SdkConfig.initState != 2, 30000);
		System.out.println("host: initState=" + SdkConfig.initState + " uuid=" + DeviceInfo.getUuid(host)
				+ " sid=" + DeviceInfo.getSid(host));
		assertEquals(1, SdkConfig.initState);
		// 4 and 5 are the banner's and the plaque's success actions. This wait is not asserted, so
		// a missing action only shows in the printed output.
		Waits.until(() -> host.actions.contains(4) && host.actions.contains(5), 20000);
		System.out.println("host: banner children=" + host.banner.getChildCount());
		Waits.until(() -> host.downloadStates.endsWith("2") && host.listed >= 0 && host.detail != null
				&& host.recommendAds != null, 60000);
		System.out.println("host: download states seen: " + host.downloadStates);
		String opened = "";
		Intent nineScreen = null;
		// getNextStartedActivity removes one recorded intent per call. The loop drains them all
		// and keeps the last intent aimed at ShowWallNineActivity.
		for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
			// An intent without a component is described by its action and data instead.
			String what = i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getData();
			System.out.println("host: screen opened " + what);
			opened += what + "\n";
			nineScreen = what.endsWith("ShowWallNineActivity") ? i : nineScreen;
		}
		assertEquals("1 2", host.downloadStates);
		assertEquals(10, host.listed);
		assertTrue(opened, opened.contains("scorewall.ShowWallActivity") && opened.contains("ShowWallRecommendActivity")
				&& nineScreen != null
				&& opened.contains("YJFDownloads"));

		// The recorded intent carries the extras that start(this, 2) put in, so the wall opens as
		// the host asked.
		ActivityController<ShowWallNineActivity> nine = Robolectric.buildActivity(ShowWallNineActivity.class, nineScreen).setup();
		GridView grid = ((NineWallLayout) ((ViewGroup) nine.get().findViewById(android.R.id.content)).getChildAt(0)).gridView;
		assertTrue(Waits.until(() -> grid.getChildCount() > 0, 20000));
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("host: nine-grid cell " + i + ": " + ((WallInfo) grid.getItemAtPosition(i)).title);
		}
		nine.destroy();
	}
}
