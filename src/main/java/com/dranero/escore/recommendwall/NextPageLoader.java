package com.dranero.escore.recommendwall;

import java.util.List;

/**
 * Loads page pageNo off the UI thread, then appends it on the UI thread and lets the scroll
 * listener load again. Once the wall is closed (loadState 2) the result is dropped.
 */
class NextPageLoader implements Runnable {

	final ShowWallRecommendActivity activity;

	NextPageLoader(ShowWallRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final List list = activity.requestAdList(activity,
				ShowWallRecommendActivity.pageNo, 1, 1);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.canLoadMore = true;
				if (activity.loadState == 2) {// 墙已关闭
					return;
				}
				if (list != null && list.size() > 0) {
					activity.recommendList = list;
					activity.refreshAdapter();
				}
			}
		});
	}
}
