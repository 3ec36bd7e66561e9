package com.dranero.escore.recommendwall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.Serializable;

class WallItemClickListener  implements OnClickListener{

	final ShowWallRecommendActivity activity;
	
	WallItemClickListener(ShowWallRecommendActivity activity) {
		this.activity = activity;
	}	
	
	@Override
	public void onClick(View v) {
		  if (((WallInfo)activity.bannerList.get(activity.bannerPosition)).ad_type == 0) {// 下载类型
		        Intent intent = new Intent();
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("wallInfo", (Serializable)activity.bannerList.get(activity.bannerPosition));
		        bundle.putInt("adType", 1);
		        intent.putExtras(bundle);
		        intent.setClass(ShowWallRecommendActivity.instance, DetailActivity.class);
		        ShowWallRecommendActivity.instance.startActivity(intent);
		      }else {// Web类型
		        SdkConfig.currentWallInfo = (WallInfo) activity.bannerList.get(activity.bannerPosition);
		        Intent intent = new Intent();
		        intent.setClass(ShowWallRecommendActivity.instance, WebActivity.class);
		        ShowWallRecommendActivity.instance.startActivity(intent);
		      }

		
	}
}
