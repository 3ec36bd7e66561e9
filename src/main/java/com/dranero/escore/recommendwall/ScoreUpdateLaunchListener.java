package com.dranero.escore.recommendwall;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class ScoreUpdateLaunchListener implements UpdateScordNotifier{

	final RecommendSDK sdk;
	
	ScoreUpdateLaunchListener(RecommendSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void updateScoreSuccess(int level, int purchaseScore, int totalScore, String showMessage) {
		ShowWallRecommendActivity.launch(sdk.context, 1);
	}

	@Override
	public void updateScoreFailed(int level, int purchaseScore, String showMessage) {
	}
}
