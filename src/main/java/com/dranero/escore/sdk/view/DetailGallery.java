/*
 * A Gallery with zero item spacing that holds a count set by its owner and passes item selection
 * to a DetailPageListener.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.widget.Gallery;

/**
 * 详情页的截图画廊, 一次显示一张截图
 */
class DetailGallery extends Gallery {

	int imageCount;

	DetailGallery(Context context) {
		super(context);
		setSpacing(0);
	}

	void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	void setPageListener(DetailPageListener listener) {
		setOnItemSelectedListener(listener);
	}
}
