package com.dranero.escore.scorewall;

import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

class WallItemLongClickListener implements OnLongClickListener{
	final ScoreWallAdapter manager;
    private final TextView nameView;

    WallItemLongClickListener(ScoreWallAdapter manager, TextView nameView) {
        this.manager = manager;
        this.nameView = nameView;
    }
	public boolean onLongClick(View v) {
        nameView.setSelected(true);
        return true;
	}
	
}
