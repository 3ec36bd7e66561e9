/*
 * Handles the action button on a score wall row. Download-type items (ad_type 0) go to the
 * download manager, with state 2 reset first. Other types open WebActivity with the item stored in
 * SdkConfig.currentWallInfo.
 */
package com.dranero.escore.scorewall;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

class WallButtonClickListener implements OnClickListener{
	final ScoreWallAdapter adapter;
	
    private final WallInfo wallInfo;

    WallButtonClickListener(ScoreWallAdapter adapter, WallInfo wallInfo) {
        this.adapter = adapter;
        this.wallInfo = wallInfo;
    }
	public void onClick(View v) {
        if(wallInfo.ad_type==0){
            // A failed download is reset so that it can be started again
            if (wallInfo.state == 2) {
                wallInfo.state = 0;
                SdkLauncher.downloadStates.remove(String.valueOf(wallInfo.id));
            }
            // States 0 and 3, including a 2 just reset to 0, reach the download manager; any other
            // state does nothing.
            if (wallInfo.state == 0 || wallInfo.state == 3) {
                // The manager is given the handler of the current ShowWallActivity.
                DownloadManager.getInstance(ShowWallActivity.getInstance().messageHandler).handleClick(adapter.context, wallInfo);
            }
        }else{
            // Stored in the static field before the start, since the intent carries no extras.
            SdkConfig.currentWallInfo = wallInfo;
            Intent intent = new Intent();
            intent.setClass(adapter.context, WebActivity.class);
            adapter.context.startActivity(intent);
        }
	}
	
}
