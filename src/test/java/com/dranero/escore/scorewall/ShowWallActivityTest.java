/*
 * Opens the score wall as a host does, through ScoreWallSDK.showAdlist, and checks its rows,
 * banner, paging, sign tab and dialogs. It also covers no network and error replies. initialised
 * resets the score wall's statics before starting the SDK and is shared with the other score-wall
 * tests. open starts the wall and keeps its controller so tearDown can destroy it. list forces a
 * 480 by 4000 layout so rows exist as children, and assertLabelFits is also used by the recommend
 * wall test.
 */
package com.dranero.escore.scorewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The score wall as a host opens it (ScoreWallSDK.showAdlist) against the stand-in's wall 0 (12 ads, 10 a page). */
@RunWith(RobolectricTestRunner.class)
public class ShowWallActivityTest {

	private Application app;
	private ActivityController<ShowWallActivity> controller;
	private ShowWallActivity wall;

	/** The stand-in up, the score wall's statics cleared and the SDK initialised with appId, as a host starts it. */
	static Application initialised(String appId) {
		// These statics outlive a test, so each is cleared; otherwise a singleton or ad list from
		// an earlier test would be reused.
		SdkConfig.currentWallInfo = null;
		ScoreWallSDK.instance = null;
		ScoreAdListSDK.instance = null;
		ShowWallActivity.instance = null;
		ScoreWallAdapter.wallInfos = null;
		return Waits.initialisedSdk(null, appId, null);
	}

	@Before
	public void setUp() {
		app = initialised("app-j2");
	}

	@After
	public void tearDown() {
		// controller stays null in a test that never calls open.
		if (controller != null) {
			controller.destroy();
		}
	}

	/** The host's call; the wall screen it starts, set up. */
	private ShowWallActivity open() {
		ScoreWallSDK.getInstance(app, null).showAdlist();
		// showAdlist starts the wall from the application context, so the Intent is read from the
		// application's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowWallActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(ShowWallActivity.class, intent).setup();
		return wall = controller.get();
	}

	private ListView list() {
		ListView list = wall.wallLayout.listView;
		// Without measure and layout the ListView has no children, so getChildAt would return
		// null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private WallItemView row(int i) {
		return (WallItemView) list().getChildAt(i);
	}

