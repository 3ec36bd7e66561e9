/*
 * Reports one banner click through ActionReporter with action code 4. It sends the item's id,
 * page_type and bannerTag, and the id again as a string.
 */
package com.dranero.escore.banner;

import android.content.Context;

import com.dranero.escore.sdk.download.ActionReporter;
import com.dranero.escore.sdk.widget.WallInfo;

/**
 * 发送广告点击统计数据
 */
class BannerClickStatTask implements Runnable
{
	final BannerClickListener listener;
	/**
	 * 数据信息
	 */
	private final WallInfo info;
	private final Context context;

	/**
	 * 构造
	 */
	BannerClickStatTask(BannerClickListener listener, Context context, WallInfo info)
	{
		this.listener = listener;
		this.context = context;
		this.info = info;
	}

	@Override
	public void run()
	{
		// info must be non-null; BannerClickListener starts this task only after it has checked
		// the item and its id.
		ActionReporter.logAction(this.context, 4, info.id, info.page_type, info.bannerTag, String.valueOf(info.id));
	}
}
