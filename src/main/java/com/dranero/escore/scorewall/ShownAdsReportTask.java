/*
 * Logs action 6 with page type 0 for adIds, read from the activity when the task runs.
 */
package com.dranero.escore.scorewall;

import com.dranero.escore.sdk.download.ActionReporter;

/**
 * 列表显示后, 汇报本页展示的广告
 */
class ShownAdsReportTask implements Runnable {

	final WallHandler handler;

	ShownAdsReportTask(WallHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		ActionReporter.logAction(handler.activity, 6, 0, 0, 0, handler.activity.adIds);
	}
}
