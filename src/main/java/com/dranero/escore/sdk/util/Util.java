/*
 * Decodes a byte array as text in the platform default charset and parses it as a JSON object,
 * returning null for null input or for text that is not a JSON object.
 */
package com.dranero.escore.sdk.util;

import com.AlsaLia.net.engine.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	
	public static JSONObject Bytes2Json(byte[] input) {
		if (input != null) {
			final String jsonstr = new String(input);
			JSONObject json = null;
			try {
				json = new JSONObject(jsonstr);
			} catch (JSONException e) {
				LogUtil.error("[ERR]", "JSONObject: " + e);
			}
			return json;
		}
		return null;
	}
}
