/*
 * Queries, spends and adds the user's score on the server and reports each outcome to an optional
 * UpdateScordNotifier. The three methods follow the same path: check the network, post uuid-based
 * parameters through HttpUtil.postToServerBackup, parse the JSON reply, then call
 * updateScoreSuccess or updateScoreFailed. The operation code is 1 for a query, 2 for consume and
 * 3 for add. The notifier is the only state; it must be set before a call for results to be
 * delivered, and every callback is null-guarded. A null response or a parsing exception produces
 * no callback at all, only a log line for the exception.
 */
package com.dranero.escore.sdk.download;

import android.content.Context;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

import org.json.JSONObject;

/**
 * 同服务器交互, 查询、消费和增加积分.
 */
public class ScoreClient {
	
	/**
	 * Receiver of score results; when it is null, requests are still sent but their outcomes are
	 * only logged or dropped.
	 */
	private UpdateScordNotifier notifier = null;
	
	public void setNotifier(UpdateScordNotifier notifier) {
		this.notifier = notifier;
	}
	
	/**
	 * 通过HTTP向服务器请求分数信息
	 */
	public void getScoreFromServer(Context context) {
		// 判断是否有可用的网络
		if(!DeviceInfo.isNetworkAvailable(context)) {
			// 通知界面
			if(notifier != null) {
				// No request is made here; the fixed code 404 and this message signal the
				// no-network case to the listener.
				notifier.updateScoreFailed(1, 404, "当前网络不可用, 请检查网络!");
			}
			return;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/visit/uuid_getScoreE.do";
		
		StringBuilder param = new StringBuilder();
		param.append("uuid=").append(DeviceInfo.getUuid(context));
		
		// Only the uuid is sent for a query; a null response ends the call without notifying the
		// listener.
		byte[] response = HttpUtil.postToServerBackup(context, urlString, param.toString());
		
		if(response == null) {
			return;
		}
		
		try {
			JSONObject returnJson = Util.Bytes2Json(response);
			LogUtil.debug("[SDK]", "getScoreFromServer returnJson: " + returnJson.toString());
			
			String execStatus = returnJson.getString("status");
			// A missing data object makes getJSONObject throw, so such a reply is handled by the
			// catch below and only logged.
			JSONObject returnData = returnJson.getJSONObject("data");
			if(returnData != null) {
				if(execStatus.equalsIgnoreCase("ok")) {
					int totalScore = returnData.getInt("score");
					String unit = returnData.getString("unit");
					
					if(notifier != null) {
						// A query changes nothing, so the change amount is reported as 0 beside
						// the total; for example score 120 with unit points gives
						// updateScoreSuccess(1, 120, 0, "points").
						notifier.updateScoreSuccess(1, totalScore, 0, unit);
					}
				} else if(execStatus.equalsIgnoreCase("error")) {
					int errCode = returnData.getInt("code");
					String errMsg = returnData.getString("message");
					
					// Error replies whose message is empty or whitespace-only are dropped without
					// notifying, even when a code is present.
					if((errMsg != null) && (!errMsg.trim().equals(""))) {
						if(notifier != null) {
							notifier.updateScoreFailed(1, errCode, errMsg);
						}
					}
				}
			}
		} catch(Exception e) {
			LogUtil.error("[ERR]", "getScoreFromServer: " + e);
		}
	}
	
	/**
	 * 消费分数
	 */
	public void consumeScoreFromServer(Context context, int consumeScore) {
		// 判断是否有可用的网络
		if(!DeviceInfo.isNetworkAvailable(context)) {
			// 通知界面
			if(notifier != null) {
				notifier.updateScoreFailed(2, 404, "当前网络不可用, 请检查网络!");
			}
			return;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/visit/uuid_consumeScoreE.do";
		
		StringBuilder param = new StringBuilder();
		param.append("uuid=").append(DeviceInfo.getUuid(context));
		param.append("&sid=").append(DeviceInfo.getSid(context));
		// The amount is not range-checked here and is sent as a plain decimal integer.
		param.append("&consumeScore=").append(consumeScore);
		
		byte[] response = HttpUtil.postToServerBackup(context, urlString, param.toString());
		
		if(response == null) {
			return;
		}
		
		try {
			JSONObject returnJson = Util.Bytes2Json(response);
			LogUtil.debug("[SDK]", "consumeScoreFromServer returnJson: " + returnJson.toString());
			
			String execStatus = returnJson.getString("status");
			JSONObject returnData = returnJson.getJSONObject("data");
			if(returnData != null) {
				if(execStatus.equalsIgnoreCase("ok")) {
					int totalScore = returnData.getInt("score");
					// Unlike the query reply, a consume reply must also carry updateScore; if that
					// key is missing the getter throws and the result is only logged.
					int updateScore = returnData.getInt("updateScore");
					String unit = returnData.getString("unit");
					
					if(notifier != null) {
						notifier.updateScoreSuccess(2, totalScore, updateScore, unit);
					}
				} else if(execStatus.equalsIgnoreCase("error")) {
					int errCode = returnData.getInt("code");
					String errMsg = returnData.getString("message");
					
					if((errMsg != null) && (!errMsg.trim().equals(""))) {
						if(notifier != null) {
							notifier.updateScoreFailed(2, errCode, errMsg);
						}
					}
				}
			}
		} catch(Exception e) {
			LogUtil.error("[ERR]", "consumeScoreFromServer: " + e);
		}
	}
	
	/**
	 * 增加分数
	 */
	public void addScoreFromServer(Context context, WallInfo info) {
		// 判断是否有可用的网络
		if(!DeviceInfo.isNetworkAvailable(context)) {
			// 通知界面
			if(notifier != null) {
				notifier.updateScoreFailed(3, 404, "当前网络不可用, 请检查网络!");
			}
			return;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/visit/uuid_addScoreE.do";
		
		StringBuilder param = new StringBuilder();
		param.append("uuid=").append(DeviceInfo.getUuid(context));
		param.append("&sid=").append(DeviceInfo.getSid(context));
		// info must be non-null; a null info throws here, outside the try, so the exception
		// reaches the caller instead of being logged.
		param.append("&id=").append(info.id);
		param.append("&pageType=").append(info.page_type);
		param.append("&bannerTag=").append(info.bannerTag);
		
		byte[] response = HttpUtil.postToServerBackup(context, urlString, param.toString());
		
		if(response == null) {
			return;
		}
		
		try {
			JSONObject returnJson = Util.Bytes2Json(response);
			LogUtil.debug("[SDK]", "addScoreFromServer returnJson: " + returnJson.toString());
			
			String execStatus = returnJson.getString("status");
			JSONObject returnData = returnJson.getJSONObject("data");
			if(returnData != null) {
				if(execStatus.equalsIgnoreCase("ok")) {
					int totalScore = returnData.getInt("score");
					int updateScore = returnData.getInt("updateScore");
					String unit = returnData.getString("unit");
					
					if(notifier != null) {
						notifier.updateScoreSuccess(3, totalScore, updateScore, unit);
					}
				} else if(execStatus.equalsIgnoreCase("error")) {
					int errCode = returnData.getInt("code");
					String errMsg = returnData.getString("message");
					
					if((errMsg != null) && (!errMsg.trim().equals(""))) {
						if(notifier != null) {
							notifier.updateScoreFailed(3, errCode, errMsg);
						}
					}
				}
			}
		} catch(Exception e) {
			LogUtil.error("[ERR]", "addScoreFromServer: " + e);
		}
	}

}
