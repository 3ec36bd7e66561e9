/*
 * Each callback receives the tab view that was clicked.
 */
package com.dranero.escore.scorewall;

import android.view.View;

/**
 * 积分墙标签栏的点击回调: 获取积分与签到簿
 */
public interface TabListener {

	public void onScoreTab(View v);

	public void onSignTab(View v);
}
