/*
 * Checks the badge RecommendSDK puts on a host's view. showYiJiHuaNum wraps the target in a
 * FrameLayout and adds a number badge after it. showYiJiHuaWall hides that badge and starts the
 * recommend wall. A later showYiJiHuaNum call on another view then leaves that view where it was.
 * The steps share state through the RecommendSDK singleton, which is reset first.
 */
package com.dranero.escore.recommendwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranero.escore.sdk.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The badge on a host's view. */
@RunWith(RobolectricTestRunner.class)
public class RecommendSDKTest {

	@Test
	public void badgeShowsANumberUntilTheWallIsOpenedThatDay() {
		SdkConfig.appId = "app-j7";
		// Without this reset, a singleton left by another test could carry its badge state into
		// this one.
		RecommendSDK.instance = null;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(host);
		TextView target = new TextView(host);
		root.addView(target);
		host.setContentView(root);

		RecommendSDK.getInstance(host).showYiJiHuaNum(host, target);
		// The target has been moved into a FrameLayout that now sits at its old place, index 0 of
		// root.
		ViewGroup frame = (ViewGroup) root.getChildAt(0);
		assertTrue(frame instanceof FrameLayout);
		assertSame(target, frame.getChildAt(0));
		TextView badge = (TextView) frame.getChildAt(1);
		int n = Integer.parseInt(badge.getText().toString());
		// Only the range 5 to 9 is checked, not one exact count.
		assertTrue(n >= 5 && n <= 9);
		assertEquals(View.VISIBLE, badge.getVisibility());

		// Opening the wall hides the badge that is already shown.
		RecommendSDK.getInstance(host).showYiJiHuaWall(host, 0, 0, 0);
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(ShowWallRecommendActivity.class.getName(),
				shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		TextView other = new TextView(host);
		root.addView(other);
		// Once the wall has been opened, no badge is added, so other keeps root as its parent
		// instead of being wrapped.
		RecommendSDK.getInstance(host).showYiJiHuaNum(host, other);
		assertSame(root, other.getParent());
	}
}
