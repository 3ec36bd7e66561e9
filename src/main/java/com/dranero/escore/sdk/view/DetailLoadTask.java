/*
 * Worker task that fetches the ad detail. On success it stores the detail on the SDK, messages the
 * app's handler and then starts a separate thread that reports the view; on failure nothing is
 * sent.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;

import com.dranero.escore.sdk.widget.DetailInfo;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 详情接口: 获取广告详情, 通知应用的 Handler (消息 0), 并汇报浏览
 */
class DetailLoadTask implements Runnable {

	final DetailSDK sdk;
	private final Context context;
	private final WallInfo wallInfo;

	DetailLoadTask(DetailSDK sdk, Context context, WallInfo wallInfo) {
		this.sdk = sdk;
		this.context = context;
		this.wallInfo = wallInfo;
	}

	@Override
	public void run() {
		DetailInfo info = sdk.detailFromServer(context, wallInfo.id.intValue());
		if (info != null) {
			// Stored before message 0 so the handler finds it.
			sdk.info = info;
			sdk.mHandler.sendEmptyMessage(0);
			new Thread(new WallReportTask(this, context, wallInfo)).start();
		}
	}
}
