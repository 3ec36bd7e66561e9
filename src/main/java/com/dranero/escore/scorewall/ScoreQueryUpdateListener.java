/*
 * Waits for SDK init on behalf of ScoreWallSDK. On success it starts a fresh ScoreClient score
 * query that reports to the SDK's notifier. On failure it reports action 1 with code 400. The
 * arguments it receives are not read.
 */
package com.dranero.escore.scorewall;

import com.dranero.escore.sdk.download.ScoreClient;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class ScoreQueryUpdateListener implements UpdateScordNotifier{
	final ScoreWallSDK sdk;

    ScoreQueryUpdateListener(ScoreWallSDK sdk) {
        this.sdk = sdk;
    }

	@Override
	public void updateScoreSuccess(int action, int totalScore, int changedScore,
                                   String message) {
		//积分的查询
		ScoreClient sc = new ScoreClient();
		sc.setNotifier(sdk.updateScordNotifier);
		sc.getScoreFromServer(sdk.context);
	}

	@Override
	public void updateScoreFailed(int action, int errorCode, String message) {
		if(sdk.updateScordNotifier != null){
			sdk.updateScordNotifier.updateScoreFailed(1, 400, "查询失败!");
		}
	}
}
