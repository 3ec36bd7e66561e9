/*
 * Runnable that, when the SDK singleton exists, first hands the host's score notifier to the
 * client, then has the client ask the server for the score for this wall entry.
 */
package com.dranero.escore.sdk.download;

import android.content.Context;

import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 打开已安装的广告应用后汇报积分
 */
class ScoreReportTask implements Runnable {

	private final ScoreClient scoreClient;
	private final Context context;
	private final WallInfo info;

	ScoreReportTask(ScoreClient scoreClient, Context context, WallInfo info) {
		this.scoreClient = scoreClient;
		this.context = context;
		this.info = info;
	}

	public void run() {
		if (YjfSDK.instance != null) {
			scoreClient.setNotifier(YjfSDK.instance.getUpdateScordNotifier());
		}
		scoreClient.addScoreFromServer(context, info);
	}
}
