package com.dranero.escore.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.view.DetailSDK;
import com.dranero.escore.sdk.widget.DetailInfo;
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

	/** The detail DetailSDK gave (J13), once its Handler is told. */
	volatile String detail;

	/** The host's calls once the SDK has started. */
	void afterInit() {
		WallInfo ad = new WallInfo();
		ad.id = 101;
		DetailSDK.getInstance(this).initDetailInfo(this, ad, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				DetailInfo info = DetailSDK.getInstance(HostActivity.this).getDetailInfo();
				detail = msg.what + " " + info.detail_first + " / " + info.detail_seventh + " / " + info.detail_picturesUrl;
				System.out.println("host: DetailSDK.initDetailInfo(101) -> " + detail);
			}
		});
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
