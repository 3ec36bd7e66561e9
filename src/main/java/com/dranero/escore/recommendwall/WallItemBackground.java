package com.dranero.escore.recommendwall;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dranero.escore.sdk.ui.ImageLoader;

/**
 * The row's pressed look: registered on the row's container, it greys the row while a finger is
 * down and puts the list background back when it lifts. It never consumes the touch.
 */
class WallItemBackground implements View.OnTouchListener {

	final WallItemView itemView;

	WallItemBackground(WallItemView itemView, Context context) {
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
