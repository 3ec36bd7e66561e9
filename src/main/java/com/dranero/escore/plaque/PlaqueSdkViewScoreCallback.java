/*
 * After a score update succeeds, shows the interstitial for the stored view and type. It passes
 * the context and notifier that the PlaqueSDK instance holds at that moment. Failure does nothing.
 */
package com.dranero.escore.plaque;

import android.view.View;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 积分回调
 */
class PlaqueSdkViewScoreCallback implements UpdateScordNotifier {

    final PlaqueSDK sdk;
    private final View view;
    private final int type;

    PlaqueSdkViewScoreCallback(PlaqueSDK sdk, View view, int type) {
        this.sdk = sdk;
        this.view = view;
        this.type = type;
    }

    @Override
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
        PlaqueWallHelper.showPlaque(sdk.context, view, type, sdk.updateScordNotifier);
    }

    @Override
    public void updateScoreFailed(int action, int errorCode, String message) {

    }
}
