/*
 * Keeps one shared instance that loads a paged ad list from a server, caches the parsed entries
 * and acts on clicks on them. getAdInitInfo stores page size, page number and handler on the
 * shared instance, then starts a background thread running AdLoadTask. adListFromServer posts the
 * query, turns each JSON entry into a WallInfo, adjusts its state from installed packages and
 * running downloads, and appends it to both the buffer and the unreported list. getAdList returns
 * the buffer only while unreported entries exist, and hands their ids to a background task.
 * Failures reach the caller's handler as messages with what 5 or 6 and a "message" string, so
 * getAdInitInfo must have set the handler first.
 */
package com.dranero.escore.scorewall;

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

/**
 * 积分墙接口:获取积分墙广告列表和点击积分墙广告
 * 
 */

public class ScoreAdListSDK {
	/**
	 * Created lazily without synchronization; each getInstance call replaces the stored context
	 * with the latest one passed in.
	 */
	public static ScoreAdListSDK instance = null;
	Context context;
	
	//标志读取第几页的页面数据
	int pageNumber = 1;
	//页面每页条目数
	private int pageSize ;
	//总页数
	private int pageCount;

	/**
	 * Grows across loads: each successful fetch appends, and only onDestroy clears it, so loading
	 * page 2 after page 1 leaves both pages in the list.
	 */
	List bufInfos = new LinkedList();
	Handler mHandler;
	/**
	 * Entries parsed since the last getAdList call; emptied once their ids have been handed to the
	 * reporting task.
	 */
	private List<WallInfo> unreportedInfos = new LinkedList<WallInfo>();
	private Thread wallThread;

	private ScoreAdListSDK() {
	}

	public static ScoreAdListSDK getInstance(Context _context) {
		if (instance == null) {
			instance = new ScoreAdListSDK();
		}
		instance.setContext(_context);
		return instance;
	}

	/**
	 * 获取服务器上的广告列表数据
	 * @param pageSize  页面每页条目数
	 * @param pageNumber  标志读取第几页的页面数据
	 * @param _handler  获取信息handler
	 */
	public void getAdInitInfo(int pageSize, int pageNumber, Handler _handler) {
		// Writes go to the shared instance rather than this; they are the same object when the
		// caller got it through getInstance.
		instance.pageSize = pageSize;
		instance.pageNumber = pageNumber;
		instance.mHandler = _handler;

		this.wallThread = new Thread(new AdLoadTask(this));
		this.wallThread.start();
	}

	/**
	 * 获取广告列表,当调用getAdInitInfo(pageSize, pageNumber , Handler _handler)方法后调用此方法，将拿到广告列表数据
	 */
	public List getAdList() {
		// Returns null when nothing new arrived since the last call, even if the buffer still
		// holds data; after one call has returned 10 entries, a second call with no load in
		// between gets null.
		if ((this.bufInfos != null) && (this.unreportedInfos.size() > 0)) {
			StringBuffer ids = new StringBuffer();

			for (int i = 0; i < this.unreportedInfos.size(); i++) {
				// The first id goes in without a separator, so ids 4, 7 and 9 build "4,7,9".
				if (ids.toString().length() == 0)
					ids.append(this.unreportedInfos.get(i).id);
				else {
					ids.append(new StringBuilder(",")
							.append(this.unreportedInfos.get(i).id)
							.toString());
				}
			}

			new Thread(new WallIdsTask(this, ids)).start();

			// Safe to clear here because the ids were already copied into the string given to the
			// task.
			this.unreportedInfos.clear();
			return this.bufInfos;
		}
		return null;
	}

	/**
	 * 释放资源,在触发onDestroy的时候调用此方法
	 */
	public void onDestroy() {
		// Resets paging, stops a running loader and empties the buffer.
		this.pageNumber = 1;
		if ((this.wallThread != null) && (this.wallThread.isAlive())) {
			this.wallThread.interrupt();
		}
		if ((this.bufInfos != null) && (this.bufInfos.size() > 0))
			this.bufInfos.clear();
	}
	
