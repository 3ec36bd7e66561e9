/*
 * Runnable that reports an action for the current wall entry through ActionReporter, passing the
 * static DetailActivity.adType; DetailHandler runs it on a new thread.
 */
package com.dranero.escore.sdk.view;

import com.dranero.escore.sdk.download.ActionReporter;

class AdReportTask implements Runnable {

	final DetailHandler handler;

	AdReportTask(DetailHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		ActionReporter.logAction(handler.activity, 7, handler.activity.wallInfo.id.intValue(), DetailActivity.adType, handler.activity.wallInfo.bannerTag, handler.activity.wallInfo.id + "");
	}
}
