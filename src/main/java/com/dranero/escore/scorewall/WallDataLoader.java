package com.dranero.escore.scorewall;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;

/**
 * Fetches the first page off the UI thread and posts 4 when it is non-empty. With a UUID and
 * appKey present it fetches at once. With initState 0 it starts SDK init and lets
 * WallLoadUpdateListener fetch. With 2 it waits for init to finish (an interrupt, as onDestroy gives,
 * ends the wait and the run). Otherwise it fetches only when
 * initState is 1.
 */
class WallDataLoader implements Runnable {
	WallDataLoader(final ShowWallActivity activity) {
		this.activity = activity;
	}

	final ShowWallActivity activity;

	@Override
	public void run() {
		try {
			if (DeviceInfo.getUuid(activity) != null
					&& !DeviceInfo.getUuid(activity).equals("")
					&& SdkConfig.appKey != null && !SdkConfig.appKey.equals("")) {
				activity.wallList = activity.fetchAdList(
						ShowWallActivity.instance, ShowWallActivity.pageNumber,
						0, 1);
				// A null or empty list posts nothing.
				if (activity.wallList != null && activity.wallList.size() > 0) {
					ShowWallActivity.instance.messageHandler.sendEmptyMessage(4);
				}
			} else if (SdkConfig.initState == 0) {
				try {
					 YjfSDK.getInstance(activity, new WallLoadUpdateListener(this)).initInstance(
							"", "", "", "");
				} catch (Exception ex) {
					// An exception while starting init posts 5, which finishes the activity.
					ShowWallActivity.instance.messageHandler
							.sendEmptyMessage(5);
				}
			} else if (SdkConfig.initState == 2) {
				// SDK 正在初始化，等待其结束
				while (SdkConfig.initState == 2) {
					try {
						Thread.sleep(1000);
					} catch (Exception ex) {
						return;
					}
				}
				if (SdkConfig.initState == 1) {
					activity.wallList = activity.fetchAdList(
							ShowWallActivity.instance, ShowWallActivity.pageNumber,
							0, 1);
					if (activity.wallList != null && activity.wallList.size() > 0) {
						ShowWallActivity.instance.messageHandler
								.sendEmptyMessage(4);
					}
				}
			} else {
				if (SdkConfig.initState == 1) {
					activity.wallList = activity.fetchAdList(
							ShowWallActivity.instance, ShowWallActivity.pageNumber,
							0, 1);
					if (activity.wallList != null && activity.wallList.size() > 0) {
						ShowWallActivity.instance.messageHandler
								.sendEmptyMessage(4);
					}
				}
			}
		} catch (Exception ex) {
			// Errors are only logged, and no message is posted to the handler.
			LogUtil.error("[ERR]", "initWallData: " + ex);
		}
	}
}
