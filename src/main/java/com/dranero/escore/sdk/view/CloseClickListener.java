/*
 * Click listener for the title bar's back button; a click finishes the DetailActivity it was built
 * with.
 */
package com.dranero.escore.sdk.view;

import android.view.View;
import android.view.View.OnClickListener;

class CloseClickListener implements OnClickListener {
	final DetailActivity activity;

	CloseClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
