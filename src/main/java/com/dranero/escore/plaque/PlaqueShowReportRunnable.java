/*
 * Reports the displayed ad through ActionReporter with action code 6, the same code the load path
 * uses.
 */
package com.dranero.escore.plaque;

import android.content.Context;

import com.dranero.escore.sdk.download.ActionReporter;

/**
 * 展示统计
 */
class PlaqueShowReportRunnable implements Runnable {

    private final Context context;
    final PlaqueShowTask showTask;

    PlaqueShowReportRunnable(PlaqueShowTask showTask, Context context) {
        this.showTask = showTask;
        this.context = context;
    }

    @Override
    public void run() {
        // The ad is read from static PlaqueWallHelper.adInfo when this runs, so if it is replaced
        // after the thread starts, the newer ad is reported.
        ActionReporter.logAction(context, 6,
                PlaqueWallHelper.adInfo.id, PlaqueWallHelper.adInfo.page_type,
                PlaqueWallHelper.adInfo.bannerTag, PlaqueWallHelper.adInfo.id + "");
    }
}
