/*
 * Routes a tap on a banner item by its ad_type. Type 0 opens DetailActivity with the item in the
 * extras. Type 1 stores the item in SdkConfig.currentWallInfo and opens WebActivity. Type 3 passes
 * the item to DownloadManager. Any other type toggles an overlay built from BannerLoader's static
 * maskView and buttonView, and a click is reported only when that overlay opens.
 */
package com.dranero.escore.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 广告点击处理: 按广告类型打开详情页、网页、开始下载, 或展开/收起按钮视图.
 */
class BannerClickListener implements View.OnClickListener
{
	/**
	 * 数据信息
	 */
	private final WallInfo info;
	private final Context context;
	private final RelativeLayout layout;

	/**
	 * 构造
	 */
	BannerClickListener(WallInfo info, Context context, RelativeLayout layout)
	{
		this.info = info;
		this.context = context;
		this.layout = layout;
	}

	public void onClick(View v)
	{
		// Items without an id are ignored, because the id keys both the download map and the click
		// report.
		if (info == null || info.id == null)
		{
			return;
		}

		if (info.ad_type == 0)
		{
			Intent intent = new Intent();

			Bundle bundle = new Bundle();
			// The detail page receives the whole item under "wallInfo" and a fixed adType of 4.
			bundle.putSerializable("wallInfo", info);
			bundle.putInt("adType", 4);
			intent.putExtras(bundle);
			intent.setClass(this.context, DetailActivity.class);
			this.context.startActivity(intent);
		}
		else if (info.ad_type == 1)
		{
			// WebActivity gets no extras and reads the item from this static field, so the field
			// must be set before startActivity.
			SdkConfig.currentWallInfo = info;
			Intent intent = new Intent();
			intent.setClass(this.context, WebActivity.class);
			this.context.startActivity(intent);
		}
		else if (info.ad_type == 3)
		{
			// A state of 2 is reset to 0 and its download entry, keyed by the id as a string, is
			// dropped, so the check below sends the item to the download manager again.
			if (info.state == 2)
			{
				info.state = 0;
				SdkLauncher.downloadStates.remove(String.valueOf(info.id));
			}
			// Only states 0 and 3 reach handleClick; a tap on an item in state 1 does nothing.
			if (info.state == 0 || info.state == 3)
			{
				DownloadManager.getInstance(null).handleClick(this.context, info);
			}
		}
		else
		{
			switch (BannerLoader.buttonView.getVisibility())
			{
				case View.VISIBLE:
					// Index 2 is removed before index 1, so index 1 still points at the mask when
					// it is removed.
					this.layout.removeViewAt(2);
					this.layout.removeViewAt(1);
					BannerLoader.buttonView.setVisibility(View.GONE);
					break;
				default:
				{
					// check views count
					while (this.layout.getChildCount() > 1)
					{
						this.layout.removeViewAt(1);
					}
					this.layout.addView(BannerLoader.maskView, 1);
					this.layout.addView(BannerLoader.buttonView, 2);

					if (DeviceInfo.getOsVersion() != null && 
							DeviceInfo.getOsVersion().contains("Android4.1.2"))
					{
						// no animation
					}
					else
					{
						// The button slides in from 500 px to the right over 200 ms, and fillAfter
						// keeps it at the end position.
						Animation anim = new TranslateAnimation(500.0F, 0.0F, 0.0F, 0.0F);
				        anim.setDuration(200L);
				        anim.setFillAfter(true);
				        BannerLoader.buttonView.startAnimation(anim);
					}
					
					BannerLoader.buttonView.setVisibility(View.VISIBLE);
					// 向服务器报告一次点击
					new Thread(new BannerClickStatTask(this, this.context, this.info)).start();
					break;
				}
			}
		}
	}
}
