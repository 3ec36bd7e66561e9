/*
 * Shows SdkConfig.webApp's webUrl in a full-screen WebView with JavaScript enabled, finishing at
 * once when there is no app, no non-blank URL or no network. Back steps through the page history
 * and closes the activity when there is none. A WebStartTask thread is started in both cases, even
 * when the activity is finishing.
 */
package com.dranero.escore.sdk.show;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.ScreenUtil;
import com.dranero.escore.sdk.widget.AppInfo;

public class WebActivity extends Activity {
	/**
	 * Stays 0 when onCreate finishes early; onDestroy checks for this before computing a duration.
	 */
	private long startTime = 0;
	private WebView webView;
	AppInfo app;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		app = SdkConfig.webApp;
		if (app == null || app.webUrl == null || app.webUrl.trim().equals("")
				|| !ScreenUtil.isNetworkAvailable(getApplicationContext())) {
			finish();
		} else {
			startTime = System.currentTimeMillis();
			// Launch WebView
			webView = new WebView(getApplicationContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			setContentView(webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(app.webUrl);
			webView.setWebViewClient(new WebPageClient(this));
		}
		new Thread(new WebStartTask(this)).start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			}
			finish();
			return true;
		}
		// Keys other than back return false so the default handling applies.
		return false;
	}

	protected void onDestroy() {
		if (startTime != 0) {
			long duration = System.currentTimeMillis() - startTime;
		}
		super.onDestroy();
	}

}
