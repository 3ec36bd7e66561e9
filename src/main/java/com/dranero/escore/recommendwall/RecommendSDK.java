/*
 * Offers entry points for opening the recommend wall and for putting a count badge on a host view.
 * A single shared instance keeps the latest context and the badge created by showYiJiHuaNum. The
 * badge is skipped when the preference YJF_DATA already holds today's date; showYiJiHuaWall saves
 * that date, hides the badge and launches ShowWallRecommendActivity. When SdkConfig.appId is
 * empty, the SDK is first initialized through YjfSDK.
 */
package com.dranero.escore.recommendwall;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecommendSDK {
	public static RecommendSDK instance = null;
	Context context = null;
	private BadgeView badge = null;
	private String today;

	public static RecommendSDK getInstance(Context context) {// 单例模式
		if (instance == null) {
			instance = new RecommendSDK();
		}
		instance.setContext(context);
		return instance;
	}

	private RecommendSDK() {

	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 获取列表显示
	 */
	public void showAdlist() {
		// With an app id set, activity types 0, 1 and 2 all launch the same activity with 1, and
		// any other type does nothing. Without an app id it only initializes, passing a
		// ScoreUpdateLaunchListener bound to this instance.
		if (SdkConfig.appId != null && !SdkConfig.appId.equals("")) {
			switch (SdkConfig.activityType) {
			case 0:
				ShowWallRecommendActivity.launch(
						context,
						1);
				break;
			case 1:
				ShowWallRecommendActivity.launch(
						context,
						1);
				break;
			case 2:
				ShowWallRecommendActivity.launch(
						context,
						1);
				break;
			}
		} else {
			YjfSDK.getInstance(context,
					new ScoreUpdateLaunchListener(this)).initInstance("",
					"", "", "");
		}

	}

	/**
	 * 在计划推荐Item中使用，显示一个N标记在右上角
	 * 
	 * @param context
	 *            The parent Context
	 * @param target
	 *            显示标记的控件
	 */
	public void showYiJiHuaNum(Context context, View target) {
		// Formats the date as yyyy-MM-dd in the default time zone and keeps it in a field so that
		// showYiJiHuaWall can save it.
		today = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System
				.currentTimeMillis()));
		// 当天已打开过推荐墙则不再显示
		if (context
				.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences",
						0).getString("YJF_DATA", "").equals(today)) {
			return;
		}
		// The badge attaches to target and shows a whole number from 5 to 9: Math.random() in
		// [0,1) is multiplied by 5, has 5 added, and is truncated. The offset of -1 is in raw
		// pixels.
		badge = new BadgeView(context, target);
		badge.setText(String.valueOf((int) (Math.random() * 5 + 5)));
		badge.setTextSize(9);
		badge.setOffset(-1, -1);
		badge.show();
	}

	/**
	 * 广告墙显示
	 * 
	 * @param context
	 * @param anim1
	 * @param anim2
	 * @param who
	 */
	public void showYiJiHuaWall(Context context, int anim1, int anim2, int who) {
		// Marks today as opened so that later showYiJiHuaNum calls on the same date skip the
		// badge; commit writes synchronously.
		context.getSharedPreferences("com.dranero.escore.sdk.SharedPreferences", 0)
				.edit().putString("YJF_DATA", today).commit();
		if (SdkConfig.appId == null || SdkConfig.appId.equals("")) {
			YjfSDK.getInstance(context,
					null).initInstance("",
					"", "", "");
		}
		// Types 0 to 2 each hide the badge, launch the wall and apply anim1 and anim2 as the
		// transition, which requires context to be an Activity for the cast.
		switch (SdkConfig.activityType) {
		case 0:
			if (badge != null) {
				badge.hide();
			}
			ShowWallRecommendActivity.launch(
					context,
					1);
			((Activity) context).overridePendingTransition(anim1, anim2);
			break;
		case 1:
			if (badge != null) {
				badge.hide();
			}
			ShowWallRecommendActivity.launch(
					context,
					1);
			((Activity) context).overridePendingTransition(anim1, anim2);
			break;
		case 2:
			if (badge != null) {
				badge.hide();
			}
			ShowWallRecommendActivity.launch(
					context,
					1);
			((Activity) context).overridePendingTransition(anim1, anim2);
			break;
		}
	}
}
