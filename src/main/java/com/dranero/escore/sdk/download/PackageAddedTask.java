/*
 * Runs after a package is installed. Holding the downloadStates lock, it looks for a download task
 * whose package name matches, ignoring case, and whose state is 2. It opens that app, removes the
 * task, may request score from the server, and sends message 3 with the ad id to DownloadManager's
 * handler. If several tasks match, the last one enumerated is used.
 */
package com.dranero.escore.sdk.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.Enumeration;

/**
 * 下载的应用安装完成: 打开应用并增加积分
 *
 */
class PackageAddedTask implements Runnable {
	
	private final String packageName;
	private final Context context;
	
	PackageAddedTask(String packageName,Context context) {
		this.packageName = packageName;
		this.context = context;
	}
	
	public void run() {
		synchronized(SdkLauncher.downloadStates) {
			try {
				Enumeration em = SdkLauncher.downloadStates.keys();
				// installedInfo is acted on only when count is above 0, so its initial object is
				// never used.
				WallInfo info = new WallInfo();
				WallInfo installedInfo = new WallInfo();
				int count = 0;
				while (em.hasMoreElements()) {
					info = ((DownloadThread) SdkLauncher.downloadStates.get(em.nextElement())).info;
					if (info.packageName.equalsIgnoreCase(packageName)
							&& info.state == 2) {
						installedInfo = info;
						count++;
					}
				}
				if (count > 0) {
					// Everything after this depends on the app opening; if openInstalledApp
					// returns false, the task stays registered.
					if(DownloadManager.openInstalledApp(context,installedInfo,1)) {
						DownloadManager.removeTask(installedInfo.id);
						ScoreClient sc = new ScoreClient();
						if(YjfSDK.instance!=null){
							sc.setNotifier(YjfSDK.instance.getUpdateScordNotifier());	
						}
						// page_type 0 items are also bounded by downloadLimit: score is requested
						// only while downloadLimit > isDownload - 1. With limit 3, isDownload 3
						// passes and 4 does not. An isDownload of -1 blocks the request for both
						// page types.
						if(installedInfo.page_type == 0) {
							if(SdkConfig.downloadLimit > installedInfo.isDownload - 1 
									&& installedInfo.isDownload != -1) {
								sc.addScoreFromServer(context, installedInfo);
							}
						} else {
							if(installedInfo.isDownload != -1) {
								sc.addScoreFromServer(context, installedInfo);
							}
						}
						if (DownloadManager.handler != null) {
							Message message = Message.obtain();
							message.what = 3;
							Bundle bundle = new Bundle();
							bundle.putLong("mId", installedInfo.id );
							message.setData(bundle);
							DownloadManager.handler.sendMessage(message);
						}
					}
				}
			} catch (Exception e) {
				// Any exception, such as a null package name on a task, is only printed, and the
				// lock is released when the block ends.
				e.printStackTrace();
			}
		}
	}
};
