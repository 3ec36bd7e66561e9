/*
 * Shows the shared PlaqueWallHelper.popupWindow centred over the anchor view. PlaqueLoadTask posts
 * it through runOnUiThread.
 */
package com.dranero.escore.plaque;

import android.view.Gravity;
import android.view.View;

import com.AlsaLia.net.engine.LogUtil;

class PlaqueLoadShowRunnable implements Runnable {

    private final View view;
    final PlaqueLoadTask loadTask;

    PlaqueLoadShowRunnable(PlaqueLoadTask loadTask, View view) {
        this.loadTask = loadTask;
        this.view = view;
    }

    @Override
    public void run() {
        // Any exception from showing is logged with its message and not rethrown, so the popup
        // stays hidden without further signal.
        try {
            PlaqueWallHelper.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            view.postInvalidate();
        } catch (Exception e) {
            LogUtil.error("[ERR]", e.getMessage());
        }
    }
}
