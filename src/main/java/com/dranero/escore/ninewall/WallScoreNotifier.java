/*
 * Score-update callback for a NineWallLoadTask. On success it fetches a page of grid ads for the
 * current pageIndex into the activity's pendingWalls and sends message 4 only if that list is
 * non-empty, so a null or empty result sends no message at all. On failure it sends message 5.
 */
package com.dranero.escore.ninewall;

import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class WallScoreNotifier implements UpdateScordNotifier {
    final NineWallLoadTask loadTask;

    WallScoreNotifier(NineWallLoadTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
        this.loadTask.activity.pendingWalls = this.loadTask.activity.fetchAdList(ShowWallNineActivity.instance, ShowWallNineActivity.pageIndex, YjfSDK.PAGE_TYPE_GRID, 1);
        if (this.loadTask.activity.pendingWalls != null && this.loadTask.activity.pendingWalls.size() > 0) {
            ShowWallNineActivity.instance.handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void updateScoreFailed(int action, int errorCode, String message) {
        ShowWallNineActivity.instance.handler.sendEmptyMessage(5);
    }
}
