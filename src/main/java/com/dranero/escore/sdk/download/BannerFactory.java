/*
 * Builds a BannerView that holds one full-width placeholder image, sized by a style code. Style 1
 * gives a banner 126 dp tall with the 320x134 default image, and any other style gives 50 dp with
 * the 320x80 image.
 */
package com.dranero.escore.sdk.download;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.BannerView;

public class BannerFactory {

	/**
	 * Static and overwritten on every call, so it holds only the most recent banner's height.
	 */
	private static int bannerHeight;
	
	public  static BannerView createBanner(final Activity activity,int style) {
		//如果密度为0，重新获取屏幕密度
		if(DeviceInfo.getDensity(activity) == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			DeviceInfo.density = metrics.density;
		}
		if(style == 1) {
			bannerHeight = 126;
		} else {
			bannerHeight = 50;
		}
		
		//宣传图
		final ImageView appPopView = new ImageView(activity);
		// The image and its BannerView container get the same dp height, and FIT_XY stretches the
		// image to fill it exactly.
		appPopView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(activity,bannerHeight)));
		appPopView.setScaleType(ScaleType.FIT_XY);
		if(bannerHeight == 126) {
			appPopView.setImageDrawable(ImageLoader.fetchDrawable("banner_default_320x134.jpg"));
		} else {
			appPopView.setImageDrawable(ImageLoader.fetchDrawable("banner_default_320x80.jpg"));
		}

		final BannerView bannerView = new BannerView(activity);
		bannerView.setLayoutParams( new LinearLayout.LayoutParams(  
				LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(activity,bannerHeight)));
		bannerView.addView(appPopView);
		return bannerView;
	}
	
}
