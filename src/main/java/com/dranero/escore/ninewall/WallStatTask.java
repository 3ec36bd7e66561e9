/*
 * Reports the grid page's ad ids as shown, as action 6 with page type PAGE_TYPE_GRID, reading
 * adIds when the task runs rather than when it is created.
 */
package com.dranero.escore.ninewall;

import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.download.ActionReporter;

/**
 * 统计本页展示的广告
 */
class WallStatTask implements Runnable
{
	final NineWallHandler handler;

	WallStatTask(NineWallHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void run()
	{
		ActionReporter.logAction(handler.activity, 6, 0, YjfSDK.PAGE_TYPE_GRID, 0, handler.activity.adIds);
	}
}
