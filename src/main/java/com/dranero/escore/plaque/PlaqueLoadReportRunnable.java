/*
 * Reports the loaded ad through ActionReporter with action code 6, its id, page type and banner
 * tag. PlaqueLoadTask starts it on its own thread after posting the popup for display.
 */
package com.dranero.escore.plaque;

import android.content.Context;

import com.dranero.escore.sdk.download.ActionReporter;
import com.dranero.escore.sdk.widget.WallInfo;

class PlaqueLoadReportRunnable implements Runnable {

    private final Context context;
    private final WallInfo info;
    final PlaqueLoadTask loadTask;

    PlaqueLoadReportRunnable(PlaqueLoadTask loadTask, Context context, WallInfo info) {
        this.loadTask = loadTask;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        ActionReporter.logAction(context, 6, info.id, info.page_type, info.bannerTag, info.id + "");
    }
}
