/*
 * Sends message 8 at once, then every 5 s advances bannerPosition modulo the banner count until
 * bannersShown is cleared; with 3 banners: 0, 1, 2, 0. An interrupt ends it.
 */
package com.dranero.escore.scorewall;

/**
 * 轮播 Banner: 每隔一段时间切换到下一个广告图片 (消息 8)
 */
class BannerRotateTask implements Runnable {

	final ShowWallActivity activity;

	BannerRotateTask(ShowWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.bannerPosition = 0;
		while (activity.bannersShown) {
			activity.messageHandler.sendEmptyMessage(8);
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				return;
			}
			activity.bannerPosition = (activity.bannerPosition + 1) % activity.bannerInfos.size();
		}
	}
}
