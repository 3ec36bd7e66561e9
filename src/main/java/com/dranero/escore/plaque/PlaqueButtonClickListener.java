/*
 * Handles a tap on the interstitial's button. It closes the popup and clears a state-2 download
 * record so the ad counts as fresh. It then passes ads in state 0 or 3 to DownloadManager, which
 * is the same sequence as the ad_type 3 branch of PlaqueAdClickListener.
 */
package com.dranero.escore.plaque;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 插屏点击监听
 */
class PlaqueButtonClickListener implements OnClickListener {

    /**
     * 广告信息
     */
    private final WallInfo info;

    /**
     * 窗体
     */
    private final PopupWindow window;

    /**
     * 上下文
     */
    private final Context context;

    PlaqueButtonClickListener(PopupWindow window, WallInfo info, Context context) {
        this.window = window;
        this.info = info;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
        //状态为2时重置为0并移除记录
        if (info.state == 2) {
            info.state = 0;
            SdkLauncher.downloadStates.remove(String.valueOf(info.id));
        }
        // After the reset, any state other than 0 or 3 leaves the tap with only the window closed.
        if (info.state == 0 || info.state == 3) {
            DownloadManager.getInstance(null).handleClick(context, info);
        }
    }
}
