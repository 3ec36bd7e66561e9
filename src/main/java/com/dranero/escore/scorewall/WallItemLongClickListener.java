/*
 * Marks a row's title view as selected on a long press.
 */
package com.dranero.escore.scorewall;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

class WallItemLongClickListener implements OnLongClickListener{
	final ScoreWallAdapter adapter;
    private final TextView nameView;

    WallItemLongClickListener(ScoreWallAdapter adapter, TextView nameView) {
        this.adapter = adapter;
        this.nameView = nameView;
    }
	/**
	 * Returning true consumes the long press, so the row's click listener does not also fire for
	 * it.
	 */
	public boolean onLongClick(View v) {
        nameView.setSelected(true);
        return true;
	}
	
}
