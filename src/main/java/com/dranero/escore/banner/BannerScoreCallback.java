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

	BannerScoreCallback(BannerSDK $outer, BannerView bannerView)
	{
		this.sdk = $outer;
		this.bannerView = bannerView;
	}

	@Override
	public void updateScoreSuccess(int 连续工作次数, int 当前积分, int 获得积分, String 描述)
	{
		BannerLoader.loadBanner(this.sdk.context, this.bannerView, 0, this.sdk.updateScordNotifier);
	}

	@Override
	public void updateScoreFailed(int 错误码, int 距离刷新倒计时, String 错误描述)
	{
	}
}
