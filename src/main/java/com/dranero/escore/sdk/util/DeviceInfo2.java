package com.dranero.escore.sdk.util;

import android.content.Context;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;

import java.net.URLEncoder;

public class DeviceInfo2 {
	public static Boolean initSdk(Context context) {
		DeviceInfo.initDeviceInfo(context);
		return true;
	}

	/*
	 * builds the device query string; only the uuid is sent once one is stored
	 */
	public static String getDeviceInfo(Context context) {
		String uuid = getUuid(context);
		if (!uuid.equals("")) {
			return "uuid=" + uuid;
		}
		TelephonyManager mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		String info = "imei=" + getImei(mTelManager) + "&telModel=" + getPhoneModel() + "&netEnv=" + getNetworkType(context)
				+ "&areaCode=" + getSimSubscriberId(mTelManager) + "&telNum=" + getCellNumber(mTelManager) + "&operator="
				+ getOperatorName(mTelManager) + "&os=" + getOsVersion()

				+ "&brand=" + getBrand() + "&sw=" + getScreenWidth(dm) + "&sh=" + getScreenHeight(dm) + "&uuid=" + uuid;

		return info;
	}

	public static String getAppId(Context context) {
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
		return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("uuid", "");
	}

	public static String getSid(Context context) {
		return context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", Context.MODE_PRIVATE).getString("sid", "");
	}

	private static String getImei(TelephonyManager tm) {
		return tm.getDeviceId();
	}

	public static String getImsi(TelephonyManager tm) {
		return tm.getSubscriberId();
	}

	private static String getPhoneModel() {
		return Build.MODEL.toLowerCase().replace(" ", "");
	}

	private static String getNetworkType(Context context) {
		String netMode = "NONET";
		Cursor apnCursor = null;
		try {
			apnCursor = context.getContentResolver().query(SdkConfig.apnUri, new String[] { "_id", "apn", "type" }, null,
					null, null);
			apnCursor.moveToFirst();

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
		return "";
	}

	private static String getOperatorName(TelephonyManager tm) {
		String result = "";
		String operator = tm.getSimOperator();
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
		return "Android" + Build.VERSION.RELEASE;
	}

	private static String getBrand() {
		String productor = Build.MANUFACTURER;
		if (productor == null || productor.equals(""))
			productor = Build.BRAND;
		return URLEncoder.encode(productor.toLowerCase());
	}

	private static String getScreenWidth(DisplayMetrics dm) {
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
