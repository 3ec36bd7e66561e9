/*
 * The host implements these two callbacks; each receives the clicked view.
 */
package com.dranero.escore.scorewall;

import android.view.View;

/**
 * 积分墙底栏的点击回调: 积分说明与问题反馈
 */
public interface ActionListener {

	public void onExplain(View v);

	public void onFeedback(View v);
}
