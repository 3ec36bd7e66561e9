/*
 * Builds form-encoded parameter strings from device identifiers and posts them to score-service
 * endpoints for action logging, user feedback and cooperation info. Each method first checks
 * network availability and returns nothing (or null) when there is none. logAction and
 * requestCoopInfo send through HttpUtil.postToServerBackup and ignore the reply. submitFeedback
 * sends through HttpUtil.postToServer and reads the JSON reply's status.
 */
package com.dranero.escore.sdk.download;

import android.content.Context;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.util.DeviceInfo;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 动作打点等向服务器汇报的工具类.
 */
public class ActionReporter {

	/**
	 * 动作汇报.
	 */
	public static void logAction(Context context, int actionType, int wallId, int pageType, int bannerTag, String adId) {
		if(!DeviceInfo.isNetworkAvailable(context)) {
			return;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/visit/uuid_actionlogE.do";
		
		StringBuilder param = new StringBuilder();
		param.append("uuid=").append(DeviceInfo.getUuid(context));
		param.append("&sid=").append(DeviceInfo.getSid(context));
		param.append("&ac=").append(actionType);
		param.append("&id=").append(wallId);
		param.append("&page_type=").append(pageType);
		param.append("&bannerTag=").append(bannerTag);
		// adId is appended without URL encoding, so the caller must pass a value that is already
		// safe in a form body; a null adId is appended as the text null.
		param.append("&ids=").append(adId);
		
		HttpUtil.postToServerBackup(context, urlString, param.toString());
	}
	
	/**
	 * 用户反馈汇报.
	 */
	public static String submitFeedback(Context context, String content, String email) {
		if(!DeviceInfo.isNetworkAvailable(context)) {
			return null;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/visit/heplDesc.do";
		
		StringBuilder param = new StringBuilder();
		param.append("uuid=").append(DeviceInfo.getUuid(context));
		// Free text is URL-encoded, using the platform default charset of the one-argument encode,
		// so an & or = inside the feedback cannot split the parameter list; a null content or
		// email makes encode throw here, before any request and outside the try below.
		param.append("&userFeedback=").append(URLEncoder.encode(content));
		param.append("&emailAddr=").append(URLEncoder.encode(email));
		
		byte[] response = HttpUtil.postToServer(context, urlString, param.toString());
		if(response == null) {
			return null;
		}
		
		try {
			// The result is "ok" only when status equals ok ignoring case. Any other status
			// returns null. A missing status key also returns null, because getString throws and
			// the catch handles it. Unparsable bytes return null the same way. Callers can treat
			// null as failure.
			JSONObject returnJson = Util.Bytes2Json(response);
			LogUtil.debug("[SDK]", "submitFeedback returnJson: " + returnJson.toString());
			
			String execStatus = returnJson.getString("status");
			if(execStatus == null) {
				return null;
			}
			
			if(execStatus.equalsIgnoreCase("ok")) {
				return "ok";
			} else if(execStatus.equalsIgnoreCase("error")) {
			
			}
		} catch(Exception e) {
			LogUtil.error("[ERR]", "submitFeedback: " + e);
			return null;
		}
		return null;
	}
	
	/**
	 * 来往信息请求.
	 */
	public static void requestCoopInfo(Context context) {
		if(!DeviceInfo.isNetworkAvailable(context)) {
			return;
		}
		// Without a non-blank SdkConfig.coopInfo there is nothing to report, so no request is
		// made; for example a value of only spaces trims to empty and is skipped.
		if ((SdkConfig.coopInfo == null) || (SdkConfig.coopInfo.trim().equals(""))) {
			return;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/common/uuid_getCoopInfo.do";
		
		StringBuilder param = new StringBuilder();
		param.append("uuid=").append(DeviceInfo.getUuid(context));
		param.append("&sid=").append(DeviceInfo.getSid(context));
		param.append("&appId=").append(DeviceInfo.getAppId(context));
		param.append("&coop_info=").append(URLEncoder.encode(SdkConfig.coopInfo));
		
		HttpUtil.postToServerBackup(context, urlString, param.toString());
	}
}
