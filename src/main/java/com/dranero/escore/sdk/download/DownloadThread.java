/*
 * Shows and refreshes a download notification for one wall item until its running flag is cleared,
 * then finishes the download by handing the APK to the system installer. run logs action 5, builds
 * the tap and dismiss intents, and every 900 ms posts the DownloadInfo percentage. CancelTask,
 * cancelAll and finishDownload stop the loop by clearing running. finishDownload marks the item
 * state 2, sets permissions on destinations under /data/, logs action 0 and opens the installer
 * when the file is complete.
 */
package com.dranero.escore.sdk.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.StorageUtil;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.File;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {

	private Context context;
	public WallInfo info;
	/**
	 * Volatile because other threads clear it while run polls it.
	 */
	public volatile boolean running;

	public DownloadThread(Context context, WallInfo info) {
		this.context = context;
		this.info = info;
		this.running = true;
	}

	@Override
	public void run() {
		try {
			// Logs only for non-list page types or when reportMode is 0; finishDownload uses the
			// same rule for its completion log.
			if (info.page_type != 0 || SdkConfig.reportMode == 0) {
				ActionReporter.logAction(context,
						5, info.id,
						info.page_type, info.bannerTag, info.id + "");
			}

			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent("com.dranero.escore.sdk.NOTIFY_DOWNLOADING_CANCEL");
			Bundle bundle = new Bundle();
			// The notification id and this extra use Math.abs(info.id), which is why cancelAll
			// cancels both the id and its negation; the request codes use info.id unchanged.
			bundle
					.putInt("notify_downloading_id",
							Math.abs(info.id));
			intent.putExtras(bundle);
			PendingIntent pi = PendingIntent.getBroadcast(context, info.id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			/***** 关闭通知栏清理都清理 ****/
			Intent clearIntent = new Intent("com.dranero.escore.sdk.NOTIFY_CANCEL");
			Bundle clearBundle = new Bundle();
			clearBundle.putString("notify_clear",
					"notify_clear_all");
			clearBundle.putInt("notify_clear_id", info.id);
			clearIntent.putExtras(clearBundle);
			PendingIntent clearPi = PendingIntent.getBroadcast(context, info.id,
					clearIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.deleteIntent = clearPi;
			/********************************/

			do {
				SystemClock.sleep(900);
				String content = ErrorMessages.progressLabel
						+ StorageUtil.formatPercent(info.downloadInfo.mPercentage);
				notification.setLatestEventInfo(context, info.title, content, pi);
				SdkLauncher.notificationManager.notify(
						Math.abs(info.id), notification);
			} while (running);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Removes the notification after the loop ends or after an exception, as long as running
		// is false.
		if (!running) {// 当不运行时，删除通知
			SdkLauncher.notificationManager.cancel(Math.abs(info.id));
		}

	}

	/**
	 * 功能：下载完成
	 */
	public void finishDownload() {
		try {
			running = false;
			if (info.state != 2) {
				info.state = 2;
			}
			
			// 动态赋予文件的权限
			if(info.downloadInfo.mDestination.contains("/data/")) {
				String[] chmodDirectory = {"chmod", "775", info.downloadInfo.mDestination};
				try {
					Process chmod = Runtime.getRuntime().exec(chmodDirectory);
					chmod.waitFor();
					chmod.destroy();
				} catch(Exception e) {
					e.printStackTrace();
				}
				String[] chmodFile = {"chmod", "775", info.downloadInfo.mDestination + info.downloadInfo.mFileName};
				try {
					Process chmod = Runtime.getRuntime().exec(chmodFile);
					chmod.waitFor();
					chmod.destroy();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			if (info.page_type != 0 || SdkConfig.reportMode == 0) {
				ActionReporter.logAction(context, 0,
						info.id, info.page_type, info.bannerTag, info.id
								+ "");
			}
			
			// The installer opens only when FileUtils reports the file complete; otherwise the
			// item stays in state 2 and nothing is shown.
			if (DownloadManager.isFileDownloaded(context, info)) {
				// 交给系统安装
				Intent install = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(new File(info.downloadInfo.mDestination + info.downloadInfo.mFileName)),
						"application/vnd.android.package-archive");
				context.startActivity(install);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
