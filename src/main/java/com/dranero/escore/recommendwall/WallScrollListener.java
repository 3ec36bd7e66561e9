/*
 * Loads more pages when scrolling stops with the footer in view, and removes the footer once
 * pageNo reaches pageCount.
 */
package com.dranero.escore.recommendwall;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.dranero.escore.sdk.SdkConfig;

class WallScrollListener implements OnScrollListener{

	final ShowWallRecommendActivity activity;
	
	WallScrollListener(ShowWallRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int listSize = activity.adapter.getCount(); // 总共的适配器内容的数量
		// The footer follows the items, so its position equals the item count: with 10 items it is
		// at position 10.
		int footerPosition = listSize - 1 + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& activity.lastVisibleItem == footerPosition) {
			if (activity.canLoadMore
					&& ShowWallRecommendActivity.pageNo < SdkConfig.pageCount) {
				// canLoadMore is cleared so later idle events do not start a second load, and
				// pageNo is advanced before loading starts.
				activity.canLoadMore = false;
				++ShowWallRecommendActivity.pageNo;
				activity.loadState = 1;
				activity.loadNextPage();// 加载下一页
			}
			if (ShowWallRecommendActivity.pageNo == SdkConfig.pageCount) { // 刷新加载完后，更新footerView
				activity.wallLayout.listView
						.removeFooterView(activity.footerView);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		activity.visibleItemCount = visibleItemCount;
		// For example, first position 5 with 6 rows visible gives 10.
		activity.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
	}
}
