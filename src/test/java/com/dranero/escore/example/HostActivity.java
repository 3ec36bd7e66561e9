package com.dranero.escore.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranero.escore.scorewall.ScoreAdListSDK;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * The example host app: starts the SDK the way a real host does, with its own keys, and prints
 * what comes back. HostRun runs it under Robolectric against the stand-in.
 */
public class HostActivity extends Activity implements UpdateScordNotifier {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YjfSDK.getInstance(this, this).initInstance("demo-app-id", "demo-app-key", "demo-dev-id", "demo");
	}

	/** Download states (handler messages 0-3) the host saw for its download, e.g. "1 2". */
	static String downloadStates = "";

	/** The host's calls once the SDK has started. */
	void afterInit() {
		// J15: a download from the score wall's list; its handler hears the row's states
		final ScoreAdListSDK list = ScoreAdListSDK.getInstance(this);
		list.getAdInitInfo(10, 1, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 4) {
					for (Object ad : list.getAdList()) {
						if (((WallInfo) ad).ad_type == 0 && ((WallInfo) ad).state == 0) {
							System.out.println("host: downloadAd(" + ((WallInfo) ad).title + ")");
							list.downloadAd((WallInfo) ad);
							break;
						}
					}
				} else if (msg.what <= 3) {
					downloadStates = (downloadStates + " " + msg.what).trim();
					System.out.println("host: download state " + msg.what + " of ad " + msg.getData().getLong("mId"));
				}
			}
		});
		System.out.println("host: score-wall list requested");
	}

	@Override
	public void updateScoreSuccess(int action, int adIndex, int totalScore, String finishPrompt) {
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