	/** The button's label on one line, within the button less its padding, in its row laid out 480 px wide. */
	public static void assertLabelFits(View row, TextView button) {
		// Exactly 480 wide with unbounded height: the row takes its natural height and the button
		// gets its real width.
		row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		String label = button.getText().toString();
		// One line, with text no wider than the button less both paddings, means the label is
		// neither wrapped nor cut off.
		assertEquals(label, 1, button.getLineCount());
		assertTrue(label, button.getPaint().measureText(label) <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
	}

	private boolean rows(int n) {
		// True once the adapter holds exactly n rows, false after 20 s.
		return Waits.until(() -> wall.adapter.getCount() == n, 20000);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured with real fonts
	public void firstPageRowsBannerThenPageTwoOnScroll() {
		open();
		assertTrue(rows(10));
		assertEquals("记账本", row(0).titleView.getText().toString());
		// The label follows the row's kind: 签到 (sign in) on row 0, 打开 (open) on row 2 and 下载
		// (download) on row 3.
		assertEquals("签到", row(0).actionButton.getText().toString());
		assertEquals("每日新闻", row(2).titleView.getText().toString());
		assertEquals("打开", row(2).actionButton.getText().toString());
		assertEquals("下载", row(3).actionButton.getText().toString());
		for (int i = 0; i < 10; i++) {
			assertLabelFits(row(i), row(i).actionButton);
		}
		assertEquals(View.VISIBLE, wall.wallLayout.tabBar.getVisibility());
		// ads 101, 104 and 110 carry a banner image; the carousel starts at the first
		assertEquals(3, wall.bannerInfos.size());
		assertEquals(2, wall.wallLayout.banner.getChildCount());
		wall.wallLayout.banner.getChildAt(0).performClick();
		Intent detail = shadowOf(wall).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, ((WallInfo) detail.getSerializableExtra("wallInfo")).id.intValue());

		AbsListView.OnScrollListener scroll = shadowOf(list()).getOnScrollListener();
		// First visible 5 plus 6 visible equals the 11 total, so the last row is on screen; going
		// idle then asks for page two.
		scroll.onScroll(list(), 5, 6, 11);
		scroll.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(rows(12));
		// Row 10 is page two's first ad while row 0 is unchanged, so page two was appended.
		assertEquals("音乐播放器", ((WallInfo) wall.adapter.getItem(10)).title);
		assertEquals("记账本", ((WallInfo) wall.adapter.getItem(0)).title);
		assertFalse(StandIn.logLines("page_adlistE.do", "uuid=" + DeviceInfo.getUuid(app), "pageNo=2").isEmpty());
	}

	@Test
	public void rowsOpenTheirAd() {
		open();
		assertTrue(rows(10));
		// Row 2 opens WebActivity, whose WebView, the first child of the content view, loads ad
		// 103's page.
		row(2).container.performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://sdk.example/pages/103.html", shadowOf(view).getLastLoadedUrl());

		// Row 0 opens DetailActivity, and building that activity is followed by an ad_detailsE.do
		// request for ad 101.
		row(0).container.performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		Robolectric.buildActivity(DetailActivity.class, detail).setup();
		assertTrue(Waits.until(() -> !StandIn.logLines("ad_detailsE.do", "uuid=" + DeviceInfo.getUuid(app), "adId=101").isEmpty(), 20000));
	}

	@Test
	public void signTabReloadsWithTheSignedAds() {
		open();
		assertTrue(rows(10));
		((ViewGroup) wall.wallLayout.tabBar).getChildAt(1).performClick();
		assertTrue(rows(2));
		assertEquals(1, SdkConfig.isSign);
		assertEquals("天气预报", row(1).titleView.getText().toString());
		assertFalse(StandIn.logLines("page_adlistE.do", "uuid=" + DeviceInfo.getUuid(app), "isSign=1").isEmpty());
	}

	/** The view a dialog was given with setContentView. */
	private static ViewGroup layout(Dialog dialog) {
		// The content frame's first child is the view passed to setContentView.
		return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void explanationAndFeedback() {
		open();
		View explain = wall.wallLayout.bottomBar.getChildAt(0);
		View feedback = wall.wallLayout.bottomBar.getChildAt(1);
		explain.performClick();
		// The explanation dialog's second child is a WebView that loads getScoreDesc.do.
		WebView desc = (WebView) layout(ShadowDialog.getLatestDialog()).getChildAt(1);
		assertEquals("http://sdk.service.example/EScore_Service/common/getScoreDesc.do", shadowOf(desc).getLastLoadedUrl());
		feedback.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup form = (ViewGroup) layout(dialog).getChildAt(0);
		EditText content = (EditText) form.getChildAt(1);
		EditText email = (EditText) form.getChildAt(2);
		View submit = form.getChildAt(3);

		// Submitting with empty content only shows the toast asking for a suggestion.
		submit.performClick();
		assertEquals("亲,您还没有填写您的建议. ", ShadowToast.getTextOfLatestToast());
		content.setText("列表加载慢+卡顿");
		// An address without @ is rejected with the email-format toast.
		email.setText("user-at-example");
		submit.performClick();
		assertEquals("亲,邮箱格式不正确. ", ShadowToast.getTextOfLatestToast());
		email.setText("j2@example.cn");
		submit.performClick();
		// The thanks toast comes after the request is sent, and the dialog is then dismissed.
		assertTrue(Waits.until(() -> "谢谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// The log line holds the feedback exactly as typed, + included, followed by the email.
		assertFalse(StandIn.logLines("heplDesc.do", "uuid=" + DeviceInfo.getUuid(app), "userFeedback=列表加载慢+卡顿&emailAddr=j2@example.cn").isEmpty());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noNetworkClosesTheWall() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the wall shows the network toast and finishes during setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertEquals("当前网络不可用, 请检查网络!", ShadowToast.getTextOfLatestToast());
		assertTrue(wall.isFinishing());
	}

	@Test
	public void errorCodeStartingWithOneKeepsTheWallOpen() {
		StandIn.mode("page_adlistE.do", "do=error&code=1003&message=j2-busy&times=1");
		open();
		assertTrue(Waits.until(() -> "j2-busy".equals(ShadowToast.getTextOfLatestToast()), 20000));
		// Waits 300 ms on a condition that is never true, so a late finish would be caught.
		Waits.until(() -> false, 300);
		assertFalse(wall.isFinishing());
		// No footer is left on the list after the error reply.
		assertEquals(0, wall.wallLayout.listView.getFooterViewsCount());
	}
}
