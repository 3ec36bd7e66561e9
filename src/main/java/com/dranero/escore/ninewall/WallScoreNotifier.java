package com.dranero.escore.ninewall;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class WallScoreNotifier implements UpdateScordNotifier {
    final NineWallLoadTask host;

    WallScoreNotifier(NineWallLoadTask loadTask) {
        this.host = loadTask;
    }

    @Override
    public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
        this.host.activity.pendingWalls = this.host.activity.fetchAdList(ShowWallNineActivity.instance, ShowWallNineActivity.pageIndex, 2, 1);
        if (this.host.activity.pendingWalls != null && this.host.activity.pendingWalls.size() > 0) {
            ShowWallNineActivity.instance.handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void updateScoreFailed(int action, int errorCode, String message) {
        ShowWallNineActivity.instance.handler.sendEmptyMessage(5);
    }
}
