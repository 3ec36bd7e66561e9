/*
 * Opens the recommendation wall when a score update succeeds and ignores failures, using the
 * context of the RecommendSDK it was built with.
 */
package com.dranero.escore.recommendwall;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class ScoreUpdateLaunchListener implements UpdateScordNotifier{

	final RecommendSDK sdk;
	
	ScoreUpdateLaunchListener(RecommendSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
		ShowWallRecommendActivity.launch(sdk.context, 1);
	}

	@Override
	public void updateScoreFailed(int action, int errorCode, String message) {
	}
}
