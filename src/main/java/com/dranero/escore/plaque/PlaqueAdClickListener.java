/*
 * Routes a tap on the interstitial ad image by the ad's ad_type. Type 0 opens DetailActivity with
 * the ad as an extra, and type 1 publishes the ad in SdkConfig.currentWallInfo and opens
 * WebActivity. Type 3 closes the popup and hands the ad to DownloadManager. Any other value
 * toggles the mask view and toggle button held in the static PlaqueWallHelper.container; when they
 * are shown, a click report starts on a background thread.
 */
package com.dranero.escore.plaque;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 插屏广告图点击事件
 */
class PlaqueAdClickListener implements OnClickListener {

    /**
     * 广告详情
     */
    private final WallInfo info;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * 窗体
     */
    private final PopupWindow window;

    PlaqueAdClickListener(WallInfo info, Context context, PopupWindow window) {
        this.info = info;
        this.context = context;
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        // Types are tested in the order 0, 1, 3, so a value such as 2 or 4 falls through to the
        // toggle branch.
        if (info.ad_type == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("wallInfo", info);
            // Every ad opened from this listener carries the fixed adType extra 5, whatever its
            // own ad_type is.
            bundle.putInt("adType", 5);
            intent.putExtras(bundle);
            intent.setClass(context, DetailActivity.class);
            context.startActivity(intent);
        } else if (info.ad_type == 1) {
            // WebActivity gets the ad from the static SdkConfig.currentWallInfo, not from the intent.
            SdkConfig.currentWallInfo = info;
            Intent intent = new Intent();
            intent.setClass(context, WebActivity.class);
            context.startActivity(intent);
        } else if (info.ad_type == 3) {
            // The window is dismissed before any state check, so the popup closes even when no
            // download action follows.
            window.dismiss();
            // A state of 2 is reset to 0 and its record under the id string is removed, so it
            // passes the next check; for example, 2 becomes 0 and handleClick runs, while 1 does
            // nothing.
            if (this.info.state == 2) {
                this.info.state = 0;
                SdkLauncher.downloadStates.remove(String.valueOf(this.info.id));
            }
            if (this.info.state == 0 || this.info.state == 3) {
                DownloadManager.getInstance(null).handleClick(context, this.info);
            }
        } else {
            // View.INVISIBLE matches neither case, so nothing happens.
            switch (PlaqueWallHelper.toggleButton.getVisibility()) {
                case View.VISIBLE:
                    PlaqueWallHelper.toggleButton.setVisibility(View.GONE);
                    // Index 3 is removed before index 2; reversing them would shift the button
                    // down to 2 and then remove the wrong child or fail.
                    PlaqueWallHelper.container.removeViewAt(3);
                    PlaqueWallHelper.container.removeViewAt(2);
                    break;
                // Only this branch, when the views are being shown, reports a click; hiding them
                // reports nothing.
                case View.GONE:
                    // This re-inserts the mask at 2 and then the button at 3, mirroring the
                    // removal order; the container must already hold at least two children.
                    PlaqueWallHelper.container.addView(PlaqueWallHelper.maskView, 2);
                    PlaqueWallHelper.container.addView(PlaqueWallHelper.toggleButton, 3);
                    PlaqueWallHelper.toggleButton.setVisibility(View.VISIBLE);

                    // A null version string still animates; only versions containing
                    // "Android4.1.2" skip the slide.
                    if (DeviceInfo.getOsVersion() == null || !DeviceInfo.getOsVersion().contains("Android4.1.2")) {
                        // The button starts 500 px to the right and slides to its resting place
                        // over 200 ms.
                        TranslateAnimation slideIn = new TranslateAnimation(500, 0, 0, 0);
                        slideIn.setDuration(200);
                        slideIn.setFillAfter(true);//动画终止时停留在最后一帧，不然会回到没有执行animtior之前的状态
                        PlaqueWallHelper.toggleButton.startAnimation(slideIn);
                    }
                    //统计
                    new Thread(new PlaqueClickReportRunnable(this, context, info)).start();
                    break;
            }
        }
    }
}
