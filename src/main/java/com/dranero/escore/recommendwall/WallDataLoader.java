/*
 * Runs the first page load off the UI thread, after making sure the SDK has a device uuid. Without
 * a uuid, it either starts SDK initialisation and leaves the request to WallScoreCallback, or
 * waits for an initialisation already in progress. With a uuid, it requests pageNo at once. A
 * non-empty result is stored in recommendList and announced with handler message 4; empty or
 * failed results send nothing from here.
 */
package com.dranero.escore.recommendwall;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.util.DeviceInfo;

class WallDataLoader implements Runnable{

	final ShowWallRecommendActivity activity;
	
	WallDataLoader(ShowWallRecommendActivity activity) {
		this.activity = activity;
	}

	public void run() {
		try {
			if (DeviceInfo.getUuid(activity) == null
					|| DeviceInfo.getUuid(activity).equals("")) {
				// If starting the SDK throws, message 5 closes the wall.
				if (SdkConfig.initState == 0) {// 未触发注册接口
					try {
						YjfSDK.getInstance(activity,
								new WallScoreCallback(this)).initInstance(
								"", "", "", "");
					} catch (Exception e) {
						ShowWallRecommendActivity.instance.handler.sendEmptyMessage(5);
					}
				} else {
					if (SdkConfig.initState == 2) {
						// Polls once a second while initialisation is running, and an interrupt
						// from onDestroy ends the thread. Any final state other than 1 ends
						// quietly without loading.
						while (SdkConfig.initState == 2) {
							try {
								Thread.sleep(1000L);
							} catch (Exception e) {
								return;
							}
						}
						if (SdkConfig.initState == 1) {
							activity.recommendList = activity.requestAdList(
									ShowWallRecommendActivity.instance,
									ShowWallRecommendActivity.pageNo, 1, 1);
							if (activity.recommendList != null && activity.recommendList.size() > 0) {
								ShowWallRecommendActivity.instance.handler
										.sendEmptyMessage(4);
								return;
							}
						} else {
							return;
						}
					} else if (SdkConfig.initState == 1) {// 请求成功
						activity.recommendList = activity.requestAdList(
								ShowWallRecommendActivity.instance,
								ShowWallRecommendActivity.pageNo, 1, 1);
						if (activity.recommendList != null && activity.recommendList.size() > 0) {
							ShowWallRecommendActivity.instance.handler
									.sendEmptyMessage(4);
						}
					}

				}

			} else {
				activity.recommendList = activity.requestAdList(
						ShowWallRecommendActivity.instance,
						ShowWallRecommendActivity.pageNo, 1, 1);
				if (activity.recommendList != null && activity.recommendList.size() > 0) {
					ShowWallRecommendActivity.instance.handler
							.sendEmptyMessage(4);
				}
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "initWallData: "
					+ e);
		}
    
	}
}
