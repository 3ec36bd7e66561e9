/*
 * When the popup configured by PlaqueLoadTask is dismissed, this notifies the caller with action
 * code 6. PlaqueLoadTask installs it on the shared window.
 */
package com.dranero.escore.plaque;

import android.widget.PopupWindow;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

class PlaqueLoadDismissListener implements PopupWindow.OnDismissListener {

    private final UpdateScordNotifier notifier;
    final PlaqueLoadTask loadTask;

    PlaqueLoadDismissListener(PlaqueLoadTask loadTask, UpdateScordNotifier notifier) {
        this.loadTask = loadTask;
        this.notifier = notifier;
    }

    @Override
    public void onDismiss() {
        // With a null notifier the dismissal is silent.
        if (notifier != null) notifier.updateScoreSuccess(6, 0, 0, "\u63d2\u5c4f\u5173\u95ed!");
    }
}
