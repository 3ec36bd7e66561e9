/*
 * Sends one click report with action code 4, the ad id, page type, banner tag and the id as text
 * through ActionReporter. PlaqueAdClickListener starts it on its own thread, so the report runs
 * off the UI thread.
 */
package com.dranero.escore.plaque;

import android.content.Context;

import com.dranero.escore.sdk.download.ActionReporter;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 插屏点击上报
 */
class PlaqueClickReportRunnable implements Runnable {

    private final Context context;
    private final WallInfo info;
    final PlaqueAdClickListener adClickListener;

    PlaqueClickReportRunnable(PlaqueAdClickListener adClickListener, Context context, WallInfo info) {
        this.adClickListener = adClickListener;
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        ActionReporter.logAction(context, 4, info.id, info.page_type, info.bannerTag, info.id + "");
    }
}
