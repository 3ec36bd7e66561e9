/*
 * User-facing texts of the SDK's screens. The fields are public, static and not final, so any code
 * can replace them at runtime.
 */
package com.dranero.escore.sdk.widget;

/**
 * SDK 界面上显示给用户的文字
 */
public class ErrorMessages {

	/**
	 * Network and loading failures, and the loading notice.
	 */
	public static String NETWORK_ERROR = "当前网络不可用, 请检查网络!";
	public static String requestFailed = "请求失败, 请稍后再试!";
	public static String loadFailed = "加载失败, 请稍后再试!";
	public static String loadFailedMessage = "加载失败, 请稍后再试!";
	public static String loadFailedText = "详情加载失败!";
	public static String loadingText = "正在加载...";

	/**
	 * Download notices; the finish suffix and startDownloadMessage begin with a space so they read
	 * after other text.
	 */
	public static String downloadFinishedSuffix = " 下载完成!";
	public static String downloadingMessage = "正在下载中, 请稍候...";
	public static String startDownloadMessage = " 开始下载";
	public static String noSpaceMessage = "存储空间不足, 无法下载!";
	public static String progressLabel = "已下载: ";
	public static String percentSuffix = "";

	/**
	 * Button labels by download or install state, then small and big variants of the same three
	 * states.
	 */
	public static String normalButtonText = "下载";
	public static String completedButtonText = "打开";
	public static String installedText = "打开";
	public static String downloadedText = "已下载";
	public static String notDownloadedText = "下载";

	public static String smallInstallText = "已安装";
	public static String smallOpenText = "打开";
	public static String smallDownloadText = "下载";
	public static String bigInstallText = "已安装";
	public static String bigOpenText = "立即打开";
	public static String bigDownloadText = "立即下载";

	/**
	 * Back and next labels, and header and action pairs for installed and not installed apps.
	 */
	public static String backButtonText = "返回";
	public static String nextButtonText = "下一个";
	public static String installedHeaderText = "已安装";
	public static String installedActionText = "打开应用";
	public static String notInstalledHeaderText = "下载";
	public static String notInstalledActionText = "立即下载";
}
