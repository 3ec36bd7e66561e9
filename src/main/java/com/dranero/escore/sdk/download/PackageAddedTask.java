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
				WallInfo downLoadInfo = new WallInfo();
				WallInfo readInfo = new WallInfo();
				int count = 0;
				while (em.hasMoreElements()) {
					downLoadInfo = ((DownloadThread) SdkLauncher.downloadStates.get(em.nextElement())).info;
					if (downLoadInfo.packageName.equalsIgnoreCase(packageName)
							&& downLoadInfo.state == 2) {
						readInfo = downLoadInfo;
						count++;
					}
				}
				if (count > 0) {
					boolean result = DownloadManager.openInstalledApp(context,readInfo,1);
					if(result) {
						DownloadManager.removeTask((int)readInfo.id);
						ScoreClient sc = new ScoreClient();
						if(YjfSDK.instance!=null){
							sc.setNotifier(YjfSDK.instance.getUpdateScordNotifier());	
						}
						if(readInfo.page_type == 0) {
							if(SdkConfig.downloadLimit > readInfo.isDownload - 1 
									&& readInfo.isDownload != -1) {
								sc.addScoreFromServer(context, readInfo);
							}
						} else {
							if(readInfo.isDownload != -1) {
								sc.addScoreFromServer(context, readInfo);
							}
						}
						if (DownloadManager.handler != null) {
							Message message = Message.obtain();
							message.what = 3;
							Bundle bundle = new Bundle();
							bundle.putLong("mId", readInfo.id );
							message.setData(bundle);
							DownloadManager.handler.sendMessage(message);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
};
