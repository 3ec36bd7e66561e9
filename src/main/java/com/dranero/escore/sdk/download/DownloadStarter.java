/*
 * Worker-thread step that queues one download. It deletes any old file at the destination,
 * registers a DownloadThread for progress through addDownload and then gives the DownloadInfo to
 * the engine. Registering first means the map entry already exists once the engine holds the task.
 */
package com.dranero.escore.sdk.download;

import android.content.Context;

import com.AlsaLia.net.engine.Engine;
import com.AlsaLia.net.engine.EngineConstants;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.File;

class DownloadStarter implements Runnable {

	private final WallInfo info;
	private final Context context;

	DownloadStarter(WallInfo info, Context context) {
		this.info = info;
		this.context = context;
	}

	public void run() {
		try {
			File destFile = new File(info.downloadInfo.mDestination
					+ info.downloadInfo.mFileName); // 文件路径

			if (destFile.exists() && destFile.isFile()) {
				destFile.delete(); // 如果存在文件,删除文件
			}

			DownloadManager.addDownload(context, info);
			Engine.getInstance().addDownloadTask(info.downloadInfo,EngineConstants.defaultLocation); // 下载
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
