/*
 * Process-wide entry point for interstitial ads, kept in a lazily created static instance. Each
 * getInstance call replaces the stored context, while a null notifier keeps the one set earlier.
 * preloadingPlaque and getPlaque go straight to PlaqueWallHelper when SdkConfig.appId is set and
 * non-empty. Otherwise they start YjfSDK initialisation with empty arguments and a callback that
 * carries the type (and the view), leaving the helper call to that callback.
 */
package com.dranero.escore.plaque;

import android.content.Context;
import android.view.View;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

public class PlaqueSDK {

    /**
     * Holds the context from the latest getInstance call for as long as the static instance lives.
     */
    Context context = null;

    UpdateScordNotifier updateScordNotifier = null;

    public static PlaqueSDK instance = null;

    private PlaqueSDK() {
    }

    public static PlaqueSDK getInstance(Context context, UpdateScordNotifier notifier) {
        if (instance == null) {
            instance = new PlaqueSDK();
        }

        instance.setContext(context);
        if (notifier != null) {
            instance.setUpdateScordNotifier(notifier);
        }

        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setUpdateScordNotifier(UpdateScordNotifier updateScordNotifier) {
        this.updateScordNotifier = updateScordNotifier;
    }

    public UpdateScordNotifier getUpdateScordNotifier() {
        return this.updateScordNotifier;
    }

    public void preloadingPlaque(int type) {
        if (SdkConfig.appId != null && !SdkConfig.appId.equals("")) {
            PlaqueWallHelper.preloadPlaque(this.context, type);
        } else {
            YjfSDK.getInstance(this.context, new PlaqueSdkScoreCallback(this, type)).initInstance("", "", "", "");
        }

    }

    public void getPlaque(View view, int type) {
        if (SdkConfig.appId != null && !SdkConfig.appId.equals("")) {
            PlaqueWallHelper.showPlaque(this.context, view, type, this.updateScordNotifier);
        } else {
            YjfSDK.getInstance(this.context, new PlaqueSdkViewScoreCallback(this, view, type)).initInstance("", "", "", "");
        }

    }
}
