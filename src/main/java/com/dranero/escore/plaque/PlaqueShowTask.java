/*
 * Shows the interstitial from a worker thread. It first waits while PlaqueWallHelper.loading is 1,
 * then uses the cached image stream and PlaqueWallHelper.adInfo to build the shared popup and post
 * it to the UI thread. With no cached image it starts a PlaqueLoadTask instead. Both paths then
 * call preloadPlaque for the same type, and the context must be an Activity, since it is cast for
 * runOnUiThread.
 */
package com.dranero.escore.plaque;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 展示任务
 */
class PlaqueShowTask implements Runnable {

    private final Context context;
    private final View view;
    private final UpdateScordNotifier notifier;
    private final int type;

    PlaqueShowTask(Context context, UpdateScordNotifier notifier, int type, View view) {
        this.context = context;
        this.notifier = notifier;
        this.type = type;
        this.view = view;
    }

    @Override
    public void run() {
        // This polls once a second with no timeout; an interrupt is printed and polling continues.
        while (PlaqueWallHelper.loading == 1) {
            try {
                //睡眠一秒
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        //插屏已缓存
        if (PlaqueWallHelper.adImageStream != null) {
            // The window is created once and shared with PlaqueLoadTask, which reuses it the same
            // way.
            if (PlaqueWallHelper.popupWindow == null) {
                PlaqueWallHelper.popupWindow = new PopupWindow(context);
                PlaqueWallHelper.popupWindow.setFocusable(true);
                PlaqueWallHelper.popupWindow.setTouchable(true);
                PlaqueWallHelper.popupWindow.setOutsideTouchable(true);
                PlaqueWallHelper.popupWindow.setBackgroundDrawable(null);
            }
            //插屏整体view
            View popupView = PlaqueWallHelper.buildPlaqueView(context, PlaqueWallHelper.popupWindow, PlaqueWallHelper.adInfo, PlaqueWallHelper.adInfo.adimage_width / 2, PlaqueWallHelper.adInfo.adimage_height / 2);
            PlaqueWallHelper.popupWindow.setContentView(popupView);
            // The size follows the same half-size rule as PlaqueLoadTask: a 720-wide image gives
            // 360 dp.
            PlaqueWallHelper.popupWindow.setWidth(DeviceInfo.dpToPx(context, PlaqueWallHelper.adInfo.adimage_width / 2));
            PlaqueWallHelper.popupWindow.setHeight(DeviceInfo.dpToPx(context, PlaqueWallHelper.adInfo.adimage_height / 2));
            // This replaces the listener, so the close is reported to this task's notifier.
            PlaqueWallHelper.popupWindow.setOnDismissListener(new PlaqueShowDismissListener(this, notifier));
            //ui线程中展示插屏
            ((Activity) context).runOnUiThread(new PlaqueShowRunnable(this, view));
            // Success is sent before the UI thread has shown the popup.
            if (notifier != null) notifier.updateScoreSuccess(5, 0, 0, "\u63d2\u5c4f\u52a0\u8f7d\u6210\u529f!");
            //统计曝光
            new Thread(new PlaqueShowReportRunnable(this, context)).start();
            //重置加载状态
            PlaqueWallHelper.loadState = 0;
            //预加载插屏
            PlaqueWallHelper.preloadPlaque(context, type);
        } else {
            //加载插屏
            new Thread(new PlaqueLoadTask(this, context, type, notifier, view)).start();
            // The preload is called right after the load thread starts, without waiting for it to
            // finish.
            PlaqueWallHelper.preloadPlaque(context, type);
        }
    }
}
