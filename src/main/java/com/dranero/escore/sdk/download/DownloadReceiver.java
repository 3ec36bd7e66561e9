/*
 * Routes three broadcast actions to DownloadManager: package installed, cancel of one download by
 * its notification id, and cancel of all downloads. Any other action is ignored.
 */
package com.dranero.escore.sdk.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收应用安装和通知栏的广播
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction may return null; each equals is called on the constant, so a null action
		// matches nothing.
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// 安装完成, 打开应用并增加积分
			DownloadManager.onPackageAdded(context, intent.getData().getSchemeSpecificPart());
		} else if ("com.dranero.escore.sdk.NOTIFY_DOWNLOADING_CANCEL".equals(action)) {
			// 点击通知, 取消该下载
			DownloadManager.removeTask(intent.getIntExtra("notify_downloading_id", 0));
		} else if ("com.dranero.escore.sdk.NOTIFY_CANCEL".equals(action)) {
			// 清除通知栏, 取消全部下载
			DownloadManager.cancelAll();
		}
	}
}
