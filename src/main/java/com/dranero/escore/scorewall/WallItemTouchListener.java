package com.dranero.escore.scorewall;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.dranero.escore.sdk.ui.ImageLoader;

/**
 * 列表条目按下时的外观: registered on the row's container, it greys the row while a finger is down and puts the
 * list background back when it lifts. It never consumes the touch. The recommend wall's rows use it too.
 */
public class WallItemTouchListener implements View.OnTouchListener {

	final View container;

	WallItemTouchListener(WallItemView itemView, Context context) {
		this(itemView.container);
	}

	protected WallItemTouchListener(View container) {
		this.container = container;
		container.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			container.setBackgroundColor(Color.rgb(0xc8, 0xc8, 0xc8));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			container.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_list_down.png"));
			break;
		}
		return false;
	}
}
