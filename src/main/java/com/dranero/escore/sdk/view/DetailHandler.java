/*
 * Receives messages for one DetailActivity on the thread it was created on. Message 0 means
 * detailInfo is ready: it builds a DetailView, styles its buttons and backgrounds, puts it into
 * contentLayout in place of the loading view, marks contentReady and may start AdReportTask.
 * Message 1 shows a load-failed toast and closes the activity. Other codes do nothing here.
 */
package com.dranero.escore.sdk.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;

class DetailHandler extends Handler {

	final DetailActivity activity;

	DetailHandler(DetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Any exception, such as detailInfo still being null when message 0 arrives, is logged
			// and swallowed, and the base handleMessage still runs.
			switch (msg.what) {
			case 0: // handle detail info
				activity.detailPanel = new DetailView(activity, activity.wallInfo, activity.detailInfo,
						activity.detailInfo.detail_picturesUrl);
				activity.closeButton.setShadowLayer(DeviceInfo.dpToPx(activity, 1F), DeviceInfo.dpToPx(activity, 0F),
						DeviceInfo.dpToPx(activity, 1F), Color.rgb(47, 48, 50));

				activity.detailPanel.headerButton.setTextColor(Color.rgb(92, 90, 90));
				activity.detailPanel.headerButton.setShadowLayer(DeviceInfo.dpToPx(activity, 1F), DeviceInfo.dpToPx(activity, 0F),
						DeviceInfo.dpToPx(activity, 1F), Color.rgb(239, 239, 239));
				activity.detailPanel.actionButton.setTextColor(Color.rgb(92, 90, 90));
				activity.detailPanel.actionButton.setShadowLayer(DeviceInfo.dpToPx(activity, 1F), DeviceInfo.dpToPx(activity, 0F),
						DeviceInfo.dpToPx(activity, 1F), Color.rgb(239, 239, 239));
				activity.detailPanel.infoLayout.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_content_background.png"));
				activity.detailPanel.headerLayout.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_content_background.png"));

				// Removes the LoadingView so that the new panel is the content area's only child.
				activity.contentLayout.removeAllViews();
				activity.contentLayout.addView(activity.detailPanel);
				// From this point on, onResume updates the panel's button labels.
				activity.contentReady = true;
				// skip the report for page type 0 while the report mode is set
				if (activity.wallInfo.page_type != 0 || SdkConfig.reportMode == 0) {
					// For example, page_type 0 with reportMode 1 sends nothing, while page_type 0
					// with reportMode 0, or page_type 3 with any mode, starts the report on a new
					// thread.
					new Thread(new AdReportTask(this)).start();
				}
				break;

			case 1:
				Toast.makeText(activity, ErrorMessages.loadFailedText, Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "handler: " + e);
		}
		super.handleMessage(msg);
	}
}
