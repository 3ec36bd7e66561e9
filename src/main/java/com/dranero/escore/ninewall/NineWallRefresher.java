package com.dranero.escore.ninewall;

/**
 * Flipper 动画线程: 轮换广告并通知界面刷新
 */
class NineWallRefresher implements Runnable
{
	final ShowWallNineActivity activity;

	/** showNext() reveals the right image (nextIndex) and the left one (currentIndex) in turn, first the one not shown. */
	private boolean revealRight;

	NineWallRefresher(ShowWallNineActivity activity)
	{
		this.activity = activity;
		this.revealRight = activity.rootLayout.bannerView.getDisplayedChild() == 0;
	}

	/** The image revealed gets the ad after the one shown; the one going out keeps its ad. */
	@Override
	public void run()
	{
		while (activity.animRunning)
		{
			int size = activity.bannerAds.size();
			if (revealRight)
			{
				activity.nextIndex = (activity.currentIndex + 1) % size;
			}
			else
			{
				activity.currentIndex = (activity.nextIndex + 1) % size;
			}
			revealRight = !revealRight;
			activity.handler.post(new WallRefreshRunnable(this));
			try
			{
				Thread.sleep(5000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
