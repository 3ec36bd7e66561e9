package com.dranero.escore.recommendwall;

import com.dranero.escore.sdk.download.ActionReporter;

/**
 * Runs after a page is shown: reports the ids of its ads (adIdList) as shown (action 6).
 */
class WallLoadedTask implements Runnable {

	final WallMessageHandler handler;

	WallLoadedTask(WallMessageHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		ActionReporter.logAction(handler.activity, 6, 0, 1, 0,
				handler.activity.adIdList);
	}
}
