package com.dranero.escore.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dranero.escore.banner.BannerSDK;
import com.dranero.escore.ninewall.ShowWallNineActivity;
import com.dranero.escore.plaque.PlaqueSDK;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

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
		setContentView(banner, new ViewGroup.LayoutParams(-1, 150));
		YjfSDK.getInstance(this, this).initInstance("demo-app-id", "demo-app-key", "demo-dev-id", "demo");
	}

	/** The host's calls once the SDK has started. */
	void afterInit() {
		PlaqueSDK.getInstance(this, this).getPlaque(banner, 3);
		System.out.println("host: PlaqueSDK.getPlaque(banner, 3)");
		BannerSDK.getInstance(this, this).showBanner(banner);
		System.out.println("host: BannerSDK.showBanner(banner)");
		ShowWallNineActivity.start(this, 2);
		System.out.println("host: ShowWallNineActivity.start(this, 2)");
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
