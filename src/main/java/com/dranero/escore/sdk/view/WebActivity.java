/*
 * Shows a web ad in a full-screen portrait WebView. The entry comes from the static
 * SdkConfig.currentWallInfo set by DetailSDK.gotoDetail; a missing or blank ad_url, or no network,
 * finishes the screen at once. WebStatTask is started on a new thread in every case, even after
 * finish.
 */
package com.dranero.escore.sdk.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.WallInfo;

public class WebActivity extends Activity{
	private long startTime = 0;
	WallInfo wallInfo;
	private WebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		wallInfo = SdkConfig.currentWallInfo;
		if(wallInfo!=null&&wallInfo.ad_url!=null&&!wallInfo.ad_url.trim().equals("")&&DeviceInfo.isNetworkAvailable(getApplicationContext()))
		{
			// Set only when the page loads, so it stays 0 on the early-finish path.
			startTime = System.currentTimeMillis();
			webView = new WebView(getApplicationContext());
			webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			setContentView(webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(wallInfo.ad_url);
			// The client is set after loadUrl but in the same call, before the UI thread returns
			// to process page events.
			webView.setWebViewClient(new WebPageClient(this));
		}else{
			finish();
		}
		new Thread(new WebStatTask(this)).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back steps through the WebView history first and closes the screen only when no
			// earlier page remains.
			if(webView.canGoBack())
				webView.goBack();
			else
				finish();
			return true;
		}else{
			// Returning false for other keys leaves them to default handling.
			return false;
		}
	}
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
