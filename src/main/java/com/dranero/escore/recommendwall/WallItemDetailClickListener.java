/*
 * Handles a click on a whole row. An ad_type of 0 opens DetailActivity with the serialized entry
 * and adType 1, and other types open WebActivity through SdkConfig.currentWallInfo. In both cases
 * the clicked position is recorded as the adapter's selection afterwards.
 */
package com.dranero.escore.recommendwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

class WallItemDetailClickListener implements View.OnClickListener {
    final WallAdapter adapter;

    private final WallInfo wallInfo;

    private final int position;

    WallItemDetailClickListener(WallAdapter adapter,WallInfo info,int position){
         this.adapter=adapter;
        wallInfo=info;
        this.position=position;
    }

    @Override
    public void onClick(View v) {
        if(wallInfo.ad_type==0){
            Intent i=new Intent();
            Bundle bundle=new Bundle();
            bundle.putSerializable("wallInfo", wallInfo);
            bundle.putInt("adType", 1);
            i.putExtras(bundle);
            i.setClass(adapter.context, DetailActivity.class);
            adapter.context.startActivity(i);
        }else{
            SdkConfig.currentWallInfo=wallInfo;
            Intent i=new Intent();
            i.setClass(adapter.context, WebActivity.class);
            adapter.context.startActivity(i);
        }
        // The adapter is not notified here, so the title marquee moves to this row only when rows
        // are next bound.
        adapter.setSelectedPosition(position);
    }


}
