package com.dranero.escore.sdk.download;

import android.os.Bundle;
import android.os.Message;

import com.dranero.escore.config.SdkLauncher;

class CancelTask implements Runnable {

	private final int taskId;

	CancelTask(int id) {
		this.taskId = id;
	}

	public void run() {
		try {
			DownloadThread wm = (DownloadThread) SdkLauncher.downloadStates.get(taskId + ""); // 下载状态
			if (wm != null) {
				wm.running = false;
				
				if(wm.info.state == 2 && DownloadManager.handler != null) {
					Message message = Message.obtain();
					message.what = 2;
					Bundle bundle = new Bundle();
					bundle.putLong("mId", taskId );
					message.setData(bundle);						
					DownloadManager.handler.sendMessage(message);
				}
				
				if (wm.info.state == 0) {
					SdkLauncher.downloadStates.remove(wm.info.id + "");
					DownloadManager.deleteDownloadFile(wm.info.downloadInfo);
					//发送没有下载的消息
					if(DownloadManager.handler != null) {
						Message message = Message.obtain();
						message.what = 0;
						Bundle bundle = new Bundle();
						bundle.putLong("mId", taskId );
						message.setData(bundle);						
						DownloadManager.handler.sendMessage(message);
					}
				}
				
				if (wm.info.state == 1) {
					SdkLauncher.downloadStates.remove(wm.info.id + "");
					DownloadManager.deleteDownloadFile(wm.info.downloadInfo);
					wm.info.state = 0;

					//发送没有下载的消息
					if(DownloadManager.handler != null) {
						Message message = Message.obtain();
						message.what = 0;
						Bundle bundle = new Bundle();
						bundle.putLong("mId", taskId );
						message.setData(bundle);						
						DownloadManager.handler.sendMessage(message);
					}
				}
				SdkLauncher.downloadStates.remove(taskId + ""); // 删除任务
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
};
