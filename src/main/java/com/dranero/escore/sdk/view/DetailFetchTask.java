/*
 * Worker-thread fetch of the detail for the activity's wall id.
 */
package com.dranero.escore.sdk.view;

import com.dranero.escore.sdk.http.AdDetailFetcher;

/**
 * 从服务器获取广告详情, 交给 DetailHandler (0 成功, 1 失败)
 */
class DetailFetchTask implements Runnable {

	final DetailActivity activity;

	DetailFetchTask(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.detailInfo = AdDetailFetcher.getAdDetail(activity, activity.wallInfo.id.intValue());
		// Stored before the message is sent, so the handler can read the result.
		activity.handler.sendEmptyMessage(activity.detailInfo != null ? 0 : 1);
	}
}
