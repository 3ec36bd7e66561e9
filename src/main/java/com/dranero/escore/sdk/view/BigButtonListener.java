/*
 * Handles taps on the large action button built by DetailView, passing the shared WallInfo to
 * DownloadManager when the item's state allows it.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.view.View;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.widget.WallInfo;

class BigButtonListener implements View.OnClickListener {
	final DetailView parent;
	private final WallInfo wallInfo;
	private final Context context;

	BigButtonListener(DetailView detailView, WallInfo info, Context context) {
		parent = detailView;
		wallInfo = info;
		this.context = context;
	}

	public void onClick(View v) {
		// State 2 is first reset to 0 and its downloadStates entry removed, so the check below
		// lets it through. Any other state is ignored.
		if (this.wallInfo.state == 2) {
			this.wallInfo.state = 0;
			SdkLauncher.downloadStates.remove(String.valueOf(this.wallInfo.id));
		}
		if ((this.wallInfo.state == 0) || (this.wallInfo.state == 3)){
			DownloadManager.getInstance(null).handleClick(
					this.context, this.wallInfo);
			}
	}
}
