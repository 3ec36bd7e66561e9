/*
 * Cancels one download on a background thread. It looks up the DownloadThread under the id's
 * string key in SdkLauncher.downloadStates and clears its running flag so the progress loop ends.
 * It then acts on the item's state: state 2 sends a what 2 message again, while states 0 and 1
 * delete the engine task and partial file and send what 0. State 1 is also reset to 0.
 */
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
			// Keys are the id written as a decimal string, the same form
			// DownloadManager.addDownload uses.
			DownloadThread downloadThread = (DownloadThread) SdkLauncher.downloadStates.get(taskId + ""); // 下载状态
			if (downloadThread != null) {
				downloadThread.running = false;
				
				if(downloadThread.info.state == 2 && DownloadManager.handler != null) {
					Message message = Message.obtain();
					message.what = 2;
					Bundle bundle = new Bundle();
					bundle.putLong("mId", taskId );
					message.setData(bundle);						
					DownloadManager.handler.sendMessage(message);
				}
				
				// This check runs before the state-1 block, so an item that the state-1 block
				// resets to 0 is not handled twice.
				if (downloadThread.info.state == 0) {
					SdkLauncher.downloadStates.remove(downloadThread.info.id + "");
					DownloadManager.deleteDownloadFile(downloadThread.info.downloadInfo);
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
				
				if (downloadThread.info.state == 1) {
					SdkLauncher.downloadStates.remove(downloadThread.info.id + "");
					DownloadManager.deleteDownloadFile(downloadThread.info.downloadInfo);
					downloadThread.info.state = 0;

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
				// Drops the entry even for state 2, so a later lookup by this id finds nothing.
				SdkLauncher.downloadStates.remove(taskId + ""); // 删除任务
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
};
