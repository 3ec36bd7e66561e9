/*
 * Loads pages of ad wall entries from a server and hands them to the UI. getAdInitInfo stores the
 * page size, page number and handler in the shared instance and starts a WallLoadTask thread.
 * adListFromServer posts device ids and paging values, turns each returned ad into a WallInfo,
 * sets its download state and appends it to both loadedAds and unreportedAds. getAdList returns
 * the accumulated list and starts a ShownAdIdsTask with the ids not yet reported. Error replies
 * and failures are sent to the handler as message 5 or 6, and downloadAd and gotoDetail act on one
 * entry through the stored context.
 */
package com.dranero.escore.recommendwall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.download.DownloadThread;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.view.DetailActivity;
import com.dranero.escore.sdk.view.WebActivity;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.GeneralInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendAdListSDK {

	// 单例调用
	public static RecommendAdListSDK instance = null;

	/**
	 * Receives error messages from adListFromServer; getAdInitInfo must run first so that it is
	 * set before any error path sends to it.
	 */
	Handler mHandler;
	int pageNumber = 1;
	private int pageSize;
	/**
	 * Total page count taken from the last successful reply.
	 */
	private int pageCount;
	Context context;

	// 存储广告
	List loadedAds = new LinkedList();
	/**
	 * Holds the same entries as loadedAds, but is emptied once their ids have been handed to a
	 * report task.
	 */
	private List unreportedAds = new LinkedList();

	private Thread wallThread;

	/**
	 * Lazily creates the one shared instance; every call replaces its context, so activity
	 * launches use the most recent caller's context.
	 */
	public static RecommendAdListSDK getInstance(Context context) {
		if (instance == null) {
			instance = new RecommendAdListSDK();
		}
		instance.setContext(context);
		return instance;
	}

	private RecommendAdListSDK() {

	}

	/**
	 * 批量获取广告
	 * 
	 * @param pageSize
	 * @param pageNumber
	 * @param mHandler
	 * 
	 */
	public void getAdInitInfo(int pageSize,int pageNumber, Handler mHandler) {

		// Writes through instance rather than this; the two are the same object when it is
		// obtained through getInstance.
		instance.pageSize = pageSize;
		instance.pageNumber = pageNumber;
		instance.mHandler = mHandler;
		wallThread = new Thread(new WallLoadTask(this));
		wallThread.start();
	}

	/**
	 * 返回解析后的AdList
	 */
	public List getAdList() {
		// Returns null when nothing has been loaded, so callers must check the result; the id
		// report covers only entries added since the previous call.
		if (loadedAds != null && loadedAds.size() > 0) {
			// 拼接本次返回广告的id，以逗号分隔
			StringBuffer ids = new StringBuffer();
			for (int i = 0; i < unreportedAds.size(); i++) {
				// Comma-joins the ids with no leading comma; for example, ids 12, 7 and 30 give
				// "12,7,30". If unreportedAds is empty, the task still starts with an empty
				// buffer.
				if (ids.toString().length() == 0) {
					ids.append(((WallInfo) unreportedAds.get(i)).id);
				} else
					ids.append(","
							+ ((WallInfo) unreportedAds.get(i)).id);
			}

			new Thread(new ShownAdIdsTask(this, ids))
					.start();

			// The buffer already holds the ids, so clearing here keeps the same entries from being
			// reported again on the next call.
			unreportedAds.clear();

			return loadedAds;
		}

		return null;
	}

	public void onDestroy() {
		// 当前页面销毁时，
		pageNumber = 1;
		// Interrupts a load thread that is still running and drops the loaded ads so the next load
		// starts again from page 1.
		if (wallThread != null) {
			if (wallThread.isAlive()) {
				wallThread.interrupt();
			}
		}
		if (loadedAds != null && loadedAds.size() > 0) {
			loadedAds.clear();
		}
	}

	/**
	 * 功能：打开页面下载app
	 * 
	 * @param wallInfo
	 */
	public void downloadAd(WallInfo wallInfo) {

		// ad_type 0 is an app download; any other type stores the entry in
		// SdkConfig.currentWallInfo and opens WebActivity. State 2 is reset to 0 and its entry is
		// removed from the shared download map so that the click starts over. Only state 0 and
		// state 3, which adListFromServer sets for installed packages, reach DownloadManager.
		if (wallInfo.ad_type == 0) {
			if (wallInfo.state == 2) {
				wallInfo.state = 0;
				SdkLauncher.downloadStates.remove(String.valueOf(wallInfo.id));
			}
			if (wallInfo.state == 0
					|| wallInfo.state == 3) {
				DownloadManager.getInstance(mHandler).handleClick(context,
						wallInfo);
			}
		} else {
			SdkConfig.currentWallInfo = wallInfo;
			Intent i = new Intent();
			i.setClass(context, WebActivity.class);
			context.startActivity(i);
		}
	}

	/**
	 * 功能：点击详情
	 * 
	 * @param wallInfo
	 */
	public void gotoDetail(WallInfo wallInfo) {
		// DetailActivity receives the entry as an extra together with adType 1, so WallInfo must
		// be a type that putExtra accepts.
		Intent i = new Intent(context, DetailActivity.class);
		i.putExtra("wallInfo", wallInfo);
		i.putExtra("adType", 1);
		context.startActivity(i);
	}

	/**
	 * 获取网络广告列表
	 * 
	 * @param context
	 * @param page
	 * @param errorShowType
	 *            page_type 参数，仅为 0 时发送错误消息
	 * @param imageType
	 *            image_type 参数
	 * @return 广告列表，失败时为 null
	 */
	final List adListFromServer(Context context, int page, int errorShowType,
			int imageType) {

		// Page numbers below 1 are clamped to 1.
		if (page < 1) {
			page = 1;
		}

		StringBuilder param = new StringBuilder();
		param.append("sid=").append(DeviceInfo.getSid(context));
		param.append("&uuid=").append(DeviceInfo.getUuid(context));
		param.append("&pageNo=").append(page);
		param.append("&pageSize=").append(pageSize);
		param.append("&page_type=").append(errorShowType);
		param.append("&image_type=").append(imageType);

		// When offline, this returns null without sending any handler message, unlike the failures
		// further down.
		if (!DeviceInfo.isNetworkAvailable(context)) {
			return null;
		}

		String url = "http://sdk.adwall.example/EScore_Service/visit/page_adlistE.do";

		byte[] ret = HttpUtil.postToServer(context, url, param.toString());
		// A null response body also returns null without a message.
		if (ret == null) {
			return null;
		}
		try {
			JSONObject json = Util.Bytes2Json(ret);
			LogUtil.debug("[SDK]", "adListFromServer returnJson: "
					+ json.toString());

			// getString and getJSONObject throw when a key is missing, which ends in the catch and
			// the network-error message.
			String status = json.getString("status");
			JSONObject data = json.getJSONObject("data");

			if (data != null) {
				if (status.equalsIgnoreCase("ok")) {
					// Only page_type values 0 to 2 are parsed; any other value falls through to
					// the bottom and returns null with no message.
					if (errorShowType == 0 || errorShowType == 1
							|| errorShowType == 2) {

						JSONObject wallPage = data.getJSONObject("wallPage");// 获取到当前请求页面的页码等各种信息
						pageCount = wallPage.getInt("pageCount");// 总页数

						JSONArray array = data.getJSONArray("adList");
						// An empty adList falls out of this branch to the bottom, which for
						// page_type 0 reports NETWORK_ERROR.
						if (array != null && array.length() > 0) {
							for (int idx = 0; idx < array.length(); idx++) {
								WallInfo wallInfo = json2WallInfo(array.getJSONObject(idx),
										errorShowType);
								if (wallInfo == null) {
									continue;
								} else {
									// An installed package gets state 3; otherwise a download
									// thread stored in SdkLauncher.downloadStates under the id as
									// a string supplies the current state.
									if (PackageUtil.isPackageInstalled(context,
											wallInfo.packageName)) {
										wallInfo.state = 3;
									}
									if (wallInfo.state == 0) {
										DownloadThread down = (DownloadThread) SdkLauncher.downloadStates
												.get(String.valueOf(wallInfo.id));
										if (down != null) {
											wallInfo.state = down.info.state;
										}
									}
									// Entries are appended to the existing list, so successive
									// pages accumulate until onDestroy clears them, and the shared
									// list itself is returned.
									loadedAds.add(wallInfo);
									unreportedAds.add(wallInfo);
								}
							}
							return loadedAds;
						}
					}
				} else if (status.equalsIgnoreCase("error")) {
					String code = data.getString("code");
					String message = data.getString("message");
					if (errorShowType == 0 || errorShowType == 1
							|| errorShowType == 2) {
						// Codes starting with "1" are sent as message 6, "5002" is silent, and any
						// other code is sent as message 5, always only when page_type is 0. For
						// example, code "1003" gives what 6 with the server's message. An empty
						// code throws in substring and ends in the catch.
						if (code != null && code.substring(0, 1).equals("1")) {
							if (errorShowType == 0) {
								if (context != null) {
									Message msg1 = Message.obtain();
									msg1.what = 6;
									Bundle paramBundle = new Bundle();
									paramBundle.putString("message", message);
									msg1.setData(paramBundle);
									mHandler.sendMessage(msg1);
								}
							}
						} else if (code != null && code.equals("5002")) {
							// 5002 不提示
						} else {
							if (errorShowType == 0) {
								if (context != null) {
									Message msg1 = Message.obtain();
									msg1.what = 5;
									Bundle paramBundle = new Bundle();
									paramBundle.putString("message", message);
									msg1.setData(paramBundle);
									mHandler.sendMessage(msg1);
								}
							}
						}
					}
					return null;
				}
			}
		} catch (Exception e) {
			// Any parse or runtime exception falls through to the network-error message below.
			e.printStackTrace();
		}
		// Reached after exceptions and after ok replies that returned no entries; only page_type 0
		// sends message 5 with ErrorMessages.NETWORK_ERROR.
		if (errorShowType == 0 || errorShowType == 1 || errorShowType == 2) {
			if (errorShowType == 0) {
				if (context != null) {
					Message msg1 = Message.obtain();
					msg1.what = 5;
					Bundle paramBundle = new Bundle();
					paramBundle.putString("message", ErrorMessages.NETWORK_ERROR);
					msg1.setData(paramBundle);
					mHandler.sendMessage(msg1);
				}
			}
		}
		return null;
	}

	/**
	 * Every key is required: a missing or mistyped key throws, is logged, and yields null, and the
	 * caller skips that entry.
	 */
	private WallInfo json2WallInfo(JSONObject json, int errorShowType) {
		try {
			WallInfo info = new WallInfo();
			info.id = json.getInt("id");// （资源id）
			info.ownerId = json.getInt("adv_id");// （广告商id）
			info.resourceSize = json.getInt("resourceSize");
			info.title = json.getString("title");
			info.resourceUrl = json.getString("resourceUrl");
			info.fileName = json.getString("fileName");
			info.packageName = json.getString("packageName");
			info.page_type = json.getInt("page_type");
			info.interval = json.getInt("interval");
			info.adimage_url = json.getString("adimage_url");
			info.adimage_width = json.getInt("adimage_width");
			info.adimage_height = json.getInt("adimage_height");
			info.ad_url = json.getString("ad_url");
			info.ad_type = json.getInt("ad_type");// 广告类型（0：SDK下载；其他：网页URL）

			JSONObject general = json.getJSONObject("general");
			info.generalInfo = new GeneralInfo();
			info.generalInfo.wall_icon_Url = general.getString("wall_icon_Url");
			info.generalInfo.wall_left_first = general
					.getString("wall_left_first");
			info.generalInfo.wall_left_second = general
					.getString("wall_left_second");
			info.generalInfo.wall_left_third = general
					.getString("wall_left_third");
			info.generalInfo.wall_right = general.getString("wall_right");
			info.generalInfo.wall_desc = general.getString("wall_desc");
			return info;

		} catch (Exception e) {
			LogUtil.error("[ERR]", "json2WallInfo: " + e);
		}
		return null;
	}

	private void setContext(Context context) {
		this.context = context;
	}
	public int getPageSize(){
		return pageSize;
	}
	/**
	 * Stays 0 until an ok reply has been parsed.
	 */
	public int getPageCount(){
		return pageCount;
	}
}
