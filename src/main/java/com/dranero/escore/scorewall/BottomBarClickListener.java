/*
 * Receives clicks on the wall's bottom bar and takes no action on them, holding only its owning
 * view.
 */
package com.dranero.escore.scorewall;

import android.view.View;
import android.view.View.OnClickListener;

class BottomBarClickListener implements OnClickListener {
	BottomBarClickListener(ScoreWallView scoreWallView) {
		this.contextWallView = scoreWallView;
	}

	final ScoreWallView contextWallView;

	@Override
	public void onClick(View v) {
	}

}
