package com.dranero.escore.recommendwall;

/**
 * Loads page pageNumber of the recommend wall for the list API and posts 4 to the host's Handler
 * when it holds ads. Failures are left to adListFromServer.
 */
class WallLoadTask implements Runnable {

	final RecommendAdListSDK sdk;

	WallLoadTask(RecommendAdListSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		if (sdk.adListFromServer(sdk.context, sdk.pageNumber, 1, 1) != null && sdk.mHandler != null) {
			sdk.mHandler.sendEmptyMessage(4);// 获取应用列表成功
		}
	}
}
