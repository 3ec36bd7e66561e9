/*
 * Holds a checked engine configuration. The constructor logs the given log path, log level and
 * task limit, then passes them to validate. It stores them only if that check succeeds, and
 * otherwise throws. Any instance that exists therefore has a non-empty log path and a task limit
 * above zero. The getters return the stored values.
 */
package com.AlsaLia.net.engine;

import android.util.Log;

public class EngineConfigInfo {
	private String logPath = "";
	private int logLevel = EngineConstants.LOG_DEBUG;
	private int maxDownloadTaskRunning = 3;

	public EngineConfigInfo(String logPath, int logLevel,
			int maxDownlodTaskRunning) throws Exception {
		Log.d(EngineConstants.LogTag, "Print config info begin:");
		Log.d(EngineConstants.LogTag, "logPath:" + logPath + "=="
				+ "logLevel:" + logLevel);
		Log.d(EngineConstants.LogTag, "maxDownlodTaskRunning:"
				+ maxDownlodTaskRunning);
		Log.d(EngineConstants.LogTag, "Print config info end:");
		// validate does not look at logLevel, so any int is accepted for it.
		if (!validate(logPath, logLevel, maxDownlodTaskRunning)) {
			Log.e(EngineConstants.LogTag, "Be failed to initialize "
					+ "EngineConfigInfo!");
			throw new Exception();
		} else {
			this.logPath = logPath;
			this.logLevel = logLevel;
			this.maxDownloadTaskRunning = maxDownlodTaskRunning;
		}
	}

	/**
	 * 验证参数是否可用
	 * 
	 * @return 是否可用
	 */
	private boolean validate(String logPath, int logLevel,
			int maxDownlodTaskRunning) {
		boolean isAvailable = true; // 假设配置项是可用的
		if (logPath == null || logPath.equals("")) {
			Log.e(EngineConstants.LogTag,
					"the parameter in EnginConfigInfo can't be null or ''");
			return false;
		}
		// A limit of zero or less fails the check. For example, 0 returns false here, and the
		// constructor then throws.
		if (maxDownlodTaskRunning <= 0) {
			Log.e(EngineConstants.LogTag,
					"the maxDownloadTaskRunning should be larger than 0");
			return false;
		}
		return isAvailable;
	}

	public String getLogPath() {
		return logPath;
	}

	public int getLOG_LEVEL() {
		return logLevel;
	}

	public int getMaxDownloadTaskRunning() {
		return maxDownloadTaskRunning;
	}
}
