/*
 * Checks YjfSDK init as a host calls it, against StandIn. setUp clears the static config, the
 * engine's device id and the singleton. init() calls initInstance with appId and appId-key, then
 * waits until initState is no longer 2 and the notifier has a call. The tests read
 * SdkConfig.initState (1 on success and 3 on failure in these asserts), the stored uuid and sid,
 * and the request lines StandIn logged. tearDown clears any mode set on the register call so that
 * it does not reach later tests.
 */
package com.dranero.escore.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.AlsaLia.net.engine.EngineConstants;
import com.dranero.escore.RecordingNotifier;
import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SDK init as a host app calls it. */
@RunWith(RobolectricTestRunner.class)
public class SdkLauncherTest {

	private final RecordingNotifier notifier = new RecordingNotifier();
	private final List<String> calls = notifier.calls;
	private Application app;

	@Before
	public void setUp() {
		StandIn.start();
		app = Waits.installedApp();
		SdkConfig.initState = 0;
		SdkConfig.appId = "";
		SdkConfig.appKey = "";
		SdkConfig.coopInfo = "";
		EngineConstants.deviceId = "";
		YjfSDK.instance = null;
	}

	@After
	public void tearDown() {
		StandIn.clearMode("uuid_registerE.do");
	}

	private void init(String appId) {
		calls.clear();
		YjfSDK.getInstance(app, notifier).initInstance(appId, appId + "-key", "dev", "ch");
		// Waiting on the notifier as well as on initState means the recorded call is already in
		// before the test reads calls.
		assertTrue(Waits.until(() -> SdkConfig.initState != 2 && !calls.isEmpty(), 30000));
	}

	@Test
	public void initRegistersStoresIdsAndStartsTheEngine() {
		// setCoopInfo runs before init, and the test later finds the value in a getCoopInfo
		// request.
		YjfSDK.getInstance(app, notifier).setCoopInfo("coop-j1");
		init("app-j1");
		assertEquals(1, SdkConfig.initState);
		assertEquals("[success 0]", calls.toString());
		assertFalse(DeviceInfo.getUuid(app).isEmpty());
		assertFalse(DeviceInfo.getSid(app).isEmpty());
		assertTrue(Waits.until(() -> !EngineConstants.deviceId.isEmpty(), 20000));
		assertFalse(StandIn.logLines("uuid_getCoopInfo.do", "coop_info=coop-j1").isEmpty());
		YjfSDK.getInstance(app, notifier).recordAppClose();
	}

	@Test
	public void secondInitSendsOnlyTheUuidAndKeepsIt() {
		init("app-again");
		String uuid = DeviceInfo.getUuid(app);
		init("app-again");
		assertEquals(uuid, DeviceInfo.getUuid(app));
		List<String> registrations = StandIn.logLines("uuid_registerE.do", "appId=app-again");
		String last = registrations.get(registrations.size() - 1);
		// The message argument prints the logged line if the check fails. The second init must
		// send the uuid kept from the first and no imei parameter.
		assertTrue(last, last.contains("uuid=" + uuid) && !last.contains("imei="));
	}

	@Test
	public void refusedRegistrationFails() {
		// times=1 limits the error code to one register request. The second part uses drop with
		// times=2 to show that dropped requests also end in failure.
		StandIn.mode("uuid_registerE.do", "do=error&code=2001&times=1");
		init("app-refused");
		assertEquals(3, SdkConfig.initState);
		// In both cases the notifier sees one failure, for action 0 with code 400.
		assertEquals("[failed 0 400]", calls.toString());

		StandIn.mode("uuid_registerE.do", "do=drop&times=2");
		init("app-refused");
		assertEquals(3, SdkConfig.initState);
		assertEquals("[failed 0 400]", calls.toString());
	}

	@Test
	public void keysGivenToInitWinOverAnEmptyManifest() {
		init("app-keys");
		assertEquals("app-keys", SdkConfig.appId);
		assertEquals("app-keys-key", SdkConfig.appKey);
		assertFalse(StandIn.logLines("uuid_registerE.do", "appId=app-keys", "aik=app-keys-key").isEmpty());
	}
}
