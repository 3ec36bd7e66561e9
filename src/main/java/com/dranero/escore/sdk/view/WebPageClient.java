/*
 * Loads each clicked link into the same WebView and returns true, marking the link as handled so
 * no other app opens it.
 */
package com.dranero.escore.sdk.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页广告内点击的链接仍在本页面中打开
 */
class WebPageClient extends WebViewClient {

	final WebActivity activity;

	WebPageClient(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
