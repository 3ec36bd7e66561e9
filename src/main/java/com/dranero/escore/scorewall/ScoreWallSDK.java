/*
 * Offers a shared instance that shows the ad wall and queries or consumes the user's score through
 * a notifier. Each public action first runs initialization with empty arguments when
 * SdkConfig.appId is null or empty, then branches on SdkConfig.initState. Score requests go
 * straight to a new ScoreClient when initState is 1 or a non-empty uuid exists. With initState 0
 * they rerun initialization with a listener built from this instance. Otherwise the notifier, if
 * set, receives a failure.
 */
package com.dranero.escore.scorewall;

import android.content.Context;
import android.widget.Toast;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.download.ScoreClient;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;

/**
 * 积分墙接口:查询和消费积分
 * 
 */

public class ScoreWallSDK {
	public static ScoreWallSDK instance = null;
	Context context = null;
	UpdateScordNotifier updateScordNotifier = null;

	private ScoreWallSDK() {
	}

	public static ScoreWallSDK getInstance(Context _context,
			UpdateScordNotifier _updateScordNotifier) {
		if (instance == null) {
			instance = new ScoreWallSDK();
		}
		instance.setContext(_context);
		// A null notifier keeps the one set earlier, so later getInstance calls without a notifier
		// don't drop it.
		if (_updateScordNotifier != null) {
			instance.setUpdateScordNotifier(_updateScordNotifier);
		}
		return instance;
	}

	private void setContext(Context _context) {
		this.context = _context;
	}

	private void setUpdateScordNotifier(UpdateScordNotifier _updateScordNotifier) {
		this.updateScordNotifier = _updateScordNotifier;
	}

	public UpdateScordNotifier getUpdateScordNotifier() {
		return updateScordNotifier;
	}

	/**
	 * 根据初始化状态显示积分墙
	 */
	public void showAdlist() {
		if ((SdkConfig.appId == null) || (SdkConfig.appId.equals("")))
			YjfSDK.getInstance(this.context, null).initInstance("", "", "",
					"");
		// States 0, 1 and 2 all open the wall the same way; 3 shows a toast; any other value does
		// nothing.
		switch (SdkConfig.initState) {
		case 0:
			ShowWallActivity.getInstance().start(this.context, 0);
			break;
		case 1:
			ShowWallActivity.getInstance().start(this.context, 0);
			break;
		case 2:
			ShowWallActivity.getInstance().start(this.context, 0);
			break;
		case 3:
			Toast.makeText(this.context, "初始化失败!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 查询积分,回复查询出来的结果将在监听的方法中返回
	 */
	public void getScore() {
		if ((SdkConfig.appId == null) || (SdkConfig.appId.equals("")))
			YjfSDK.getInstance(this.context, null).initInstance("", "", "",
					"");
		// Either condition is enough: a stored uuid lets the query run even when initState is not
		// 1.
		if (SdkConfig.initState == 1
				|| (DeviceInfo.getUuid(this.context) != null && !DeviceInfo
						.getUuid(this.context).equals(""))) {
			ScoreClient scoreClient = new ScoreClient();
			scoreClient.setNotifier(this.updateScordNotifier);
			scoreClient.getScoreFromServer(this.context);
		} else if (SdkConfig.initState == 0) {
			try {
				// Exceptions are swallowed, so this path never reports failure through the
				// notifier.
				YjfSDK.getInstance(this.context,
						new ScoreQueryUpdateListener(this)).initInstance("", "",
						"", "");
			} catch (Exception e) {
			}
		} else if (updateScordNotifier != null) {
			// Reached only when initState is neither 0 nor 1 and no uuid is stored; the first
			// argument is 1 here and 2 in consumeScore.
			updateScordNotifier.updateScoreFailed(1, 400, "查询失败!");
		}
	}

	/**
	 * 消费积分
	 * 
	 * @param amount 消费积分的数量
	 */
	public void consumeScore(int amount) {
		if ((SdkConfig.appId == null) || (SdkConfig.appId.equals("")))
			YjfSDK.getInstance(this.context, null).initInstance("", "", "",
					"");
		if (SdkConfig.initState == 1
				|| (DeviceInfo.getUuid(this.context) != null && !DeviceInfo
						.getUuid(this.context).equals(""))) {
			ScoreClient scoreClient = new ScoreClient();
			scoreClient.setNotifier(this.updateScordNotifier);
			scoreClient.consumeScoreFromServer(this.context, amount);
		} else if (SdkConfig.initState == 0) {
			try {
				// The amount goes to the listener along with this instance.
				YjfSDK.getInstance(this.context,
						new ScoreConsumeUpdateListener(this, amount))
						.initInstance("", "", "", "");
			} catch (Exception e) {
			}
		} else if (updateScordNotifier != null) {
			updateScordNotifier.updateScoreFailed(2, 400, "消耗失败!");
		}
	}
}
