/*
 * Checks ScoreWallSDK's query and spend calls through an UpdateScordNotifier that records each
 * callback as one string. setUp starts the SDK for app-j3 and sets StandIn's balance for this
 * device's uuid to 120, so every test starts from that figure.
 */
package com.dranero.escore.scorewall;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dranero.escore.StandIn;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Query points, spend points: ScoreWallSDK.getScore / consumeScore as a host calls them. */
@RunWith(RobolectricTestRunner.class)
public class ScoreWallSDKTest {

	private final List<String> calls = new ArrayList<String>();
	/**
	 * Success lines carry action, total, amount changed and unit; failure lines carry action, code
	 * and message.
	 */
	private final UpdateScordNotifier notifier = new UpdateScordNotifier() {
		public void updateScoreSuccess(int action, int total, int changed, String unit) {
			calls.add("success " + action + " " + total + " " + changed + " " + unit);
		}

		public void updateScoreFailed(int action, int code, String message) {
			calls.add("failed " + action + " " + code + " " + message);
		}
	};
	private Application app;
	private String uuid;

	@Before
	public void setUp() {
		app = ShowWallActivityTest.initialised("app-j3");
		uuid = DeviceInfo.getUuid(app);
		StandIn.setPoints(uuid, 120);
	}

	@Test
	public void queryReturnsTheBalance() {
		ScoreWallSDK.getInstance(app, notifier).getScore();
		// Action 1 is the query: total 120, changed 0.
		assertEquals("[success 1 120 0 积分]", calls.toString());
	}

	@Test
	public void spendLowersTheBalanceOrFailsWhenShort() {
		ScoreWallSDK sdk = ScoreWallSDK.getInstance(app, notifier);
		sdk.consumeScore(45);
		// Spending 45 of 120 leaves 75 under action 2, and StandIn's balance agrees.
		assertEquals("[success 2 75 45 积分]", calls.toString());
		assertEquals(75, StandIn.points(uuid));

		calls.clear();
		// 76 is one more than the 75 left, so it fails with code 2001 and the balance stays at 75.
		sdk.consumeScore(76);
		assertEquals("[failed 2 2001 积分不足，当前75积分]", calls.toString());
		assertEquals(75, StandIn.points(uuid));
	}
}
