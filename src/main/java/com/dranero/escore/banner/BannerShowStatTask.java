/*
 * Reports one banner display through ActionReporter with action code 6, sending the same item
 * fields as the click report.
 */
package com.dranero.escore.banner;

import android.content.Context;

import com.dranero.escore.sdk.download.ActionReporter;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 发送广告统计数据
 */
class BannerShowStatTask implements Runnable
{
	/**
	 * 数据信息
	 */
	private final WallInfo info;
	private final Context context;

	/**
	 * 构造
	 */
	BannerShowStatTask(Context context, WallInfo info)
	{
		this.context = context;
		this.info = info;
	}

	@Override
	public void run()
	{
		// info must be non-null, or run throws before anything is reported.
		ActionReporter.logAction(this.context, 6, info.id, info.page_type, info.bannerTag, String.valueOf(info.id));
	}
}
