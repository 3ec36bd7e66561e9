/*
 * Handles the action button of a wall row. Entries with ad_type 0 go to the DownloadManager, and
 * other types open WebActivity through SdkConfig.currentWallInfo.
 */
package com.dranero.escore.recommendwall;

import android.content.Intent;
import android.view.View;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

class WallButtonClickListener implements android.view.View.OnClickListener {

    final  WallAdapter adapter;

    private final WallInfo wallInfo;

    WallButtonClickListener(WallAdapter adapter,WallInfo info){
        this.adapter=adapter;
        this.wallInfo=info;
    }

    @Override
    public void onClick(View v) {
        if(wallInfo.ad_type==0) {
            // State 2 is first reset to 0, with its id removed from downloadStates as a string
            // key, so it falls into the next branch. For example, state 2 becomes 0 and then
            // handleClick runs. State 1 does nothing.
            if (wallInfo.state == 2) {
                wallInfo.state = 0;
                SdkLauncher.downloadStates.remove(String.valueOf(wallInfo.id));
            }
            if (wallInfo.state == 0 || wallInfo.state == 3) {
                DownloadManager.getInstance(ShowWallRecommendActivity.instance.handler).handleClick(adapter.context, wallInfo);
            }
        }else{
            SdkConfig.currentWallInfo=wallInfo;
            Intent i=new Intent();
            i.setClass(adapter.context, WebActivity.class);

            adapter.context.startActivity(i);
        }
    }

}
