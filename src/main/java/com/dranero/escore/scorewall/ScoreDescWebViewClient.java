/*
 * A WebView client for the score description dialog that keeps followed links inside the same
 * view.
 */
package com.dranero.escore.scorewall;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ScoreDescWebViewClient extends WebViewClient {
    final ScoreDialogManager dialogManager;

    ScoreDescWebViewClient(ScoreDialogManager dialogManager) {
        this.dialogManager = dialogManager;
    }

    /**
     * Loads each clicked link into the same WebView and returns true to mark the navigation as
     * handled.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
