package com.dranero.escore.scorewall;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dranero.escore.sdk.ui.ImageLoader;

/**
 * 列表条目按下时的外观
 */
class WallItemTouchListener implements View.OnTouchListener {

	final WallItemView itemView;

	WallItemTouchListener(WallItemView itemView, Context context) {
		this.itemView = itemView;
		itemView.container.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			itemView.container.setBackgroundColor(Color.rgb(0xc8, 0xc8, 0xc8));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			itemView.container.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_list_down.png"));
			break;
		}
		return false;
	}
}
