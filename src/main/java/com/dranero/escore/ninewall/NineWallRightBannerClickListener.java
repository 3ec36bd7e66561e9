/*
 * Opens the ad in the right banner slot, bannerAds[nextIndex], looked up at click time. An ad_type
 * of 0 opens DetailActivity with the item under "wallInfo" and adType 1. Any other type stores it
 * in SdkConfig.currentWallInfo and opens WebActivity with no extras. Both are started from the
 * static ShowWallNineActivity.instance.
 */
package com.dranero.escore.ninewall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.Serializable;

class NineWallRightBannerClickListener implements View.OnClickListener {

     final ShowWallNineActivity activity;

     NineWallRightBannerClickListener(ShowWallNineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // nextIndex is rewritten by the refresher thread each time it reveals this image.
        if (((WallInfo) this.activity.bannerAds.get(this.activity.nextIndex)).ad_type == 0) {
            intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("wallInfo", (Serializable) this.activity.bannerAds.get(this.activity.nextIndex));
            bundle.putInt("adType", 1);
            intent.putExtras(bundle);
            intent.setClass(ShowWallNineActivity.instance, DetailActivity.class);
            ShowWallNineActivity.instance.startActivity(intent);
        } else {
            SdkConfig.currentWallInfo = (WallInfo) this.activity.bannerAds.get(this.activity.nextIndex);
            intent = new Intent();
            intent.setClass(ShowWallNineActivity.instance, WebActivity.class);
            ShowWallNineActivity.instance.startActivity(intent);
        }

    }
}
