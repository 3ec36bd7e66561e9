/*
 * Reloads the banner into the given BannerView after a successful score update, using the SDK's
 * context and its updateScordNotifier.
 */
package com.dranero.escore.banner;

import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 积分更新成功后重新加载广告
 */
class BannerScoreCallback implements UpdateScordNotifier
{
	private final BannerView bannerView;
	final BannerSDK sdk;

	BannerScoreCallback(BannerSDK sdk, BannerView bannerView)
	{
		this.sdk = sdk;
		this.bannerView = bannerView;
	}

	@Override
	public void updateScoreSuccess(int action, int totalScore, int changedScore, String message)
	{
		// The action and score values are ignored, so any success triggers a full reload, while a
		// failure leaves the banner as it is.
		BannerLoader.loadBanner(this.sdk.context, this.bannerView, 0, this.sdk.updateScordNotifier);
	}

	@Override
	public void updateScoreFailed(int action, int errorCode, String message)
	{
	}
}
