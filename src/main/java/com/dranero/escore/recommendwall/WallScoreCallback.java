/*
 * Receives the result of the SDK initialisation started by WallDataLoader. On success it requests
 * the first page and posts message 4 if the page is non-empty. On failure it posts message 5,
 * which closes the wall.
 */
package com.dranero.escore.recommendwall;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class WallScoreCallback implements UpdateScordNotifier{

	final WallDataLoader loader;
	
	WallScoreCallback(WallDataLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
		loader.activity.recommendList = loader.activity.requestAdList(
				ShowWallRecommendActivity.instance,
				ShowWallRecommendActivity.pageNo, 1, 1);
		if (loader.activity.recommendList != null && loader.activity.recommendList.size() > 0) {
			ShowWallRecommendActivity.instance.handler.sendEmptyMessage(4);// 获取应用列表成功
		}
	}

	@Override
	public void updateScoreFailed(int action, int errorCode, String message) {
		ShowWallRecommendActivity.instance.handler
				.sendEmptyMessage(5);
	}
}
