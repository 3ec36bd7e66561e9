/*
 * Worker task that logs action 7 for the activity's web ad with its id, page type, banner tag and
 * id as text; it logs nothing when the activity has no wall entry.
 */
package com.dranero.escore.sdk.view;

import com.dranero.escore.sdk.download.ActionReporter;

/**
 * 汇报网页广告的浏览
 */
class WebStatTask implements Runnable {

	final WebActivity activity;

	WebStatTask(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.wallInfo != null) {
			ActionReporter.logAction(activity, 7, activity.wallInfo.id.intValue(), activity.wallInfo.page_type,
					activity.wallInfo.bannerTag, activity.wallInfo.id + "");
		}
	}
}
