/*
 * Turns a JSON object from the server into a DetailInfo, copying its text fields, the isDownload
 * flag and the list of detail picture URLs.
 */
package com.dranero.escore.sdk.util;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.widget.DetailInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailInfoParser {
	
	/**
	 * Parses a DetailInfo from JSON; returns null on any error.
	 */
	public static DetailInfo parseDetailInfo(JSONObject json) {
		try {
			
			// getString and getInt throw when a key is missing or its value can't be converted, so
			// one absent field makes the whole parse fail instead of returning a partly filled
			// object.
			DetailInfo detailInfo = new DetailInfo();
			detailInfo.detail_icon_Url = json.getString("detail_icon_Url");
			detailInfo.detail_first = json.getString("detail_first");
			detailInfo.detail_second = json.getString("detail_second");
			detailInfo.detail_third = json.getString("detail_third");
			detailInfo.detail_fourth = json.getString("detail_fourth");

			detailInfo.detail_sixth = json.getString("detail_sixth");
			detailInfo.isDownload = json.getInt("isDownload");
			detailInfo.detail_seventh = json.getString("detail_seventh");

            // 读取adDetailPicture
			final JSONArray data = json.getJSONArray("adDetailPicture");
			if (data != null && data.length() > 0) {
				detailInfo.detail_picturesUrl = new ArrayList<String>();

				for (int i = 0; i < data.length(); i++) {
					// Each element must be an object with detail_picture_Url; one bad element
					// aborts the whole parse.
					JSONObject pic_json = data.getJSONObject(i);
					String detail_pictureUrl = pic_json.getString("detail_picture_Url");
					detailInfo.detail_picturesUrl.add(detail_pictureUrl);
				}
			}

			return detailInfo;
		} catch (Exception e) {
		    LogUtil.error("[ERR]", "json2DetailInfo: " + e);
			return null;
		}
	}
}
