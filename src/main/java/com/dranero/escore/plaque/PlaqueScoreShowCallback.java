/*
 * Adapts a score callback to the interstitial show flow. On success it calls
 * PlaqueWallHelper.fetchPlaqueData with the stored context, view, type and caller notifier. On
 * failure it forwards an action 5, code 400 failure to the caller's notifier, if present.
 */
package com.dranero.escore.plaque;

import android.content.Context;
import android.view.View;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 展示插屏回调
 */
class PlaqueScoreShowCallback implements UpdateScordNotifier {

    private final Context context;
    private final View view;
    private final int type;
    private final UpdateScordNotifier notifier;

    PlaqueScoreShowCallback(Context context, View view, int type, UpdateScordNotifier notifier) {
        this.context = context;
        this.view = view;
        this.type = type;
        this.notifier = notifier;
    }

    @Override
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
        // The score values and message passed in are ignored; any success triggers the fetch.
        PlaqueWallHelper.fetchPlaqueData(context, view, type, notifier);
    }

    @Override
    public void updateScoreFailed(int action, int errorCode, String message) {
        // The incoming error code and message are dropped and replaced with fixed values.
        if (notifier != null) notifier.updateScoreFailed(5, 400, "\u521d\u59cb\u5316\u5f02\u5e38!");
    }
}
