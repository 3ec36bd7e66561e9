/*
 * On a click, opens the shared feedback dialog over the given activity with a newly constructed
 * WallInfo, then tells the wall's action listener, if one is set, passing along the clicked view.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

import com.dranero.escore.sdk.widget.WallInfo;

class FeedbackClickListener implements OnClickListener {
	FeedbackClickListener(ScoreWallView scoreWallView,
			 Activity activity) {
		this.contextWallView = scoreWallView;
		this.activity = activity;
	}

	final ScoreWallView contextWallView;
	private final Activity activity;

	@Override
	public void onClick(View v) {
		ScoreDialogManager.getInstance().showFeedbackDialog(activity, new WallInfo());

		if (contextWallView.actionListener != null) {
			contextWallView.actionListener.onFeedback(v);
		}
	}
}
