/*
 * Entry point for banner ads, kept as a lazily created singleton: every getInstance call replaces
 * the context but keeps the last non-null notifier. showBanner loads at once when an app id is
 * set; otherwise it starts SDK init first.
 */
package com.dranero.escore.banner;

import android.content.Context;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 横幅广告入口
 */
public class BannerSDK
{
	Context context = null;
	UpdateScordNotifier updateScordNotifier = null;

	public static BannerSDK instance = null;

	private BannerSDK()
	{
	}

	public static BannerSDK getInstance(Context context, UpdateScordNotifier notifier)
	{
		if (instance == null)
		{
			instance = new BannerSDK();
		}
		instance.context = context;
		if (notifier != null)
		{
			instance.updateScordNotifier = notifier;
		}
		return instance;
	}

	/**
	 * 在宿主的横幅容器中展示广告, 未初始化时先初始化
	 */
	public void showBanner(BannerView bannerView)
	{
		if (SdkConfig.appId != null && !SdkConfig.appId.equals(""))
		{
			BannerLoader.loadBanner(this.context, bannerView, 0, this.updateScordNotifier);
		}
		else
		{
			// Init runs with empty strings, and this instance and the banner view go to
			// BannerScoreCallback.
			YjfSDK.getInstance(this.context, new BannerScoreCallback(this, bannerView)).initInstance("", "", "", "");
		}
	}
}
