/*
 * Runs on a worker thread; any non-null result, even an empty list, sends 4, and nothing is sent
 * without a Handler.
 */
package com.dranero.escore.scorewall;

/**
 * 积分墙接口: 加载第 pageNumber 页, 加载成功后通知应用的 Handler (消息 4)
 */
class AdLoadTask implements Runnable {

	final ScoreAdListSDK sdk;

	AdLoadTask(ScoreAdListSDK sdk) {
		this.sdk = sdk;
	}

	@Override
	public void run() {
		if (sdk.adListFromServer(sdk.context, sdk.pageNumber, 0, 1) != null && sdk.mHandler != null) {
			sdk.mHandler.sendEmptyMessage(4);
		}
	}
}
