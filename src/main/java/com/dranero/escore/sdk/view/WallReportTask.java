/*
 * Runnable that reports an action for a given wall entry through ActionReporter, passing the
 * entry's own page_type where AdReportTask passes DetailActivity.adType; run never reads loadTask.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;

import com.dranero.escore.sdk.download.ActionReporter;
import com.dranero.escore.sdk.widget.WallInfo;

class WallReportTask implements Runnable {

	final DetailLoadTask loadTask;
	private final Context context;
	private final WallInfo wallInfo;

	WallReportTask(DetailLoadTask loadTask, Context context, WallInfo wallInfo) {
		this.loadTask = loadTask;
		this.context = context;
		this.wallInfo = wallInfo;
	}

	@Override
	public void run() {
		ActionReporter
				.logAction(context, 7, wallInfo.id.intValue(), wallInfo.page_type, wallInfo.bannerTag, wallInfo.id + "");
	}
}