	/**
	 * 开始下载
	 * 		用法: 将返回list中的对象点击调用该方法
	 * @param wallInfo list中返回的对象
	 */
	@SuppressWarnings("static-access")
	public void downloadAd(WallInfo wallInfo) {
		// Type 0 entries go through DownloadManager; any other type opens WebActivity, which
		// receives the entry through a static field instead of intent extras.
		if (wallInfo.ad_type == 0) {
			// State 2 is reset to 0 and its tracked download dropped, so the check below lets the
			// click through again.
			if (wallInfo.state == 2) {
				wallInfo.state = 0;
				SdkLauncher.downloadStates.remove(String.valueOf(wallInfo.id));
			}
			// Only states 0 and 3 reach handleClick; other states ignore the click.
			if ((wallInfo.state == 0)||(wallInfo.state ==3)) {
				DownloadManager.getInstance(this.mHandler).handleClick(this.context,
						wallInfo);
			}
		} else {
			SdkConfig.currentWallInfo = wallInfo;
			Intent _intent = new Intent();
			_intent.setClass(this.context, WebActivity.class);
			this.context.startActivity(_intent);
		}
	}

	/**
	 * 跳转到详情
	 * @param wallInfo list中返回的对象	
	 */
	public void gotoDetail(WallInfo wallInfo) {
		Intent intent = new Intent(this.context, DetailActivity.class);
		// putExtra with a WallInfo requires it to be Serializable or Parcelable.
		intent.putExtra("wallInfo", wallInfo);
		intent.putExtra("adType", 0);
		context.startActivity(intent);
	}

