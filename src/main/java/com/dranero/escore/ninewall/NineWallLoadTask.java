/*
 * Loads one page of grid wall items for ShowWallNineActivity on a worker thread. With a device
 * uuid it fetches at once; without one it acts on SdkConfig.initState. State 0 starts SDK
 * initialization without fetching, state 2 polls once a second and fetches only if initialization
 * ends in state 1, and state 1 fetches at once. A non-empty result is stored in pendingWalls and
 * message 4 is posted so the handler merges it on the main thread.
 */
package com.dranero.escore.ninewall;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;

class NineWallLoadTask implements Runnable
{
	final ShowWallNineActivity activity;

	NineWallLoadTask(ShowWallNineActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		try
		{
			if (DeviceInfo.getUuid(this.activity) == null || 
					DeviceInfo.getUuid(this.activity).equals(""))
			{
				if (SdkConfig.initState == 0)
				{
					try
					{
						// Initialization is started with empty strings and a WallScoreNotifier
						// wrapping this task; if it throws, message 5 closes the activity.
						YjfSDK.getInstance(this.activity, new WallScoreNotifier(this)).initInstance("", "", "", "");
					}
					catch (Exception e1)
					{
						ShowWallNineActivity.instance.handler.sendEmptyMessage(5);
					}
				}
				else if (SdkConfig.initState == 2)
				{
					// 等待初始化结束
					while (SdkConfig.initState == 2)
					{
						try
						{
							Thread.sleep(1000L);
						}
						catch (Exception e)
						{
							// An interrupt, such as the one onDestroy sends, ends the task without
							// fetching.
							return;
						}
					}
					// If initialization ends in any state other than 1, the task ends without
					// fetching or posting anything.
					if (SdkConfig.initState == 1)
					{
						this.activity.pendingWalls = activity.fetchAdList(ShowWallNineActivity.instance, ShowWallNineActivity.pageIndex, YjfSDK.PAGE_TYPE_GRID, 1);
						// A null or empty result posts nothing from here; fetchAdList posts its
						// own error messages where it fails.
						if ((this.activity.pendingWalls != null) && (this.activity.pendingWalls.size() > 0))
						{
							ShowWallNineActivity.instance.handler.sendEmptyMessage(4);
						}
					}
				}
				else if (SdkConfig.initState == 1)
				{
					this.activity.pendingWalls = activity.fetchAdList(ShowWallNineActivity.instance, 
							ShowWallNineActivity.pageIndex, YjfSDK.PAGE_TYPE_GRID, 1);
					if ((this.activity.pendingWalls != null) && (this.activity.pendingWalls.size() > 0))
					{
						ShowWallNineActivity.instance.handler.sendEmptyMessage(4);
					}
				}
			}
			else
			{
				this.activity.pendingWalls = activity.fetchAdList(ShowWallNineActivity.instance, 
						ShowWallNineActivity.pageIndex, YjfSDK.PAGE_TYPE_GRID, 1);
				if ((this.activity.pendingWalls != null) && (this.activity.pendingWalls.size() > 0))
				{
					ShowWallNineActivity.instance.handler.sendEmptyMessage(4);
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.error("[ERR]", "initWallData: " + e);
		}
	}
}
