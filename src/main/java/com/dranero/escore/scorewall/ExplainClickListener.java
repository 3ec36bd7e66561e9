/*
 * On a click, asks the shared dialog manager to show the score description over the given
 * activity, then passes the clicked view to the wall's action listener when one is set.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

class ExplainClickListener implements OnClickListener {
	ExplainClickListener(ScoreWallView scoreWallView,
			 Activity activity) {
		this.contextWallView = scoreWallView;
		this.activity = activity;
	}

	final ScoreWallView contextWallView;
	private final Activity activity;

	@Override
	public void onClick(View v) {
		ScoreDialogManager.getInstance().showScoreDesc(activity);

		if (contextWallView.actionListener != null) {
			contextWallView.actionListener.onExplain(v);
		}
	}

}
