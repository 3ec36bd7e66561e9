package com.dranero.escore.ninewall;

/**
 * Flipper 动画线程: 轮换广告并通知界面刷新
 */
class NineWallRefresher implements Runnable
{
	final ShowWallNineActivity activity;

	NineWallRefresher(ShowWallNineActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		while (activity.animRunning)
		{
			int size = activity.bannerAds.size();
			activity.currentIndex %= size;
			activity.nextIndex = (activity.currentIndex + 1) % size;
			activity.handler.post(new WallRefreshRunnable(this));
			try
			{
				Thread.sleep(5000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
			activity.currentIndex = activity.nextIndex;
		}
	}
}
