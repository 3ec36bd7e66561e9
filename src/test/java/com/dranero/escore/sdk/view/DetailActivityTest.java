package com.dranero.escore.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.escore.StandIn;
import com.dranero.escore.Waits;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.scorewall.ScoreWallAdapter;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The ad detail screen, opened with the extras a wall gives, against the stand-in's ads (stubs/data.txt). */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/** An initialised SDK (the detail fetch, reports and downloads need it), as a host has before it opens a wall. */
	static void initSdk() {
		DownloadManager.instance = null;
		DownloadManager.handler = null;
		Waits.initialisedSdk(null, "app-j12", null);
	}

	/** A download ad of the stand-in's walls, as the list reply gives it. */
	static WallInfo ad(int id, String title) {
		WallInfo ad = new WallInfo();
		ad.id = id;
		ad.title = title;
		ad.packageName = "com.example.standin.app" + id;
		ad.fileName = ad.packageName + ".apk";
		ad.resourceUrl = "http://d.downloads.example/files/" + ad.fileName;
		ad.resourceSize = 307200;
		return ad;
	}

	/** Opens the screen as the score wall does: adType 0, the row's index, the sign state; the ad itself if given. */
	private static DetailActivity open(WallInfo ad, int index) {
		Intent intent = new Intent().putExtra("adType", 0).putExtra("adIndex", index).putExtra("sign_status", 0)
				.putExtra("isSignIn", 0);
		if (ad != null) {
			intent.putExtra("wallInfo", ad);
		}
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		Waits.until(() -> detail.detailPanel != null || detail.isFinishing(), 20000);
		return detail;
	}

	private static void views(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				views(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static List<String> texts(View root) {
		List<View> all = new ArrayList<View>();
		views(root, all);
		List<String> texts = new ArrayList<String>();
		for (View v : all) {
			if (v instanceof TextView) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		return texts;
	}

	@Before
	public void setUp() {
		initSdk();
		ScoreWallAdapter.wallInfos = null;
	}

	@Test
	public void showsTheDetailWithOneDotPerScreenshotAndMovesTheDot() {
		DetailActivity detail = open(ad(105, "计算器"), 0);
		DetailView panel = detail.detailPanel;
		List<String> texts = texts(panel);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("计算器", "版本：1.0", "更新：2014-01-01",
				"计算器是一款好用的小应用，安装并打开即得50积分。", ErrorMessages.smallDownloadText, ErrorMessages.bigDownloadText)));
		assertEquals(2, panel.pointViews.size());

		List<View> all = new ArrayList<View>();
		views(panel, all);
		for (View v : all) {
			if (v instanceof DetailGallery) {
				((DetailGallery) v).setSelection(1);
			}
		}
		Waits.until(() -> panel.pageIndex == 1, 2000);
		assertEquals(1, panel.pageIndex);
		assertSame(ImageLoader.getPointNormalBitmap(detail),
				((BitmapDrawable) ((ImageView) panel.pointViews.get(1)).getDrawable()).getBitmap());
		assertSame(ImageLoader.getPointDownBitmap(detail),
				((BitmapDrawable) ((ImageView) panel.pointViews.get(0)).getDrawable()).getBitmap());
	}

	@Test
	public void bigButtonStartsTheDownload() {
		DetailActivity detail = open(ad(111, "音乐播放器"), 0);
		StandIn.mode("/files/com.example.standin.app111.apk", "do=delay&ms=5000&times=1"); // the state stays 1 meanwhile
		detail.detailPanel.actionButton.performClick();
		assertEquals(1, detail.wallInfo.state);
		assertEquals("音乐播放器" + ErrorMessages.startDownloadMessage, ShadowToast.getTextOfLatestToast());
		assertTrue(Waits.until(() -> SdkLauncher.downloadStates.containsKey("111"), 20000));
	}

	@Test
	public void nextAdButtonOpensTheFollowingAdOfTheWall() {
		ScoreWallAdapter.wallInfos = new ArrayList(Arrays.asList(ad(106, "日历"), ad(107, "闹钟")));
		DetailActivity detail = open(null, 0);
		assertEquals(106, detail.wallInfo.id.intValue());
		List<View> all = new ArrayList<View>();
		views(detail.getWindow().getDecorView(), all);
		for (View v : all) {
			if (v instanceof TextView && ErrorMessages.nextButtonText.equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(107, ((WallInfo) next.getSerializableExtra("wallInfo")).id.intValue());
		assertEquals(1, next.getIntExtra("adIndex", -1));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void unknownAdClosesTheScreenWithTheFailureToast() {
		DetailActivity detail = open(ad(9999, "无此广告"), 0);
		assertTrue(detail.isFinishing());
		assertEquals(ErrorMessages.loadFailedText, ShadowToast.getTextOfLatestToast());
	}

	/** A screen of the recommend walls (adType 1) recreated after a rotation keeps its title-only bar. */
	@Test
	public void recreatedScreenKeepsItsAdType() {
		Intent intent = new Intent().putExtra("adType", 1).putExtra("wallInfo", ad(105, "计算器"));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().recreate().get();
		assertTrue(texts(detail.getWindow().getDecorView()).contains("精品应用推荐"));
	}
}
