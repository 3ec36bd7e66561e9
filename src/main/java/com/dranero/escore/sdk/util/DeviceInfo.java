package com.dranero.escore.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo {

	public static Float density;
	public static Float scaledDensity;
	public static Integer screenWidth;
	public static Integer screenHeight;

	public static void initDeviceInfo(Context context) {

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

			SdkConfig.imsi = getImsi(mTelephonyMgr);

			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			if (screenWidth > screenHeight) {
				screenWidth = dm.heightPixels;
				screenHeight = dm.widthPixels;
			}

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

			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				try {
					
					SdkConfig.appId = bundle.get("YJF_APP_ID").toString();
					SdkConfig.appKey = bundle.get("YJF_APP_KEY").toString();
					SdkConfig.devId = bundle.get("YJF_DEV_ID").toString();
					
					SdkConfig.appChannel = bundle.get("YJF_APP_CHANNEL").toString();

					sharedPreferences.edit().putString("APP_ID", SdkConfig.appId).commit();
					sharedPreferences.edit().putString("APP_KEY", SdkConfig.appKey).commit();
					sharedPreferences.edit().putString("DEV_ID", SdkConfig.devId).commit();
					sharedPreferences.edit().putString("APP_CHANNEL", SdkConfig.appChannel).commit();
				} catch (Exception e) {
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

	/** imsi码 **/
	private static String getImsi(TelephonyManager mTelephonyMgr) {
		return mTelephonyMgr.getSubscriberId();
	}

	/** 判断网络是否可用 **/
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		return false;
	}

	public static int dpToPx(Context context, float dpValue) {
		Float f = getDensity(context);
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
	public static String getSdkTag(Context context){
		return "yjf";
	}
	public static String getSubSdkTag(Context context){
		return "subYjf";
	}
}
