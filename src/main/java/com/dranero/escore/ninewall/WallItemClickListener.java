/*
 * Handles a tap on one row of the wall list by reading that row's WallInfo from the adapter's
 * shared list at the position captured when the listener was made. An ad_type of 0 opens
 * DetailActivity with the WallInfo as the serializable extra "wallInfo" and an adType of 2. Any
 * other ad_type stores the WallInfo in the static SdkConfig.currentWallInfo and opens WebActivity
 * with no extras, so the item reaches WebActivity only through that static field.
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

class WallItemClickListener implements View.OnClickListener {

    final WallListAdapter adapter;
    /**
     * Index into adapter.wallInfos fixed at bind time; the list is read again on each tap, so a
     * replaced list decides which entry is opened.
     */
    private final int position;

    WallItemClickListener(WallListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (((WallInfo) this.adapter.wallInfos.get(this.position)).ad_type == 0) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("wallInfo", (Serializable) this.adapter.wallInfos.get(this.position));
            bundle.putInt("adType", 2);
            intent.putExtras(bundle);
            intent.setClass(this.adapter.context, DetailActivity.class);
            this.adapter.context.startActivity(intent);
        } else {
            SdkConfig.currentWallInfo = (WallInfo) this.adapter.wallInfos.get(this.position);
            Intent webIntent = new Intent();
            webIntent.setClass(this.adapter.context, WebActivity.class);
            this.adapter.context.startActivity(webIntent);
        }

    }
}
