/*
 * Lists the user-installed apps on the device, excluding this app, keeps those that DatabaseHelper
 * reports as new, and serializes them to JSON. getNonSystemPackages filters the package list.
 * getAllInstalledApps maps each remaining package to an AppPackageInfo with its name, version and
 * label. filterNewApps checks each app against the database, and toJsonString writes out only the
 * name and package.
 */
package com.dranero.escore.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.db.DatabaseHelper;
import com.dranero.escore.sdk.widget.AppPackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新安装的应用列表获取工具
 */
public class InstalledAppUtil {

	/**
	 * @return new appList if have
	 */
	public static List filterNewApps(Context context) {
		List ls = getAllInstalledApps(context);
		List l = new ArrayList();

		DatabaseHelper helper = new DatabaseHelper(context);
		// Opens a writable database into DatabaseHelper's static field before the checks and
		// closes and clears it afterwards, so isNewApp runs only while that field holds an open
		// database.
		DatabaseHelper.database = helper.getWritableDatabase();

		if (ls != null && ls.size() > 0) {
			for (int i = 0; i < ls.size(); i++) {
				AppPackageInfo app = (AppPackageInfo) ls.get(i);
				if (DatabaseHelper.isNewApp(helper, app.appName, app.packageName)) {
					l.add(app);
				}
			}
		}

		DatabaseHelper.database.close();
		DatabaseHelper.database = null;
		helper.close();

		return l;
	}

	/**
	 * 新安装应用列表转json
	 */
	public static String toJsonString(List l) {
		// A null or empty list returns null, not an empty array. Otherwise the result looks like
		// [{"appName":"X","packageName":"a.b"}].
		if (l != null && l.size() > 0) {
			JSONArray installedNewApps = new JSONArray();
			try {
				for (int i = 0; i < l.size(); i++) {
					AppPackageInfo app = (AppPackageInfo) l.get(i);
					JSONObject obj = new JSONObject();
					obj.put("appName", app.appName);
					obj.put("packageName", app.packageName);
					installedNewApps.put(obj);
				}
				return installedNewApps.toString();
			} catch (JSONException e) {
				// A JSON error drops the whole list and falls through to null.
				LogUtil.error("[ERR]", "NeedSaveInstalledApkToJson: " + e);
			}
		}

		return null;
	}

	/*
	 * 获取设备上所有aplication信息时要执行的方法
	 */
	private static List getAllInstalledApps(Context context) {
		List res = new ArrayList();
		// If an exception occurs partway through, the apps gathered so far are returned rather
		// than an empty list.
		try {
			/* 获取包管理器 */
			PackageManager pm = context.getPackageManager();
			/* 获取系统的已经安装的非系统应用程序的报名信息 */
			List<PackageInfo> packageInfos = getNonSystemPackages(context);
			AppPackageInfo app = null;
			PackageInfo pi = null;
			for (int i = 0; i < packageInfos.size(); i++) {
				app = new AppPackageInfo();
				pi = packageInfos.get(i);
				app.packageName = pi.packageName;
				app.appVersionName = pi.versionName;
				app.appVersionCode = pi.versionCode;
				// The label comes from the application info, so it is the user-visible name rather
				// than the package name.
				app.appName = pm.getApplicationLabel(pi.applicationInfo).toString();
				res.add(app);

			}
		} catch (Exception ex) {
			LogUtil.error("[ERR]", "getAllInstalledApkList: " + ex);
		}
		return res;
	}

	/* 得到所有的非系统应用程序（不含本应用） */
	private static List getNonSystemPackages(Context context) {
		List res = new ArrayList();

		PackageManager mPckMan = context.getPackageManager();
		List<PackageInfo> packs = mPckMan.getInstalledPackages(0);
		PackageInfo pt = null;
		for (int i = 0; i < packs.size(); i++) {
			pt = packs.get(i);
			// FLAG_SYSTEM is a single bit, so the masked value is either 0 or that bit; <= 0 keeps
			// packages without it.
			if ((pt.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) /* 不是系统应用程序 */
			{
				// This app's own package is skipped, compared without regard to case.
				if (!pt.packageName.equalsIgnoreCase(context.getPackageName())) {
					res.add(pt);
				}
				
			}
		}

		return res;
	}
}
