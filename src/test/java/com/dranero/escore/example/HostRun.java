package com.dranero.escore.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.ninewall.NineWallLayout;
import com.dranero.escore.ninewall.ShowWallNineActivity;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo2;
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
		Waits.until(() -> SdkConfig.initState != 2, 30000);
		System.out.println("host: initState=" + SdkConfig.initState + " uuid=" + DeviceInfo2.getUuid(host)
				+ " sid=" + DeviceInfo2.getSid(host));
		assertEquals(1, SdkConfig.initState);
		Waits.until(() -> host.actions.contains(4) && host.actions.contains(5), 20000);
		System.out.println("host: banner children=" + host.banner.getChildCount());

		ActivityController<ShowWallNineActivity> nine = Robolectric.buildActivity(ShowWallNineActivity.class, started(host, ShowWallNineActivity.class)).setup();
		GridView grid = ((NineWallLayout) ((ViewGroup) nine.get().findViewById(android.R.id.content)).getChildAt(0)).gridView;
		assertTrue(Waits.until(() -> grid.getChildCount() > 0, 20000));
		for (int i = 0; i < grid.getChildCount(); i++) {
			System.out.println("host: nine-grid cell " + i + ": " + ((WallInfo) grid.getItemAtPosition(i)).title);
		}
		nine.destroy();
	}

	/** The screen of that class the host started (it starts them from the SDK's thread); others are passed over. */
	private static Intent started(Activity host, Class<?> screen) {
		Intent[] found = new Intent[1];
		Waits.until(() -> {
			Intent next = shadowOf(host.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
				found[0] = next;
			}
			return found[0] != null;
		}, 20000);
		return found[0];
	}
}
