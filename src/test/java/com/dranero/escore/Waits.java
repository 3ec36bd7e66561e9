package com.dranero.escore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** Test helper: runs the main looper while background threads of the SDK talk to the stand-in. */
public class Waits {

	/** Idles the main looper until the condition holds; false after timeoutMs. */
	public static boolean until(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * The stand-in up and the SDK initialised with appId as a host starts it, from a process where init has not
	 * run (context: the host's, or null for the application).
	 */
	public static Application initialisedSdk(Context context, String appId, UpdateScordNotifier notifier) {
		StandIn.start();
		Application app = installedApp();
		SdkConfig.initState = 0;
		YjfSDK.instance = null;
		YjfSDK.getInstance(context != null ? context : app, notifier).initInstance(appId, appId + "-key", "dev", "ch");
		assertTrue(until(() -> SdkConfig.initState == 1, 30000));
		return app;
	}

	/**
	 * The permissions of the SDK's manifest, granted as an install would grant them, on a device with
	 * Wi-Fi and a mounted SD card with room (so that no test writes to this machine's /data).
	 */
	public static Application installedApp() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return app;
	}
}
