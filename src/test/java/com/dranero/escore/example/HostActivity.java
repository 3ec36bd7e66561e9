/*
 * Acts as a host app. onCreate fills the content view with a BannerView and calls initInstance
 * with the activity itself as the notifier. When updateScoreSuccess arrives with action 0,
 * afterInit calls each SDK entry point in turn. Results come back through main-looper Handlers and
 * the notifier, and are kept in volatile fields and a concurrent set. HostRun polls these from the
 * test thread while Waits.until idles the looper. Each step also prints a line, so the run shows
 * what the SDK did.
 */
package com.dranero.escore.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;
import android.os.Looper;

import com.dranero.escore.banner.BannerSDK;
import com.dranero.escore.ninewall.ShowWallNineActivity;
import com.dranero.escore.plaque.PlaqueSDK;
import com.dranero.escore.recommendwall.RecommendAdListSDK;
import com.dranero.escore.recommendwall.RecommendSDK;
import com.dranero.escore.scorewall.ScoreAdListSDK;
import com.dranero.escore.scorewall.ScoreWallSDK;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.view.DetailSDK;
import com.dranero.escore.sdk.widget.DetailInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.List;

/**
 * The example host app: starts the SDK the way a real host does, with its own keys, and prints
 * what comes back. HostRun runs it under Robolectric against the stand-in.
 */
public class HostActivity extends Activity implements UpdateScordNotifier {

	/** The notifier's actions seen so far. */
	final java.util.Set<Integer> actions = java.util.concurrent.ConcurrentHashMap.newKeySet();
	BannerView banner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		banner = new BannerView(this);
		// -1 is MATCH_PARENT for the width; the height is 150 pixels.
		setContentView(banner, new ViewGroup.LayoutParams(-1, 150));
		YjfSDK.getInstance(this, this).initInstance("demo-app-id", "demo-app-key", "demo-dev-id", "demo");
	}

	/** The detail DetailSDK gave, once its Handler is told. */
	volatile String detail;

	/** Ads of the score-wall list API's first page, once it is in (-1 before). */
	volatile int listed = -1;

	/** The row states (handler messages 0-3) of the host's download from that list, e.g. "1 2". */
	volatile String downloadStates = "";

	/** The recommend list API's first page, once it is in. */
	volatile List recommendAds;

	/** The host's calls once the SDK has started. */
	void afterInit() {
		final ScoreWallSDK wall = ScoreWallSDK.getInstance(this, this);
		wall.getScore();
		wall.consumeScore(10);
		// Messages 0 to 3 report the state of a download row; any higher what means the list page
		// has arrived.
		ScoreAdListSDK.getInstance(this).getAdInitInfo(10, 1, new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what <= 3) {
					downloadStates = (downloadStates + " " + msg.what).trim();
					System.out.println("host: download state " + msg.what + " of ad " + msg.getData().getLong("mId"));
					return;
				}
				List ads = ScoreAdListSDK.getInstance(HostActivity.this).getAdList();
				// A null list counts as 0 so that listed leaves -1 and HostRun's wait can end.
				listed = ads == null ? 0 : ads.size();
				System.out.println("host: score-wall list, message " + msg.what + ", page 1 holds " + listed + " ads");
				for (int i = 0; ads != null && i < ads.size(); i++) {
					WallInfo info = (WallInfo) ads.get(i);
					// Only the first ad with ad_type 0 and state 0 is downloaded. The break stops
					// there, so downloadStates holds the states of a single download.
					if (info.ad_type == 0 && info.state == 0) {
						System.out.println("host: downloadAd(" + info.title + ")");
						ScoreAdListSDK.getInstance(HostActivity.this).downloadAd(info);
						break;
					}
				}
			}
		});
		// runOnUiThread runs the block at once on the main thread and posts it otherwise, so the
		// view work lands on the main thread whichever thread delivered the init callback.
		runOnUiThread(new Runnable() {
			public void run() {
				wall.showAdlist();
				System.out.println("host: showAdlist called");
			}
		});
		ShowWallNineActivity.start(this, 2);
		System.out.println("host: ShowWallNineActivity.start(this, 2)");
		PlaqueSDK.getInstance(this, this).getPlaque(banner, 3);
		System.out.println("host: PlaqueSDK.getPlaque(banner, 3)");
		BannerSDK.getInstance(this, this).showBanner(banner);
		System.out.println("host: BannerSDK.showBanner(banner)");
		// A WallInfo with only id 101 set is all that initDetailInfo is given for that ad's
		// detail.
		WallInfo ad = new WallInfo();
		ad.id = 101;
		DetailSDK.getInstance(this).initDetailInfo(this, ad, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				DetailInfo info = DetailSDK.getInstance(HostActivity.this).getDetailInfo();
				detail = msg.what + " " + info.detail_first + " / " + info.detail_seventh + " / " + info.detail_picturesUrl;
				System.out.println("host: DetailSDK.initDetailInfo(101) -> " + detail);
			}
		});
		runOnUiThread(new Runnable() {
			public void run() {
				TextView recommend = new TextView(HostActivity.this);
				recommend.setText("精品推荐");
				addContentView(recommend, new ViewGroup.LayoutParams(-2, -2));
				RecommendSDK sdk = RecommendSDK.getInstance(HostActivity.this);
				sdk.showYiJiHuaNum(HostActivity.this, recommend);
				// The badge is read as child 1 of the text view's parent. The cast fails if
				// showYiJiHuaNum puts it anywhere else.
				System.out.println("host: showYiJiHuaNum badge " + ((TextView) ((ViewGroup) recommend.getParent()).getChildAt(1)).getText());
				sdk.showYiJiHuaWall(HostActivity.this, 0, 0, 0);
				System.out.println("host: showYiJiHuaWall called, badge hidden");
				sdk.showAdlist();
				System.out.println("host: recommend showAdlist called");
			}
		});
		final RecommendAdListSDK list = RecommendAdListSDK.getInstance(this);
		list.getAdInitInfo(10, 1, new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				recommendAds = list.getAdList();
				// get(0) expects a non-empty first page; an empty list throws here, inside the
				// handler.
				WallInfo first = (WallInfo) recommendAds.get(0);
				System.out.println("host: recommend list page 1 of " + list.getPageCount() + " holds " + recommendAds.size() + " ads");
				list.gotoDetail(first);
				System.out.println("host: recommend gotoDetail(" + first.id + " " + first.title + ")");
			}
		});
	}

	@Override
	public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
		actions.add(action);
		System.out.println("host: updateScoreSuccess(" + action + ", " + totalScore + ", " + changedScore + ", " + message + ")");
		// Only action 0 (init) starts the host calls. Other successes, such as 4 from the banner
		// and 5 from the plaque, are only recorded in actions.
		if (action == 0) {
			afterInit();
		}
	}

	@Override
	public void updateScoreFailed(int action, int code, String message) {
		System.out.println("host: updateScoreFailed(" + action + ", " + code + ", " + message + ")");
	}
}
