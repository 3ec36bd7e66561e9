/*
 * Process-wide engine settings kept in static fields: product and channel identifiers, the log tag
 * and levels, task-state and error codes, server method names, retry and buffer sizes, and host
 * and API addresses. Many of these fields are mutable statics, such as deviceId, sessionKey and
 * lastUpdateTime, so a value assigned at runtime is seen by every reader.
 */
package com.AlsaLia.net.engine;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class EngineConstants {

	/*
	 * 工程常用数据
	 */
	public static String engineVersion = "204";
	public static String appId = "2";
	public static String engineProductId = "59";
	public static String engineChannel = "eclipse";
	public static String engineSubChannel = "alpha";
	public static String deviceIdentifier;
	public static String resolution;
	public static JSONObject shareArgs;
	public static boolean p2spEnabled = true;

	/*
	 * 日志参数
	 */
	public static String LogTag = "[Engine]";
	/**
	 * Levels rise with severity from info (0) to error (3), and LOG_LEVEL starts at debug.
	 */
	public static int LOG_INFO = 0;
	public static int LOG_DEBUG = 1;
	public static int LOG_WARNING = 2;
	public static int LOG_ERROR = 3;
	public static int LOG_LEVEL = LOG_DEBUG;
	public static String logDirectory = "/QCDownload/.Log/";
	/**
	 * SimpleDateFormat is not thread-safe, so these shared instances need external synchronization
	 * across threads.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss");

	/*
	 * 任务状态
	 */
	public static final int NotExistInState = 0;
	/**
	 * State codes do not follow lifecycle order (Downloading is 5, complete is 1), so compare them
	 * by equality, not by range.
	 */
	public static final int Downloading = 5;
	public static final int DownloadWait = 6;
	public static final int DownloadPause = 3;
	public static final int DownloadCompelet = 1;
	public static final int DownloadError = 2;
	public static final int DownloadDeleted = 4;
	public static final int DownloadDiskFull = 7;
	public static final int DownloadProgrameFinish = 8;

	/*
	 * 错误类型
	 */
	public static final int unknowError = -1;
	/**
	 * Error codes start at -1 for an unknown error.
	 */
	public static final int netConnectionError = 0;
	public static final int fileBeDeletedError = 1;
	public static final int diskFullError = 2;

	/*
	 * 服务器接受的方法
	 */
	public static final String initDeviceMethod = "user.init_device";
	public static final String updateMethod = "p2sp.update";
	public static final String getUrlsMethod = "p2sp.get_urls";
	/**
	 * Starts at 0 and is non-final, so it is meant to be reassigned.
	 */
	public static long lastUpdateTime = 0;
	/**
	 * 5 * 1024 gives a 5120-byte buffer.
	 */
	public static final int bufferSize = 5 * 1024;

	/*
	 * 硬编码
	 */
	public static final int retryCount = 5;
	/**
	 * The default running-task cap is 3, the same as the field default in EngineConfigInfo.
	 */
	public static int maxDownlodTaskRunning = 3;
	public static long monitorIntervalMillis = 1000;
	public static int defaultLocation = -1;
	public static String[] hostNames = { "soft.downloads.example", "d.downloads.example" };
	public static String apiUrl = "http://api.downloads.example/?";
	public static String deviceId = "";
	public static String sessionKey = "";
	public static String encodedAppKey = "NzY4ZNI5QFEuRTVzICNhY0QpLPD7ITJ5WCZrKWc3R3T=";

	public static final String qdaNameKey = "qdaName";
}
