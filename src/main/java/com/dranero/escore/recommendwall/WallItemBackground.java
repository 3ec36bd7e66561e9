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
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.rgb(226, 226, 226));
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_list_down.png"));
		}
		return false;
	}
}
