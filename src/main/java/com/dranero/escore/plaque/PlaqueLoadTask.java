/*
 * Fetches one interstitial ad on a worker thread, downloads its image and, on success, configures
 * the shared PlaqueWallHelper popup and posts it to the UI thread. The context must be an
 * Activity, since it is cast for runOnUiThread. The optional notifier gets an action 5 success
 * after the show is posted, or an action 5 failure with code 400 when the network is down, no ad
 * returns or the image fetch fails. Every path ends by resetting PlaqueWallHelper.loadState to 0.
 */
package com.dranero.escore.plaque;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.ImageCache;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.List;

/**
 * 加载任务
 */
class PlaqueLoadTask implements Runnable {

    private final Context context;
    private final int type;
    private final UpdateScordNotifier notifier;
    private final View view;
    final PlaqueShowTask showTask;

    PlaqueLoadTask(PlaqueShowTask showTask, Context context, int type, UpdateScordNotifier notifier,
                   View view) {
        this.showTask = showTask;
        this.context = context;
        this.type = type;
        this.notifier = notifier;
        this.view = view;
    }

    @Override
    public void run() {
        if (DeviceInfo.isNetworkAvailable(context)) {
            //广告类型
            int imageType = type == YjfSDK.ADIMAGE_FLAG_PLAQUE_CROSS ? YjfSDK.ADIMAGE_FLAG_PLAQUE_CROSS : YjfSDK.ADIMAGE_FLAG_PLAQUE_VERTICAL;
            // Only the first entry of the returned list is used; a null or empty list is reported
            // as a failure.
            List<WallInfo> list = PlaqueWallHelper.fetchAdList(context, -1, 5, imageType);
            if (list != null && list.size() > 0) {
                WallInfo adInfo = list.get(0);
                //判断是否安装
                PlaqueWallHelper.installed = PackageUtil.isPackageInstalled(context, adInfo.packageName);
                // The cached stream is cleared before fetching, so PlaqueShowTask, which reads it,
                // cannot show the previous ad's image meanwhile.
                PlaqueWallHelper.adImageStream = null;
                // The check is case-sensitive, so a URL ending in ".GIF" is treated as not a gif.
                if (adInfo.adimage_url.endsWith("gif")) {
                    PlaqueWallHelper.isGifAd = true;
                } else {
                    PlaqueWallHelper.isGifAd = false;
                }
                PlaqueWallHelper.adImageStream = ImageCache.fetchImageStream(context, adInfo.adimage_url);
                if (PlaqueWallHelper.adImageStream != null) {
                    // The window is created once and reused; later loads only replace its content,
                    // size and dismiss listener.
                    if (PlaqueWallHelper.popupWindow == null) {
                        PlaqueWallHelper.popupWindow = new PopupWindow(context);
                        PlaqueWallHelper.popupWindow.setFocusable(true);
                        PlaqueWallHelper.popupWindow.setTouchable(true);
                        PlaqueWallHelper.popupWindow.setOutsideTouchable(true);
                        PlaqueWallHelper.popupWindow.setBackgroundDrawable(null);
                    }
                    //插屏整体view
                    View popupView = PlaqueWallHelper.buildPlaqueView(context, PlaqueWallHelper.popupWindow, adInfo, adInfo.adimage_width / 2,
                            adInfo.adimage_height / 2);
                    PlaqueWallHelper.popupWindow.setContentView(popupView);
                    // The popup is half the ad image size, converted from dp to pixels; for
                    // example, a 601x500 image gives 300x250 dp, since integer division truncates.
                    PlaqueWallHelper.popupWindow.setWidth(DeviceInfo.dpToPx(context, adInfo.adimage_width / 2));
                    PlaqueWallHelper.popupWindow.setHeight(DeviceInfo.dpToPx(context, adInfo.adimage_height / 2));
                    // This replaces any earlier listener, so only the notifier of the latest load
                    // hears of the close.
                    PlaqueWallHelper.popupWindow.setOnDismissListener(new PlaqueLoadDismissListener(this, notifier));
                    ((Activity) context).runOnUiThread(new PlaqueLoadShowRunnable(this, view));

                    // Success is reported right after posting, before the popup appears; a failure
                    // while showing is only logged.
                    if (notifier != null) notifier.updateScoreSuccess(5, 0, 0, "\u63d2\u5c4f\u52a0\u8f7d\u6210\u529f!");
                    //统计
                    new Thread(new PlaqueLoadReportRunnable(this, context, adInfo)).start();
                } else {
                    if (notifier != null) notifier.updateScoreFailed(5, 400, "\u83b7\u53d6\u56fe\u7247\u5931\u8d25!");
                }
            } else {
                if (notifier != null) notifier.updateScoreFailed(5, 400, "\u83b7\u53d6\u6570\u636e\u5931\u8d25!");
            }
        } else {
            if (notifier != null) notifier.updateScoreFailed(5, 400, "\u7f51\u7edc\u5f02\u5e38!");
        }
        // The state is reset on success and on every failure path alike.
        PlaqueWallHelper.loadState = 0;
    }
}
