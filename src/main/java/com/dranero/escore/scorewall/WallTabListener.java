/*
 * Both callbacks scroll the wall's list to row 0 without animation, so wallLayout must already be
 * built.
 */
package com.dranero.escore.scorewall;

import android.view.View;

/**
 * 积分墙自己的标签回调. 标签的外观与重新加载由标签的点击事件完成, 这里回到列表顶部.
 */
class WallTabListener implements TabListener {

	final ShowWallActivity activity;

	WallTabListener(ShowWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScoreTab(View v) {
		activity.wallLayout.listView.setSelection(0);
	}

	@Override
	public void onSignTab(View v) {
		activity.wallLayout.listView.setSelection(0);
	}
}
