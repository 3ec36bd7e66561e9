/*
 * A ViewFlipper with only the code and layout-inflation constructors; the flipping itself is the
 * framework's.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 广告横幅的容器, 轮播其中的广告图片
 */
public class BannerView extends ViewFlipper {

	public BannerView(Context context) {
		super(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
