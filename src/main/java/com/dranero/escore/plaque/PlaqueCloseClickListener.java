/*
 * Closes the interstitial popup when its close control is tapped. The dismissal fires whichever
 * dismiss listener the show or load task last set on the window.
 */
package com.dranero.escore.plaque;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;

/**
 * 插屏关闭点击监听
 */
class PlaqueCloseClickListener implements OnClickListener {

    /**
     * 窗体
     */
    private final PopupWindow window;

    PlaqueCloseClickListener(PopupWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
    }
}
