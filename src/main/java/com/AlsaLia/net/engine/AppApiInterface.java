/*
 * Callbacks the download engine calls on its client: it reads the config once during init, reports
 * progress on each monitor tick, and hands over tasks to save when it stops.
 */
package com.AlsaLia.net.engine;

import com.AlsaLia.net.engine.download.DownloadInfo;

import java.util.List;

public interface AppApiInterface {
	/**
	 * Returning null makes Engine.init throw before its worker threads start.
	 */
	public EngineConfigInfo getEngineConfigInfo();

	public void notifyApp(DownloadInfo downloadInfo);

	public void notifyDownloadFinish(DownloadInfo downloadInfo);

	public void notifyDownloadError(DownloadInfo downloadInfo, int errorType);

	public void notifyAppEngineClose(List<DownloadInfo> tasksToSave);

	public void notifyQdaTasksToDownload(List<DownloadInfo> list, boolean selection);

}
