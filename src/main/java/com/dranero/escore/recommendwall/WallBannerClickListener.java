/*
 * Handles a banner click by reading the WallInfo at the activity's current bannerPosition in
 * bannerList. An ad_type of 0 opens DetailActivity, with the entry serialized under "wallInfo" and
 * adType 1. Any other type stores the entry in SdkConfig.currentWallInfo and opens WebActivity.
 * The static ShowWallRecommendActivity.instance is used to start both activities.
 */
package com.dranero.escore.recommendwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.Serializable;

class WallBannerClickListener implements View.OnClickListener {

    final  ShowWallRecommendActivity activity;


    WallBannerClickListener(ShowWallRecommendActivity activity){
        this.activity=activity;
    }

    @Override
    public void onClick(View v) {
        // The index is read at click time, so it follows whichever banner is showing at that
        // moment.
        if(((WallInfo) activity.bannerList.get(activity.bannerPosition)).ad_type==0){
            Intent i=new Intent();
            Bundle bundle=new Bundle();
            bundle.putSerializable("wallInfo", (Serializable) activity.bannerList.get(activity.bannerPosition));
            bundle.putInt("adType", 1);

            i.putExtras(bundle);
            i.setClass(ShowWallRecommendActivity.instance, DetailActivity.class);

            ShowWallRecommendActivity.instance.startActivity(i);
        }else{
            // WebActivity gets the entry through this static field rather than through intent
            // extras.
            SdkConfig.currentWallInfo=(WallInfo) activity.bannerList.get(activity.bannerPosition);
            Intent i=new Intent();
            i.setClass(ShowWallRecommendActivity.instance, WebActivity.class);
            ShowWallRecommendActivity.instance.startActivity(i);
        }
    }
}
