/*
 * Implements the download engine's callback interface for the app, supplying the engine's log
 * configuration and passing finished downloads to DownloadManager by id. A lazily created shared
 * instance is available through getInstance, and the public constructor also allows separate
 * instances.
 */
package com.dranero.escore.sdk.http;

import com.AlsaLia.net.engine.AppApiInterface;
import com.AlsaLia.net.engine.EngineConfigInfo;
import com.AlsaLia.net.engine.LogUtil;
import com.AlsaLia.net.engine.download.DownloadInfo;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;

import java.util.List;

/**
 * 外部下载引擎和App交互的处理类的实现.
 */
public class EngineApiImpl implements AppApiInterface {
	
	private static EngineApiImpl instance = null;
	
	public EngineApiImpl() {
		
	}
	
	public static EngineApiImpl getInstance() {
		if(instance == null) {
			instance = new EngineApiImpl();
		}
		return instance;
	}
	
	/**
	 * 配置信息.
	 */
	@Override
	public EngineConfigInfo getEngineConfigInfo() {
		EngineConfigInfo configInfo = null;
		try {
			// The log directory, SdkConfig.logLevel as read at call time and 3 are passed to
			// EngineConfigInfo; if construction throws, the error is logged and null is returned
			// to the engine.
			configInfo = new EngineConfigInfo(
					"/YJFDownloads/.Log/", 
					SdkConfig.logLevel, 
					3);

		} catch(Exception e) {
			LogUtil.error("[ERR]", "getEngineConfigInfo: " + e);
		}
		return configInfo;
	}
	
	@Override
	public void notifyApp(DownloadInfo info) {
		
	}
	
	@Override
	public void notifyDownloadFinish(DownloadInfo info) {
		// Only the download id is passed on, and info must be non-null.
		DownloadManager.onDownloadFinished(info.mId);
	}
	
	@Override
	public void notifyDownloadError(DownloadInfo info, int ecode) {
		
	}
	
	@Override
	public void notifyAppEngineClose(List listTasks) {
		
	}
	
	@Override
	public void notifyQdaTasksToDownload(List tasks, boolean on) {
		
	}
}
