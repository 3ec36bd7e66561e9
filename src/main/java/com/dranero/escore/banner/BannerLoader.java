/*
 * Fetches one banner ad and its image on a background thread, then builds the banner's views on
 * the UI thread and puts them into the host's BannerView. loadBanner reports the outcome to the
 * notifier under action code 4. On success it also starts a separate exposure-report thread.
 * showBanner runs only once the image stream is open and builds the image, a dimming mask and an
 * action button. The mask and button live in static fields, so each new banner replaces the
 * previous banner's pair.
 */
package com.dranero.escore.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.plaque.PlaqueWallHelper;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.BitmapUtil;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.ImageCache;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.view.BannerView;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.InputStream;
import java.util.List;

/**
 * 横幅广告加载: 取一条横幅广告 (page_type 4) 及其图片, 放入宿主的横幅容器
 */
public class BannerLoader
{
	/**
	 * 下载/打开按钮, 点击广告后滑入
	 */
	static Button buttonView = null;
	/**
	 * 按钮下的遮罩
	 */
	static ImageView maskView = null;

	/**
	 * 后台取广告与图片, 在 UI 线程中展示, 结果告知 notifier (4)
	 */
	public static void loadBanner(final Context context, final BannerView bannerView, final int type,
			final UpdateScordNotifier notifier)
	{
		new Thread()
		{
			public void run()
			{
				// message is overwritten as each stage is passed, so a failure carries the text of
				// the last stage reached: no network, empty ad list, or image not fetched.
				String message = "网络异常!";
				if (DeviceInfo.isNetworkAvailable(context))
				{
					// Arguments -1, 4 and type are passed straight through, and only the first
					// item of the returned list is used.
					List list = PlaqueWallHelper.fetchAdList(context, -1, 4, type);
					message = "获取数据失败!";
					if (list != null && list.size() > 0)
					{
						final WallInfo info = (WallInfo) list.get(0);
						final InputStream stream = ImageCache.fetchImageStream(context, info.adimage_url);
						message = "获取图片失败!";
						// The context must be an Activity, since the cast used to reach
						// runOnUiThread throws ClassCastException otherwise.
						if (stream != null)
						{
							((Activity) context).runOnUiThread(new Runnable()
							{
								public void run()
								{
									showBanner(context, bannerView, info, stream);
								}
							});
							// Success is reported right after the Runnable is posted, so it can
							// arrive before the banner is actually on screen, and it is called on
							// this background thread, not the UI thread.
							if (notifier != null) notifier.updateScoreSuccess(4, 0, 0, "横幅加载成功!");
							// 统计曝光
							new Thread(new BannerShowStatTask(context, info)).start();
							// Returning here skips the failure report below; every other path
							// falls through to it.
							return;
						}
					}
				}
				// Every failure uses action 4 and error code 400, whatever the stage.
				if (notifier != null) notifier.updateScoreFailed(4, 400, message);
			}
		}.start();
	}

	/**
	 * 广告图放入 RelativeLayout, 遮罩与按钮备好但不加入, 由 BannerClickListener 展开/收起
	 */
	static void showBanner(final Context context, BannerView bannerView, final WallInfo info, InputStream stream)
	{
		// The layout fills the BannerView, and the image goes in at index 0 so that views added to
		// this layout later draw above it.
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		ImageView adView = new ImageView(context);
		adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		adView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The stream opened by the fetch thread is read here, on the UI thread.
		adView.setImageDrawable(BitmapUtil.streamToDrawable(stream));
		adView.setOnClickListener(new BannerClickListener(info, context, layout));
		layout.addView(adView, 0);

		// The mask is rgb(59, 62, 71) at alpha 150 of 255, about 59% opaque; it is created here
		// but not added to the layout.
		maskView = new ImageView(context);
		maskView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		maskView.setBackgroundColor(Color.rgb(59, 62, 71));
		maskView.getBackground().setAlpha(150);

		buttonView = new Button(context);
		// 110 x 40 dp, converted to pixels for this device, centred over the image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 110.0F),
				DeviceInfo.dpToPx(context, 40.0F));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		buttonView.setLayoutParams(params);
		buttonView.setVisibility(View.GONE);
		// The button image is chosen once, when the banner is built; installing or removing the
		// package later does not change it.
		if (PackageUtil.isPackageInstalled(context, info.packageName))
		{
			buttonView.setBackgroundDrawable(ImageLoader.fetchDrawable("openbutton.png"));
		}
		else
		{
			buttonView.setBackgroundDrawable(ImageLoader.fetchDrawable("downbutton.png"));
		}
		buttonView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// 状态为2时重置为0并移除记录, 然后下载或打开
				if (info.state == 2)
				{
					info.state = 0;
					SdkLauncher.downloadStates.remove(String.valueOf(info.id));
				}
				// After the reset above, states 0, 2 and 3 all reach the download manager, and any
				// other state makes the click do nothing.
				if (info.state == 0 || info.state == 3)
				{
					DownloadManager.getInstance(null).handleClick(context, info);
				}
			}
		});

		// Any earlier banner is removed first, so the container holds exactly one layout.
		bannerView.removeAllViews();
		bannerView.addView(layout);
	}
}
