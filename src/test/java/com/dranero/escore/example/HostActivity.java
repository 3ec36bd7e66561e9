package com.dranero.escore.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranero.escore.banner.BannerSDK;
import com.dranero.escore.plaque.PlaqueSDK;
import com.dranero.escore.recommendwall.RecommendAdListSDK;
import com.dranero.escore.recommendwall.RecommendSDK;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * The example host app: starts the SDK the way a real host does, with its own keys, and prints
 * what comes back. HostRun runs it under Robolectric against the stand-in.
 */
public class HostActivity extends Activity implements UpdateScordNotifier {

	/** The notifier's actions seen so far. */
	final java.util.Set<Integer> actions = java.util.concurrent.ConcurrentHashMap.newKeySet();
	BannerView banner;
	/** The recommend list API's first page, once it is in. */
	volatile java.util.List recommendAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		banner = new BannerView(this);
		setContentView(banner, new ViewGroup.LayoutParams(-1, 150));
		YjfSDK.getInstance(this, this).initInstance("demo-app-id", "demo-app-key", "demo-dev-id", "demo");
	}

	/** The host's calls once the SDK has started. */
	void afterInit() {
		PlaqueSDK.getInstance(this, this).getPlaque(banner, 3);
		System.out.println("host: PlaqueSDK.getPlaque(banner, 3)");
		BannerSDK.getInstance(this, this).showBanner(banner);
		System.out.println("host: BannerSDK.showBanner(banner)");
		TextView recommend = new TextView(this);
		recommend.setText("精品推荐");
		addContentView(recommend, new ViewGroup.LayoutParams(-2, -2));
		RecommendSDK.getInstance(this).showYiJiHuaNum(this, recommend);
		System.out.println("host: showYiJiHuaNum badge " + ((TextView) ((ViewGroup) recommend.getParent()).getChildAt(1)).getText());
		RecommendSDK.getInstance(this).showYiJiHuaWall(this, 0, 0, 0);
		System.out.println("host: showYiJiHuaWall opened the recommend wall");
		RecommendSDK.getInstance(this).showAdlist();
		System.out.println("host: showAdlist opened the recommend wall");
		final RecommendAdListSDK list = RecommendAdListSDK.getInstance(this);
		list.getAdInitInfo(10, 1, new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				recommendAds = list.getAdList();
				System.out.println("host: RecommendAdListSDK page 1 of " + list.getPageCount() + ", " + recommendAds.size() + " ads");
				list.gotoDetail((WallInfo) recommendAds.get(0));
				System.out.println("host: gotoDetail opened the detail of " + ((WallInfo) recommendAds.get(0)).title);
			}
		});
	}

	@Override
	public void updateScoreSuccess(int action, int adIndex, int totalScore, String finishPrompt) {
		actions.add(action);
		System.out.println("host: updateScoreSuccess(" + action + ", " + adIndex + ", " + totalScore + ", " + finishPrompt + ")");
		if (action == 0) {
			afterInit();
		}
	}

	@Override
	public void updateScoreFailed(int action, int code, String message) {
		System.out.println("host: updateScoreFailed(" + action + ", " + code + ", " + message + ")");
	}
}
