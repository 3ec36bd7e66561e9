/*
 * Handles the next button. It advances the activity's adIndex and, if ScoreWallAdapter.wallInfos
 * has an entry at that index, opens a new DetailActivity for it and finishes the current one;
 * otherwise it shows a toast and stays.
 */
package com.dranero.escore.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.dranero.escore.scorewall.ScoreWallAdapter;

import java.io.Serializable;

class NextAdClickListener implements OnClickListener {

	final DetailActivity activity;

	NextAdClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Incremented before the bounds check, so the field changes even when no next entry
		// exists.
		activity.adIndex++;
		intent.setClass(activity, DetailActivity.class);
		if (ScoreWallAdapter.wallInfos != null && ScoreWallAdapter.wallInfos.size() > 0) {
			// For example, with 5 entries and adIndex now 4 the next entry opens, and at 5 the
			// toast appears.
			if (activity.adIndex <= ScoreWallAdapter.wallInfos.size() - 1) {
				bundle.putSerializable("wallInfo", (Serializable) ScoreWallAdapter.wallInfos.get(activity.adIndex));
				// adType 0 keeps the next button on the new screen, so the user can keep stepping
				// through the list.
				bundle.putInt("adType", 0);
				bundle.putInt("adIndex", activity.adIndex);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.finish();
			} else {
				Toast.makeText(activity, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\u4e86!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(activity, "\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u9875\u4e86!", Toast.LENGTH_SHORT).show();
		}
	}
}
