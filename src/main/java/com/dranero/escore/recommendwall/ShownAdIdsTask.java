package com.dranero.escore.recommendwall;

import com.dranero.escore.sdk.download.ActionReporter;

/**
 * Reports the ids handed to the host by getAdList as shown (action 6), comma separated.
 */
class ShownAdIdsTask implements Runnable {

	final RecommendAdListSDK sdk;
	private final StringBuffer ids;

	ShownAdIdsTask(RecommendAdListSDK sdk, StringBuffer ids) {
		this.sdk = sdk;
		this.ids = ids;
	}

	@Override
	public void run() {
		ActionReporter.logAction(sdk.context, 6, 0, 1, 0, ids.toString());
	}
}