	/**
	 * 从服务器取数据
	 * 
	 * @param _context 应用上下文
	 * @param pageNumber 请求页码
	 * @param page_type 页面类型
	 * @param image_type 图片类型
	 */
	final List adListFromServer(Context _context, int pageNumber,
			int page_type, int image_type) {

		// Page numbers below 1 are clamped to 1.
		if (pageNumber < 1) {
			pageNumber = 1;
		}
		// 拼装entry===============================================
		String entry = "sid=" + DeviceInfo.getSid(_context) + "&uuid="
				+ DeviceInfo.getUuid(_context) + "&pageNo=" + pageNumber
				+ "&pageSize=" + this.pageSize + "&page_type=" + page_type
				+ "&image_type=" + image_type;


		// Without a network no request is made: the handler gets what 6 and the method returns
		// null.
		if (!DeviceInfo.isNetworkAvailable(_context)) {
			if (_context != null) {
				Message _msg = Message.obtain();
				_msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putString("message", "您还没有联网");
				_msg.setData(bundle);
				this.mHandler.sendMessage(_msg);
			}
			return null;
		}

		byte[] reply = HttpUtil.postToServer(_context,
				"http://sdk.scorewall.example/EScore_Service/visit/page_adlistE.do", entry);

		if (reply == null) {
			if (_context != null) {
				Message _msg = Message.obtain();
				_msg.what = 6;
				Bundle bundle = new Bundle();
				bundle.putString("message", "请求数据为空");
				_msg.setData(bundle);
				this.mHandler.sendMessage(_msg);
			}
			return null;
		}
		try {

			// Any parse or missing-key exception from here on lands in the catch and ends in the
			// generic failure message below.
			JSONObject returnJson = Util.Bytes2Json(reply);
			
			LogUtil.debug("[SDK]", "adListFromServer returnJson: "
					+ returnJson.toString());

			String status = returnJson.getString("status");

			JSONObject data = returnJson.getJSONObject("data");
			if (data != null) {
				if (status.equalsIgnoreCase("ok")) {
					// Only page types 0 to 2 are parsed; for other types the method ends at the
					// final return with null and sends no message.
					if ((page_type == 0) || (page_type == 1)
							|| (page_type == 2)) {
						
						JSONObject wallPage = data.getJSONObject("wallPage");
						// Stored for getPageCount.
						this.pageCount = wallPage.getInt("pageCount");
						
						JSONArray adList = data.getJSONArray("adList");

						// An empty list falls through to the generic failure message at the end.
						if ((adList != null) && (adList.length() > 0)) {

							for (int i = 0; i < adList.length(); i++) {
								WallInfo info = json2WallInfo(
										adList.getJSONObject(i), page_type);
								if (info != null) {
									// An installed package forces state 3, overriding the state
									// sent by the server.
									if (PackageUtil.isPackageInstalled(_context, info.packageName)) {
										info.state = 3;
									}
									// A state 0 entry takes the state of any running
									// DownloadThread registered under its id as a string.
									if (info.state == 0) {
										DownloadThread downloadThread = (DownloadThread) SdkLauncher.downloadStates
												.get(String.valueOf(info.id));
										if (downloadThread != null) {
											info.state = downloadThread.info.state;
										}
									}
								
									this.unreportedInfos.add(info);
									this.bufInfos.add(info);
								}
							}
							// Returns the whole buffer, including entries from earlier pages.
							return this.bufInfos;
						}
					} 
					//error
				} else if (status.equalsIgnoreCase("error")) {
					String code = data.getString("code");
					String message = data.getString("message");
	
					if ((page_type == 0) || (page_type == 1)
							|| (page_type == 2)) {
						// Codes starting with "1" send the server message with what 6, only for
						// page type 0; an empty code makes substring throw, which ends in the
						// generic failure message.
						if ((code != null)
								&& (code.substring(0, 1).equals("1"))) {
							if ((page_type == 0) && (_context != null)) {
								Message _msg = Message.obtain();
								_msg.what = 6;
								Bundle bundle = new Bundle();
								bundle.putString("message", message);
								_msg.setData(bundle);
								this.mHandler.sendMessage(_msg);
							}
						} else if ((code == null || !code.equals("5002"))
								&& (page_type == 0) && (_context != null)) {
							Message _msg = Message.obtain();
							_msg.what = 5;
							Bundle bundle = new Bundle();
							bundle.putString("message", message);
							_msg.setData(bundle);
							this.mHandler.sendMessage(_msg);
		
						}
					}
					return null;
				}
		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after an exception, an empty list or an unrecognized status; only page type 0
		// notifies the handler.
		if ((page_type == 0) || (page_type == 1)
				|| (page_type == 2)) {
			if (page_type == 0) {
				if (_context != null) {
					Message _msg = Message.obtain();
					_msg.what = 5;
					Bundle bundle = new Bundle();
					bundle.putString("message", ErrorMessages.loadFailed);
					_msg.setData(bundle);
					this.mHandler.sendMessage(_msg);
				}
			}
		}
		return null;
	}

	/**
	 * 把json转成WallInfo信息
	 * 
	 * @param json
	 *            该json接收到的
	 * @param page_type
	 *            页面类型
	 */
	private WallInfo json2WallInfo(JSONObject json, int page_type) {
		// Every key is required: a missing or mistyped field throws, is logged, and yields null,
		// so adListFromServer skips that entry.
		try {
			WallInfo item = new WallInfo();
			item.id = json.getInt("id");
			item.ownerId = json.getInt("adv_id");
			item.resourceSize = json.getInt("resourceSize");
			item.title = json.getString("title");
			item.resourceUrl = json.getString("resourceUrl");
			item.fileName = json.getString("fileName");
			item.packageName = json.getString("packageName");
			item.isDownload = json.getInt("isDownload");
			
			item.page_type = json.getInt("page_type");
			item.interval = json.getInt("interval");
			
			item.adimage_url = json.getString("adimage_url");
			item.adimage_width = json.getInt("adimage_width");
			item.adimage_height = json.getInt("adimage_height");
			
			item.ad_url = json.getString("ad_url");
			item.ad_type = json.getInt("ad_type");
			JSONObject general = json.getJSONObject("general");
			item.generalInfo = new GeneralInfo();
			item.generalInfo.wall_icon_Url = general
					.getString("wall_icon_Url");			
			item.generalInfo.wall_left_first = general
					.getString("wall_left_first");
			item.generalInfo.wall_left_second = general
					.getString("wall_left_second");
			item.generalInfo.wall_left_third = general
					.getString("wall_left_third");
			item.generalInfo.wall_right = general
					.getString("wall_right");
			item.generalInfo.wall_desc = general
					.getString("wall_desc");
			return item;
		} catch (Exception e) {
			LogUtil.error("[ERR]", "json2WallInfo: " + e);
		}
		return null;
	}

	private void setContext(Context _context) {
		this.context = _context;
	}

	final Context getContext() {
		return this.context;
	}
	
	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

}
