/*
 * Keeps one shared YjfSDK instance that holds the host's context and score notifier, stores the
 * app credentials in shared preferences and starts SdkLauncher. getInstance must be called before
 * initInstance, because initInstance and save read the context it stores. initInstance saves the
 * four ids plus the device IMSI only when appId is non-empty, then starts the launcher with the
 * last context and notifier that were set. recordAppClose reports the close to the launcher and
 * clears the shared image loader.
 */
package com.dranero.escore.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 基准类
 */
public class YjfSDK {

	public static final int PAGE_TYPE_LIST_SMALL = 0;
	public static final int PAGE_TYPE__LIST_BIG = 1;
	public static final int PAGE_TYPE_GRID = 2;

	public static final int ADIMAGE_FLAG_PLAQUE_CROSS = 2;
	public static final int ADIMAGE_FLAG_PLAQUE_VERTICAL = 3;

	public static YjfSDK instance = null;
	private Context context = null;

	private UpdateScordNotifier updateScordNotifier = null;

	/**
	 * Later calls keep the same instance but overwrite its context and notifier, so a null
	 * argument replaces the earlier value.
	 */
	public static YjfSDK getInstance(Context context,
			UpdateScordNotifier updateScordNotifier) {
		if (instance == null) {
			instance = new YjfSDK();
		}
		instance.setContext(context);
		instance.setUpdateScordNotifier(updateScordNotifier);
		return instance;
	}


	private YjfSDK() {

	}

	private void setContext(Context context) {
		this.context = context;
	}

	private void setUpdateScordNotifier(UpdateScordNotifier updateScordNotifier) {
		this.updateScordNotifier = updateScordNotifier;

	}

	public UpdateScordNotifier getUpdateScordNotifier() {
		return updateScordNotifier;
	}

	/**
	 * 第一次加载时候初始化的时候要调用
	 * 
	 * @param appId
	 * @param appKey
	 * @param devId
	 * @param channelId
	 */
	public void initInstance(String appId, String appKey, String devId,
			String channelId) {

		// A null or empty appId skips saving, so values stored by an earlier call stay in place,
		// but the launcher still starts.
		if (appId != null && !appId.equals("")) {
			save(appId, appKey, devId, channelId);
		}

		SdkLauncher.startSdk(this.context, this.updateScordNotifier);
	}

	private void save(String appId, String appKey, String devId, String channelId) {
		SharedPreferences preferences = this.context.getSharedPreferences(
				"com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE);

		// Each key gets its own edit and synchronous commit, so saving makes five separate disk
		// writes, IMSI included.
		preferences.edit().putString("APP_ID", appId).commit();

		preferences.edit().putString("APP_KEY", appKey).commit();

		preferences.edit().putString("DEV_ID", devId).commit();

		preferences.edit().putString("APP_CHANNEL", channelId)
				.commit();

		TelephonyManager telephonyManager = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imsi = DeviceInfo
				.getImsi(telephonyManager);

		preferences.edit().putString("IMSI", imsi).commit();
	}
	
	
	
	
	/**
	 * 设置CoopInfo数据
	 * 
	 * @param coopInfo
	 */
	public void setCoopInfo(String coopInfo) {
		SdkConfig.coopInfo = coopInfo;
	}

	public void recordAppClose() {
		SdkLauncher.recordAppClose();

		UrlImageLoader.INSTANCE.clear();

		System.gc();
	}
	
}
