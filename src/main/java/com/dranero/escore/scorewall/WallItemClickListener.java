package com.dranero.escore.scorewall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.Serializable;

class WallItemClickListener implements View.OnClickListener {

	final ShowWallActivity owner;
	
	WallItemClickListener(ShowWallActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (((WallInfo) owner.bannerInfos.get(owner.bannerPosition)).ad_type == 0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("wallInfo", (Serializable) owner.bannerInfos.get(owner.bannerPosition));
			bundle.putInt("adType", 0);
			intent.putExtras(bundle);
			intent.setClass(ShowWallActivity.instance, DetailActivity.class);
			ShowWallActivity.instance.startActivity(intent);
		} else {
			SdkConfig.currentWallInfo = (WallInfo) owner.bannerInfos.get(owner.bannerPosition);
			Intent intent = new Intent();
			intent.setClass(ShowWallActivity.instance, WebActivity.class);
			ShowWallActivity.instance.startActivity(intent);
		}

	}

}
