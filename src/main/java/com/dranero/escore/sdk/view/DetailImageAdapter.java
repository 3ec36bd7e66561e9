/*
 * Adapter that turns a list of screenshot URLs into square image views, leaving loading and
 * caching to UrlImageLoader.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;

import java.util.List;

/**
 * 为详情页画廊提供截图
 */
class DetailImageAdapter extends BaseAdapter {

	private final Context context;
	private final List imgUrls;

	DetailImageAdapter(Context context, List imgUrls) {
		this.context = context;
		this.imgUrls = imgUrls;
	}

	public int getCount() {
		// A null list counts as empty, so the gallery shows no items.
		return imgUrls == null ? 0 : imgUrls.size();
	}

	public Object getItem(int position) {
		return imgUrls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A recycled view keeps its size and scaling; only a new view gets the 390 dp square
		// layout.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(DeviceInfo.dpToPx(context, 390f),
					DeviceInfo.dpToPx(context, 390f)));
			imageView.setScaleType(ScaleType.FIT_CENTER);
		}
		// Shows the memory or disk copy at once, otherwise the placeholder while a 320 by 480
		// download runs; a width of 320 keeps it out of the memory cache.
		UrlImageLoader.INSTANCE.display(context, (String) imgUrls.get(position), imageView, 320, 480);
		return imageView;
	}
}
