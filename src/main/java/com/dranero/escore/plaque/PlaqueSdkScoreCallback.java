/*
 * Once a score update succeeds, starts a preload of the interstitial for the stored type using the
 * SDK's context. A failure is ignored, so nothing is preloaded or reported.
 */
package com.dranero.escore.plaque;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 预加载插屏
 */
class PlaqueSdkScoreCallback implements UpdateScordNotifier {

    final PlaqueSDK sdk;
    private final int type;

    PlaqueSdkScoreCallback(PlaqueSDK sdk, int type) {
        this.sdk = sdk;
        this.type = type;
    }

    @Override
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
        // sdk.context is read when the callback fires, not when it was built.
        PlaqueWallHelper.preloadPlaque(sdk.context, type);
    }

    @Override
    public void updateScoreFailed(int action, int errorCode, String message) {

    }
}
