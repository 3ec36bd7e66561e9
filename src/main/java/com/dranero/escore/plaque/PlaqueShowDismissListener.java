/*
 * When the popup configured by PlaqueShowTask is dismissed, this notifies the caller, if any, with
 * action code 6. PlaqueShowTask installs it on the shared window, replacing any earlier listener.
 */
package com.dranero.escore.plaque;

import android.widget.PopupWindow;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 插屏展示关闭回调
 */
class PlaqueShowDismissListener implements PopupWindow.OnDismissListener {

    private final UpdateScordNotifier notifier;
    final PlaqueShowTask showTask;

    PlaqueShowDismissListener(PlaqueShowTask showTask, UpdateScordNotifier notifier) {
        this.showTask = showTask;
        this.notifier = notifier;
    }

    @Override
    public void onDismiss() {
        if (notifier != null) notifier.updateScoreSuccess(6, 0, 0, "\u63d2\u5c4f\u5173\u95ed!");
    }
}
