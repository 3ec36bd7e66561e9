/*
 * Process-wide singleton that loads an ad's details and opens the matching screen. getInstance
 * creates it once and replaces its context on every call. initDetailInfo stores a handler and wall
 * entry, then runs DetailLoadTask on a thread. detailFromServer fetches and parses the reply,
 * sending message 1 through that handler on network, empty-reply or parse failures. gotoDetail
 * chooses a native screen or WebActivity by ad_type, and downloadAd passes the stored entry to
 * DownloadManager.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.DetailInfoParser;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.widget.DetailInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import org.json.JSONObject;

public class DetailSDK {

	/**
	 * Created only through getInstance, since the constructor is private.
	 */
	public static DetailSDK instance = null;
	private Context context;
	Handler mHandler;
	private Thread detailThread;
	DetailInfo info = new DetailInfo();
	private WallInfo wallInfo;

	private DetailSDK() {

	}

	public static DetailSDK getInstance(Context context) {
		if (instance == null) {
			instance = new DetailSDK();
		}
		// The context is overwritten on each call, so gotoDetail's web branch and downloadAd use
		// the most recent caller's context.
		instance.setContext(context);
		return instance;
	}

	public void initDetailInfo(Context context, WallInfo wallInfo, Handler mHandler) {
		// Writes through instance, which is this object, so initDetailInfo must run before
		// downloadAd or detailFromServer, as both use mHandler or wallInfo.
		instance.mHandler = mHandler;
		instance.wallInfo = wallInfo;
		detailThread = new Thread(new DetailLoadTask(this, context, wallInfo));
		detailThread.start();
	}

	/**
	 * info is set when the object is created, so this returns the stored object rather than null
	 * unless info is reassigned elsewhere.
	 */
	public DetailInfo getDetailInfo() {
		if (info != null) {
			return info;
		} else {
			return null;
		}
	}

	public void gotoDetail(Context context, Class<?> cls, WallInfo wallInfo) {
		// For ad_type 0 the intent carries only wallInfo. Web ads instead hand the entry over
		// through the static SdkConfig.currentWallInfo and start from the stored context, not from
		// the argument.
		if (wallInfo.ad_type == 0) {
			Intent intent = new Intent(context, cls);
			Bundle bundle = new Bundle();
			bundle.putSerializable("wallInfo", wallInfo);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			SdkConfig.currentWallInfo = wallInfo;
			Intent intent = new Intent();
			intent.setClass(context, WebActivity.class);
			this.context.startActivity(intent);
		}

	}

	public void downloadAd() {
		// State 2 is reset to 0 and its entry in downloadStates removed, so the next check passes.
		// For example, state 2 or 3 leads to handleClick, while state 1 is left alone.
		if (wallInfo != null && wallInfo.state == 2) {
			wallInfo.state = 0;
			SdkLauncher.downloadStates.remove(String.valueOf(wallInfo.id));
		}

		if (wallInfo != null && (wallInfo.state == 0 || wallInfo.state == 3))
		{
			DownloadManager.getInstance((mHandler)).handleClick(context, wallInfo);
		}
	}

	public void onDestroy() {
		// Only interrupts the thread; whether the load stops depends on DetailLoadTask checking
		// for it.
		if (detailThread != null && detailThread.isAlive()) {
			detailThread.interrupt();
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	final DetailInfo detailFromServer(Context context, int adid) {
		// check network availability
		if (!DeviceInfo.isNetworkAvailable(context)) {
			mHandler.sendEmptyMessage(1); // send network error
			return null;
		}

		// get detail info from server
		byte[] data = HttpUtil.postToServer(context, "http://sdk.adservice.example/EScore_Service/visit/ad_detailsE.do",
				"sid=" + DeviceInfo.getSid(context) + "&uuid=" + DeviceInfo.getUuid(context) + "&adId=" + adid);
		if (data == null) {
			mHandler.sendEmptyMessage(1);
			return null;
		}

		// parse detail information
		try {
			JSONObject returnJson = Util.Bytes2Json(data);
			LogUtil.debug("[SDK]", "detailFromServer returnJson: " + returnJson.toString());
			String status = returnJson.getString("status");
			JSONObject dataJson = returnJson.getJSONObject("data");
			// The status must equal ok ignoring case. Any other status returns null without
			// sending message 1, and a missing key throws JSONException, which the catch reports
			// as message 1.
			if (dataJson != null && status.equalsIgnoreCase("ok")) {
				JSONObject detailJson = dataJson.getJSONObject("adDetail");
				if (detailJson == null) {
					return null;
				}
				return DetailInfoParser.parseDetailInfo(detailJson);
			}
		} catch (Exception ex) {
			mHandler.sendEmptyMessage(1);
			LogUtil.error("[ERR]", "detailFromServer: " + ex);
		}
		return null;
	}
}
