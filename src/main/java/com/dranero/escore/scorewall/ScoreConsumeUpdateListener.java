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
    public void updateScoreSuccess(int actionType, int adindex, int score, String unit) {
        ScoreClient sc = new ScoreClient();
        sc.setNotifier(sdk.updateScordNotifier);
        sc.consumeScoreFromServer(sdk.context, scoreType);
    }

    @Override
    public void updateScoreFailed(int actionType, int status, String updateMessage) {
        if (sdk.updateScordNotifier != null) {
            sdk.updateScordNotifier.updateScoreFailed(2, 400, "消耗失败!");
        }
    }

}
