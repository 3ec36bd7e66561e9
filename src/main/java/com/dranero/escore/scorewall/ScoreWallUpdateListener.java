package com.dranero.escore.scorewall;

import com.dranero.escore.sdk.download.ScoreClient;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class ScoreWallUpdateListener implements UpdateScordNotifier{
	final ScoreWallSDK sdk;

    ScoreWallUpdateListener(ScoreWallSDK sdk) {
        this.sdk = sdk;
    }

	@Override
	public void updateScoreSuccess(int actionType, int adindex, int score,
                                   String unit) {
		//积分的查询
		ScoreClient sc = new ScoreClient();
		sc.setNotifier(sdk.updateScordNotifier);
		sc.getScoreFromServer(sdk.context);
	}

	@Override
	public void updateScoreFailed(int actionType, int status, String updateMessage) {
		if(sdk.updateScordNotifier != null){
			sdk.updateScordNotifier.updateScoreFailed(1, 400, "查询失败!");
		}
	}
}
