/*
 * Holds process-wide static state: init status, app identity, server settings copied in by
 * SdkLauncher, paging and sign-in counters, and the ad handed to WebActivity.
 */
package com.dranero.escore.sdk;

import android.net.Uri;

import com.dranero.escore.sdk.widget.WallInfo;

/**
 * SDK 运行时的全局状态与服务器下发的设置
 */
public class SdkConfig {

	/** 初始化状态: 0 未初始化, 2 正在初始化, 1 成功, 3 失败 */
	public static int initState = 0;

	public static String appId = "";
	public static String appKey = "";
	public static String devId = "";
	public static String appChannel = "";
	public static String imsi = "";
	public static String coopInfo = "";

	/**
	 * The telephony provider's content Uri for the preferred APN row.
	 */
	public static Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");

	public static int logLevel = 1;

	/** 服务器下发的设置 */
	public static int signTabEnabled = 0;
	public static int prefetchMode = 0;
	public static int downloadLimit = 0;
	public static int reportMode = 0;
	public static int activityType = 0;
	/**
	 * Defaults to 3 until the server sends a value.
	 */
	public static int gridColumns = 3;

	/** 当前积分墙的分页与签到状态 */
	public static int resultSize = 0;
	public static int pageCount = 0;
	public static int wallResultSize = 0;
	public static int wallPageCount = 0;
	public static int signStatus = 0;
	public static int isSign = 0;

	/** 当前打开的广告 (WebActivity 读取) */
	public static WallInfo currentWallInfo;
}
