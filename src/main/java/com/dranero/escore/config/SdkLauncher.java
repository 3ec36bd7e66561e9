/*
 * Registers the device with the server on a background thread and stores the returned uuid and sid
 * in private SharedPreferences. It copies the server settings into SdkConfig, initialises the
 * download engine and requests coop info. initState moves to 2 on entry and to 1 or 3 when the
 * thread finishes. The notifier receives action 0 on success, or action 0 with code 400 on
 * failure. recordAppClose stops the engine started here.
 */
package com.dranero.escore.config;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.AlsaLia.net.engine.Engine;
import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.ActionReporter;
import com.dranero.escore.sdk.http.EngineApiImpl;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * SDK 启动: 注册设备, 保存 uuid 与 sid, 启动下载引擎
 */
public class SdkLauncher {

	/** 正在下载的任务: 广告 id -> DownloadThread */
	public static Hashtable downloadStates = new Hashtable();

	/**
	 * Assigned only in startSdk, after registration succeeds.
	 */
	public static NotificationManager notificationManager;

	public static void startSdk(final Context context, final UpdateScordNotifier notifier) {
		// Set before the thread starts, so a caller reading initState right after this call sees
		// 2.
		SdkConfig.initState = 2;
		new Thread() {
			public void run() {
				String message = "初始化失败!";
				try {
					DeviceInfo.initSdk(context);
					byte[] response = HttpUtil.postToServerBackup(context,
							"http://sdk.score-service.example/EScore_Service/common/uuid_registerE.do",
							DeviceInfo.getDeviceInfo(context));
					JSONObject returnJson = Util.Bytes2Json(response);
					// A null JSON result or any status other than ok, compared ignoring case, is a
					// failure.
					if (returnJson != null && returnJson.getString("status").equalsIgnoreCase("ok")) {
						JSONObject data = returnJson.getJSONObject("data");
						SharedPreferences preferences = context.getSharedPreferences(
								"com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);
						// commit writes synchronously, on this worker thread.
						preferences.edit().putString("uuid", data.getString("uuid"))
								.putString("sid", data.getString("sid")).commit();
						// Each setting keeps its current value when the server omits the key.
						SdkConfig.signTabEnabled = data.optInt("signTabEnabled", SdkConfig.signTabEnabled);
						SdkConfig.prefetchMode = data.optInt("prefetchMode", SdkConfig.prefetchMode);
						SdkConfig.downloadLimit = data.optInt("downloadLimit", SdkConfig.downloadLimit);
						SdkConfig.reportMode = data.optInt("reportMode", SdkConfig.reportMode);
						SdkConfig.activityType = data.optInt("activityType", SdkConfig.activityType);
						SdkConfig.gridColumns = data.optInt("gridColumns", SdkConfig.gridColumns);

						notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Engine.getInstance().init(EngineApiImpl.getInstance(), context, null);
						ActionReporter.requestCoopInfo(context);

						// initState becomes 1 only after every step above has passed; an exception
						// in any of them, including a missing uuid or sid key, goes to the catch
						// and ends in 3.
						SdkConfig.initState = 1;
						if (notifier != null) {
							notifier.updateScoreSuccess(0, 0, 0, "");
						}
						return;
					} else if (returnJson != null) {
						// The server's message replaces the default text only when present.
						message = returnJson.getJSONObject("data").optString("message", message);
					}
				} catch (Exception e) {
					LogUtil.error("[ERR]", "startSdk: " + e);
				}
				// Reached from both the non-ok branch and the catch.
				SdkConfig.initState = 3;
				if (notifier != null) {
					notifier.updateScoreFailed(0, 400, message);
				}
			}
		}.start();
	}

	/**
	 * 应用关闭时停止下载引擎
	 */
	public static void recordAppClose() {
		Engine.getInstance().stopEngine();
	}
}
