/*
 * Fetches page pageNumber off the UI thread. Then, on the UI thread, it re-enables paging and
 * hands a non-empty page to refreshAdapter through wallList.
 */
package com.dranero.escore.scorewall;

import java.util.List;

/**
 * 滚动到底部时加载下一页, 在界面线程追加到列表
 */
class PageLoadTask implements Runnable {

	final ShowWallActivity activity;

	PageLoadTask(ShowWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final List list = activity.fetchAdList(activity, ShowWallActivity.pageNumber, 0, 1);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Paging is re-enabled even when the page is dropped or comes back empty.
				activity.nextPageAllowed = true;
				// 积分墙已重新加载或已关闭, 丢弃这一页
				if (activity.loadState == 2) {
					return;
				}
				if (list != null && list.size() > 0) {
					activity.wallList = list;
					activity.refreshAdapter();
				}
			}
		});
	}
}
