/*
 * Opens the detail screen for a tapped wall row. Entries with ad_type 0 go to DetailActivity,
 * identified by their list index plus the current sign values. Other entries are handed over
 * through SdkConfig.currentWallInfo and opened in WebActivity. The tapped index then becomes the
 * adapter's selected row.
 */
package com.dranero.escore.scorewall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

class WallItemDetailClickListener implements OnClickListener{
	final ScoreWallAdapter adapter;
	private final WallInfo wallInfo;
    private final int position;

    WallItemDetailClickListener(ScoreWallAdapter adapter, WallInfo wallInfo, int position) {
        this.adapter = adapter;
        this.wallInfo = wallInfo;
        this.position = position;
    }
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// DetailActivity receives only the index, so it must read the entry from the adapter's
		// static list. Changing that list's order would open the wrong entry.
		if(wallInfo.ad_type==0){
            Intent intent = new Intent();
            Bundle bd = new Bundle();
            bd.putInt("adType", 0);
            bd.putInt("adIndex", position);
            bd.putInt("sign_status",SdkConfig.signStatus);
            bd.putInt("isSignIn",SdkConfig.isSign);
            intent.putExtras(bd);
            intent.setClass(adapter.context, DetailActivity.class);
            adapter.context.startActivity(intent);
        }else{
            // The entry is passed through a global field rather than the intent, so WebActivity
            // reads whatever was set last.
            SdkConfig.currentWallInfo=wallInfo;
            Intent intent = new Intent();
            intent.setClass(adapter.context, WebActivity.class);
            adapter.context.startActivity(intent);
        }
        // This updates only the stored index. The highlight changes on screen when the rows are
        // bound again.
        adapter.setSelectedPosition(position);

	}
	
}
