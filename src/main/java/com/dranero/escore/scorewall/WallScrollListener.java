/*
 * Loads the next page when the list comes to rest at its end. onScroll records the index of the
 * last visible row; when scrolling goes idle and that row lies one past the adapter's last item,
 * the listener either starts the next page's load or, once pageNumber equals SdkConfig.pageCount,
 * removes the footer view.
 */
package com.dranero.escore.scorewall;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.dranero.escore.sdk.SdkConfig;

class WallScrollListener implements OnScrollListener {

   WallScrollListener(ShowWallActivity activity) {
      this.activity = activity;
   }

   final ShowWallActivity activity;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int totalCount = activity.adapter.getCount();
        int endOfListPosition = totalCount - 1;
        // A scrollState of 0 is the idle state; with 10 adapter items, for example,
        // endOfListPosition is 9 and the check passes only when lastVisibleRow is 10, the row
        // after the last item.
        if (scrollState == 0) {
            if (activity.lastVisibleRow == endOfListPosition + 1) {
                if (activity.nextPageAllowed && ShowWallActivity.pageNumber < SdkConfig.pageCount) {
                    // nextPageAllowed is cleared so further idle events do not start a second request for
                    // the same page.
                    activity.nextPageAllowed = false;
                    ShowWallActivity.pageNumber += 1;
                    activity.loadState = 1;
                    activity.startRefreshThread();
                } else if (ShowWallActivity.pageNumber == SdkConfig.pageCount) {
                    activity.wallLayout.listView.removeFooterView(activity.footerView);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.lastVisibleRow = firstVisibleItem + visibleItemCount - 1;
    }
}
