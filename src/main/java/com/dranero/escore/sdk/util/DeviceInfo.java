/*
 * Collects screen, SIM and app-configuration values, publishes them into SdkConfig and the static
 * fields here, and persists them in a private SharedPreferences file. When the in-memory copy is
 * unset, the getters read the saved values instead. The static fields stay null until
 * initDeviceInfo (also reached through initSdk) succeeds, so getDensity and getScreenWidth return
 * the stored preference until then, or 0 if nothing was saved. getDeviceInfo assembles a query
 * string of device identifiers, network and screen data, or sends only the stored uuid once one
 * exists. The remaining helpers wrap telephony, connectivity, wifi and Build lookups.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

	/**
	 * Null until initDeviceInfo succeeds; getDensity tests for null to decide whether to fall back
	 * to the saved SCALE preference.
	 */
	public static Float density;
	public static Float scaledDensity;
	/**
	 * Stored portrait-normalized: screenWidth is always the smaller dimension and screenHeight the
	 * larger.
	 */
	public static Integer screenWidth;
	public static Integer screenHeight;

	public static void initDeviceInfo(Context context) {

		// Only NameNotFoundException and NullPointerException are caught here; any other exception
		// propagates, and values assigned before the failure keep their new contents.
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);

			SharedPreferences sharedPreferences = context
					.getSharedPreferences(
							"com.dranero.escore.sdk.SharedPreferences",
							Context.MODE_PRIVATE);

			// The IMSI is read first so that the IMSI preference written below reflects the
			// current SIM.
			SdkConfig.imsi = getImsi(mTelephonyMgr);

			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			// Swaps the dimensions in landscape: metrics of 1920x1080 become width 1080 and height
			// 1920.
			if (screenWidth > screenHeight) {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}

			// Each value uses its own editor and a synchronous commit, so every key is on disk
			// before the next line runs.
			sharedPreferences.edit().putInt("SCREEN_WIDTH", screenWidth)
					.commit();
			sharedPreferences.edit().putInt("SCREEN_HEIGHT", screenHeight)
					.commit();
			sharedPreferences.edit().putFloat("SCALE", dm.density).commit();
			sharedPreferences.edit().putFloat("FONTSCALE", dm.scaledDensity)
					.commit();
			sharedPreferences.edit().putString("IMSI", SdkConfig.imsi).commit();

			density = dm.density;
			scaledDensity = dm.scaledDensity;

			// metaData is null when the manifest declares no meta-data entries; the else branch
			// then restores the previously saved configuration.
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				try {
					
					// A missing key makes bundle.get return null and toString throw, and the inner
					// catch then reloads all four values from preferences. Values already read
					// from the bundle are overwritten in that case.
					SdkConfig.appId = bundle.get("YJF_APP_ID").toString();
					SdkConfig.appKey = bundle.get("YJF_APP_KEY").toString();
					SdkConfig.devId = bundle.get("YJF_DEV_ID").toString();
					
					SdkConfig.appChannel = bundle.get("YJF_APP_CHANNEL").toString();

					// Persisted only after all four keys were read without error, so a partial set
					// never reaches the preferences.
					sharedPreferences.edit().putString("APP_ID", SdkConfig.appId).commit();
					sharedPreferences.edit().putString("APP_KEY", SdkConfig.appKey).commit();
					sharedPreferences.edit().putString("DEV_ID", SdkConfig.devId).commit();
					sharedPreferences.edit().putString("APP_CHANNEL", SdkConfig.appChannel).commit();
				} catch (Exception e) {
					// Each value defaults to an empty string when nothing was saved before.
					SdkConfig.appId = sharedPreferences.getString("APP_ID", "");
					SdkConfig.appKey = sharedPreferences.getString("APP_KEY","");
					SdkConfig.devId = sharedPreferences.getString("DEV_ID", "");
					SdkConfig.appChannel = sharedPreferences.getString("APP_CHANNEL", "");
				}
			} else {
				SdkConfig.appId = sharedPreferences.getString("APP_ID", "");
				SdkConfig.appKey = sharedPreferences.getString("APP_KEY", "");
				SdkConfig.devId = sharedPreferences.getString("DEV_ID", "");
				SdkConfig.appChannel = sharedPreferences.getString("APP_CHANNEL", "");
			}

		} catch (NameNotFoundException e) {
			// Errors are only logged, so initSdk still reports true after a failed initialization.
			LogUtil.error("[ERR]", "getMetaData: " + e);
		} catch (NullPointerException e) {
			LogUtil.error("[ERR]", "getMetaData: " + e);
		}
	}

	public static Float getDensity(Context context) {
		if (density == null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(
							"com.dranero.escore.sdk.SharedPreferences",
							Context.MODE_PRIVATE);
			// With nothing saved this returns 0, and dpToPx then yields 0 for every input.
			return sharedPreferences.getFloat("SCALE", 0); // 读取保存的密度
		} else {
			return density;
		}
	}

	public static Integer getScreenWidth(Context context) {
		if (screenWidth == null) {
			SharedPreferences sharedPreferences = context
					.getSharedPreferences(
							"com.dranero.escore.sdk.SharedPreferences",
							Context.MODE_PRIVATE);
			return sharedPreferences.getInt("SCREEN_WIDTH", 0); // 读取保存的屏幕宽度
		} else {
			return screenWidth;
		}
	}

	/** 判断网络是否可用 **/
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// True only when an active network exists and reports itself available; no active network
		// means false.
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	public static int dpToPx(Context context, float dpValue) {
		Float f = getDensity(context);
		// Adds 0.5 before truncating to round to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5, and 10dp gives 15.5, truncated to 15.
		return (int) (dpValue * f + 0.5f);
	}

	/**
	 * 校验邮箱规则
	 * 
	 * @param email
	 * @return 格式正确时返回真
	 */
	public static boolean isValidEmail(String email) {
		boolean isValid = false;
		try {
			Pattern patt = Pattern
					.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$");
			Matcher m = patt.matcher(email);
			isValid = m.matches();
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}
	/**
	 * Both tags are constants; the context argument is not used.
	 */
	public static String getSdkTag(Context context){
		return "yjf";
	}
	public static String getSubSdkTag(Context context){
		return "subYjf";
	}

	public static Boolean initSdk(Context context) {
		initDeviceInfo(context);
		// Returns true whether or not initDeviceInfo completed.
		return true;
	}

	/*
	 * builds the device query string; only the uuid is sent once one is stored
	 */
	public static String getDeviceInfo(Context context) {
		String uuid = getUuid(context);
		// getUuid returns an empty string when none is stored, so only then is the full device
		// description built.
		if (!uuid.equals("")) {
			return "uuid=" + uuid;
		}
		TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		// Only the brand is URL-encoded; a null telephony value is concatenated as the text
		// "null". The trailing uuid parameter is always empty here, because a non-empty uuid
		// returned earlier.
		String info = "imei=" + getImei(mTelManager) + "&telModel=" + getPhoneModel() + "&netEnv=" + getNetworkType(context)
				+ "&areaCode=" + getSimSubscriberId(mTelManager) + "&telNum=" + getCellNumber(mTelManager) + "&operator="
				+ getOperatorName(mTelManager) + "&os=" + getOsVersion()

				+ "&brand=" + getBrand() + "&sw=" + getScreenWidth(dm) + "&sh=" + getScreenHeight(dm) + "&uuid=" + uuid;

		return info;
	}

	public static String getAppId(Context context) {
		// Returns the in-memory value unless it is the empty literal, in which case the saved
		// APP_ID is read; the three getters below follow the same pattern with their own keys.
		if (SdkConfig.appId == "")
			return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("APP_ID", "");
		else
			return SdkConfig.appId;
	}

	public static String getAppKey(Context context) {
		if (SdkConfig.appKey == "")
			return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("APP_KEY", "");
		else
			return SdkConfig.appKey;
	}

	public static String getAppChannel(Context context) {
		if (SdkConfig.appChannel == "")
			return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("APP_CHANNEL", "");
		else
			return SdkConfig.appChannel;
	}

	public static String getSavedImsi(Context context) {
		if (SdkConfig.imsi == "")
			return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("IMSI", "");
		else
			return SdkConfig.imsi;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getUuid(Context context) {
		// Reads the value from the shared preferences file, defaulting to an empty string.
		return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("uuid", "");
	}

	public static String getSid(Context context) {
		return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("sid", "");
	}

	private static String getImei(TelephonyManager tm) {
		return tm.getDeviceId();
	}

	/** imsi码 **/
	public static String getImsi(TelephonyManager tm) {
		return tm.getSubscriberId();
	}

	private static String getPhoneModel() {
		// Lowercases the model and removes spaces, so "Model X 2" becomes "modelx2".
		return Build.MODEL.toLowerCase().replace(" ", "");
	}

	private static String getNetworkType(Context context) {
		// Remains "NONET" if the query throws or the first APN name matches neither list below.
		String netMode = "NONET";
		Cursor apnCursor = null;
		try {
			apnCursor = context.getContentResolver().query(SdkConfig.apnUri, new String[] { "_id", "apn", "type" }, null,
					null, null);
			apnCursor.moveToFirst();

			// An empty APN table is treated as the net-style mode; otherwise the first row's apn
			// column decides the mode.
			if (apnCursor.getCount() != 0) {
				if (!apnCursor.isAfterLast()) {
					String apn = apnCursor.getString(1);
					if (apn.equalsIgnoreCase("cmnet") || apn.equalsIgnoreCase("3gnet") || apn.equalsIgnoreCase("uninet")
							|| apn.equalsIgnoreCase("#777") || apn.equalsIgnoreCase("ctnet")
							|| apn.equalsIgnoreCase("internet")) {
						netMode = "WIFIAndCMNET"; // NET
					} else if (apn.equalsIgnoreCase("cmwap") || apn.equalsIgnoreCase("3gwap")
							|| apn.equalsIgnoreCase("uniwap")) {
						netMode = "CMWAP";// WAP
					}

				} else {
					// Runs a second, unprojected query and inspects the first row's user column to
					// detect the "ctnet" case.
					Cursor cur = context.getContentResolver().query(SdkConfig.apnUri, null, null, null, null);
					cur.moveToFirst();
					int user = cur.getColumnIndex("user");
					String us = cur.getString(user);
					if (us.equalsIgnoreCase("ctnet")) {
						netMode = "WIFIAndCMNET"; // CTNET
					}
					cur.close();
				}
			} else {
				netMode = "WIFIAndCMNET";
			}
		} catch (Exception e) {
			// Any failure during the queries, including a null cursor, is logged and the default
			// mode is returned.
			LogUtil.error("[ERR]", "getNetworkType: " + e);
		} finally {
			if (apnCursor != null) {
				apnCursor.close();
			}
		}
		return netMode;
	}

	private static String getSimSubscriberId(TelephonyManager tm) {
		return tm.getSubscriberId();
	}

	private static String getCellNumber(TelephonyManager tm) {
		// Always returns an empty string, so telNum is sent empty.
		return "";
	}

	private static String getOperatorName(TelephonyManager tm) {
		String result = "";
		String operator = tm.getSimOperator();
		// Maps a fixed set of SIM operator codes to labels, two codes sharing one label; an empty
		// or unrecognized code yields an empty string.
		if (operator.length() > 0) {
			if (operator.equals("46000") || operator.equals("46002")) {
				result = "China Mobile";
			} else if (operator.equals("46001")) {
				result = "China Unicom";
			} else if (operator.equals("46003")) {
				result = "China Telecom";
			}
		}
		return result;
	}

	public static String getOsVersion() {
		// A release of "10" produces "Android10", with no separator.
		return "Android" + Build.VERSION.RELEASE;
	}

	private static String getBrand() {
		String productor = Build.MANUFACTURER;
		// Falls back to BRAND when MANUFACTURER is null or empty. The result is lowercased and
		// URL-encoded, so "Acme Corp" becomes "acme+corp".
		if (productor == null || productor.equals(""))
			productor = Build.BRAND;
		return URLEncoder.encode(productor.toLowerCase());
	}

	private static String getScreenWidth(DisplayMetrics dm) {
		// Returns the smaller dimension, matching the portrait normalization in initDeviceInfo;
		// getScreenHeight returns the larger.
		if (dm.widthPixels > dm.heightPixels)
			return String.valueOf(dm.heightPixels);

		return String.valueOf(dm.widthPixels);
	}

	private static String getScreenHeight(DisplayMetrics dm) {
		if (dm.widthPixels > dm.heightPixels)
			return String.valueOf(dm.widthPixels);

		return String.valueOf(dm.heightPixels);
	}
}
