/*
 * Shows the shared PlaqueWallHelper.popupWindow centred over the anchor view. PlaqueShowTask posts
 * it to the UI thread.
 */
package com.dranero.escore.plaque;

import android.view.Gravity;
import android.view.View;

import com.AlsaLia.net.engine.LogUtil;

/**
 * 展示线程
 */
class PlaqueShowRunnable implements Runnable {

    private final View view;
    final PlaqueShowTask showTask;

    PlaqueShowRunnable(PlaqueShowTask showTask, View view) {
        this.showTask = showTask;
        this.view = view;
    }

    @Override
    public void run() {
        // Exceptions are logged with their message only, so a failed show does not reach
        // PlaqueShowTask, which has already reported success.
        try {
            PlaqueWallHelper.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            view.postInvalidate();
        } catch (Exception e) {
            LogUtil.error("[ERR]", e.getMessage());
        }
    }
}
