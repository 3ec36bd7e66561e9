/*
 * Sends the ids in the buffer as action 6 for page type 0; the buffer is read when the task runs.
 */
package com.dranero.escore.scorewall;

import com.dranero.escore.sdk.download.ActionReporter;

/**
 * 积分墙接口: 汇报交给应用展示的广告
 */
class WallIdsTask implements Runnable {

	final ScoreAdListSDK sdk;
	private final StringBuffer ids;

	WallIdsTask(ScoreAdListSDK sdk, StringBuffer ids) {
		this.sdk = sdk;
		this.ids = ids;
	}

	@Override
	public void run() {
		ActionReporter.logAction(sdk.context, 6, 0, 0, 0, ids.toString());
	}
}
