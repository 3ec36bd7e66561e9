/*
 * Chains a score-consume request after a score update succeeds. It builds a ScoreClient that
 * reports to the SDK's shared notifier and asks the server to consume the given score type. On
 * failure it forwards a fixed error to that notifier, if one is set.
 */
package com.dranero.escore.scorewall;

import com.dranero.escore.sdk.download.ScoreClient;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class ScoreConsumeUpdateListener implements UpdateScordNotifier {
    final ScoreWallSDK sdk;
    private final int scoreType;
    ScoreConsumeUpdateListener(ScoreWallSDK sdk, int scoreType) {
        this.sdk = sdk;
        this.scoreType = scoreType;
    }

    @Override
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
        ScoreClient sc = new ScoreClient();
        sc.setNotifier(sdk.updateScordNotifier);
        // Each success starts a new client and request. The result goes to
        // sdk.updateScordNotifier, not to this listener.
        sc.consumeScoreFromServer(sdk.context, scoreType);
    }

    @Override
    public void updateScoreFailed(int action, int errorCode, String message) {
        if (sdk.updateScordNotifier != null) {
            // The incoming action, code and message are not passed on. The notifier always
            // receives action 2, code 400 and a fixed message.
            sdk.updateScordNotifier.updateScoreFailed(2, 400, "消耗失败!");
        }
    }

}
