/*
 * Keeps the page dots in step with the gallery: on each selection the dot at the old pageIndex
 * gets the down bitmap and the dot at the new position gets the normal one.
 */
package com.dranero.escore.sdk.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dranero.escore.sdk.ui.ImageLoader;

/**
 * 画廊翻页时移动页码圆点
 */
class DetailPageListener implements AdapterView.OnItemSelectedListener {

	final DetailView detailView;

	DetailPageListener(DetailView detailView) {
		this.detailView = detailView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions past the last dot are ignored, so more items than dots does not throw.
		if (position >= detailView.pointViews.size()) {
			return;
		}
		((ImageView) detailView.pointViews.get(detailView.pageIndex))
				.setImageBitmap(ImageLoader.getPointDownBitmap(detailView.getContext()));
		((ImageView) detailView.pointViews.get(position))
				.setImageBitmap(ImageLoader.getPointNormalBitmap(detailView.getContext()));
		// Updated last because the old index is needed above; e.g. a move from 0 to 2 resets dot
		// 0, marks dot 2, then stores 2.
		detailView.pageIndex = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
