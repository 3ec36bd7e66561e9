package com.dranero.escore.recommendwall;

import android.content.Context;

import com.dranero.escore.scorewall.WallItemTouchListener;

/**
 * The row's pressed look, as on the score wall.
 */
class WallItemBackground extends WallItemTouchListener {

	WallItemBackground(WallItemView itemView, Context context) {
		super(itemView.container);
	}
}
