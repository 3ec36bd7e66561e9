package com.dranero.escore.recommendwall;

/**
 * While bannerStarted, shows bannerList[bannerPosition] (message 8) and moves on every five
 * seconds, from the first banner round to it again, so a tap always finds a banner.
 */
class BannerSwitcher implements Runnable {

	final ShowWallRecommendActivity activity;

	BannerSwitcher(ShowWallRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.bannerPosition = 0;
		while (activity.bannerStarted) {
			activity.handler.sendEmptyMessage(8);
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
				return;
			}
			activity.bannerPosition = (activity.bannerPosition + 1)
					% activity.bannerList.size();
		}
	}
}
