/*
 * Fetches the detail record of one ad from the server and turns it into a DetailInfo via
 * DetailInfoParser. It returns null when there is no network or the request fails. It also returns
 * null for a non-ok status or any parse error.
 */
package com.dranero.escore.sdk.http;

import android.content.Context;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.DetailInfoParser;
import com.dranero.escore.sdk.widget.DetailInfo;

import org.json.JSONObject;

public class AdDetailFetcher {

	public static DetailInfo getAdDetail(Context context, int adId) {
		if(!DeviceInfo.isNetworkAvailable(context)) {
			return null;
		}
		
		String urlString = "http://sdk.score-service.example/EScore_Service/visit/ad_detailsE.do";
		
		StringBuilder param = new StringBuilder();
		param.append("sid=").append(DeviceInfo.getSid(context));
		param.append("&uuid=").append(DeviceInfo.getUuid(context));
		param.append("&adId=").append(adId);
		
		// This uses postToServer instead of the backup variant used by the score calls; a null
		// byte array means the request gave nothing back.
		byte[] response = HttpUtil.postToServer(context, urlString, param.toString());
		if(response == null) {
			return null;
		}
		
		try {
			JSONObject returnJson = Util.Bytes2Json(response);
			LogUtil.debug("[SDK]", "detailFromServer returnJson: " + returnJson.toString());
			
			String execStatus = returnJson.getString("status");
			JSONObject returnData = returnJson.getJSONObject("data");
			if(returnData == null) {
				return null;
			}
			// Only an ok status with a data.adDetail object yields a result; missing keys make the
			// getters throw, and the catch converts that to null.
			if(execStatus.equalsIgnoreCase("ok")) {
				JSONObject adinfoObj = returnData.getJSONObject("adDetail");
				if(adinfoObj == null) {
					return null;
				}
				return DetailInfoParser.parseDetailInfo(adinfoObj);
			} else if(execStatus.equalsIgnoreCase("error")) {
				
			}
		} catch(Exception e) {
			LogUtil.error("[ERR]", "detailFromServer: " + e);
			return null;
		}
		return null;
	}
}
