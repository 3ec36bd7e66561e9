/*
 * Sends HTTP requests through one lazily built, shared Apache HttpClient and returns response
 * bodies as bytes. postToServer and postToServerBackup append app and device fields to a
 * query-style string, 3DES-encrypt it into a single form field m, and pass it to executePost, with
 * up to two attempts. getBytesByGet sends a GET that the caller has built. Both paths go through
 * executeRequest, which on a cmwap connection points the request at a fixed proxy and moves the
 * real host into an X-Online-Host header, and which turns any status other than 200 or 206 into a
 * null response. getClient creates the shared client in a static field, and finalize shuts it down
 * and clears it.
 */
package com.dranero.escore.sdk.http;

import android.content.Context;
import android.os.SystemClock;

import com.AlsaLia.net.engine.LogUtil;
import com.AlsaLia.net.engine.EngineUtil;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.TripleDesUtil;
import com.dranero.escore.sdk.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    /**
     * use httpget connect to server
     */
    public static byte[] getBytesByGet(HttpGet req) {

        // Returns the body only for status 200 with an entity. A 206 gets through executeRequest
        // but still gives null here, as do errors, which are logged and swallowed. Unlike
        // executePost, a 200 with no entity also gives null.
        byte[] buf = null;
        HttpResponse response = null;
        try {
            HttpClient httpClient = getClient();
            response = executeRequest(httpClient, req, null, true);
            if (response == null) {
                return buf;
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpentity = response.getEntity();
                if (httpentity != null) {
                    buf = EntityUtils.toByteArray(httpentity);
                    httpentity.consumeContent();
                }
            }
        } catch (Exception ex) {
            LogUtil.error("[ERR]", "querryResByHttp: " + ex);
        }

        return buf;
    }

    /**
     * Same steps and retry policy as postToServer; only the labels on its debug log lines differ.
     */
    public static synchronized byte[] postToServerBackup(Context context, String postUrl,
            String codeStr) {
    	
    	LogUtil.debug("[SDK]", "postUrl: " + postUrl + " codeStr: " + codeStr);
    	
		byte[] result = null;

		try {
			codeStr += "&yjf_version=" + "androidV3.1.5"
					+ "&appId=" + DeviceInfo.getAppId(context)
					+ "&channel=" + DeviceInfo.getAppChannel(context)
					+ "&aik=" + DeviceInfo.getAppKey(context)
					+ "&aid=" + DeviceInfo.getAppId(context)
					+ "&imsi=" + DeviceInfo.getSavedImsi(context);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(0, new BasicNameValuePair("m", TripleDesUtil.encryptDes3(codeStr)));
			HttpPost httpPost = new HttpPost(postUrl);
			int FAILURE_COUNT = 2;
			int RETRY_TIME = 3000;
			do {
				result = executePost(httpPost, nameValuePairs);
				if (result != null) {

					LogUtil.debug("[system.out]", "path2: " + postUrl);
					LogUtil.debug("[system.out]", "code2: " + codeStr);
					LogUtil.debug("[system.out]", "json2: " + Util.Bytes2Json(result));
					LogUtil.debug("[system.out]", "---------------------------------------------");
					
					break;
				}
				SystemClock.sleep(RETRY_TIME);

			} while (--FAILURE_COUNT > 0);
			
		} catch (Exception ex) {
			LogUtil.error("[ERR]", "getByteFromServer: " + ex);
		}
		return result;
	}
    
    /**
     * Synchronized on the class, so concurrent posts run one at a time, including their pauses.
     * Returns the body from the first attempt that gives a non-null result, or null if both
     * attempts fail or building the request throws.
     */
    public static synchronized byte[] postToServer(Context context, String postUrl,
            String codeStr) {
    	
    	LogUtil.debug("[SDK]", "postUrl: " + postUrl + " codeStr: " + codeStr);
    	
		byte[] result = null;

		try {
			// Values are joined as they are, with no URL escaping. The app id is sent twice, as
			// appId and as aid.
			codeStr += "&yjf_version=" + "androidV3.1.5"
					+ "&appId=" + DeviceInfo.getAppId(context)
					+ "&channel=" + DeviceInfo.getAppChannel(context)
					+ "&aik=" + DeviceInfo.getAppKey(context)
					+ "&aid=" + DeviceInfo.getAppId(context)
					+ "&imsi=" + DeviceInfo.getSavedImsi(context);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			// The whole parameter string travels encrypted in the one form field m. The list holds
			// only that pair, even though its initial capacity is 2.
			nameValuePairs.add(0, new BasicNameValuePair("m", TripleDesUtil.encryptDes3(codeStr)));
			HttpPost httpPost = new HttpPost(postUrl);
			// The do-while runs at most twice: after the first failure the counter drops to 1 and
			// the loop repeats, and after the second it drops to 0 and the loop stops. Each
			// failure, the last one included, is followed by a 3000 ms sleep, so a call where both
			// attempts fail blocks for about 6 s plus request time.
			int FAILURE_COUNT = 2;
			int RETRY_TIME = 3000;
			do {
				result = executePost(httpPost, nameValuePairs);
				if (result != null) {

					LogUtil.debug("[system.out]", "path:: " + postUrl.toString());
					LogUtil.debug("[system.out]", "code:: " + codeStr);
					LogUtil.debug("[system.out]", "json:: " + Util.Bytes2Json(result));
					LogUtil.debug("[system.out]", "--------------------------------------------- ");
					
					break;
				}
				SystemClock.sleep(RETRY_TIME);

			} while (--FAILURE_COUNT > 0);
			
		} catch (Exception ex) {
			LogUtil.error("[ERR]", "getByteFromServer: " + ex);
		}
		return result;
	}

    /**
     * Returns the body for status 200, an empty array when a 200 has no entity, and null for any
     * other outcome. The callers' retry loops count the empty array as success.
     */
    private static byte[] executePost(HttpPost req, List<NameValuePair> nameValuePairs) {
        byte[] buf = null;
        HttpResponse response = null;
        try {
            HttpClient httpClient = getClient();
            // The form entity is built again on every call, so the HttpPost reused on a retry gets
            // a fresh, readable body.
            req.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = executeRequest(httpClient, null, req, false);
            if (response == null) {
                return buf;
            }
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpentity = response.getEntity();
                if (httpentity != null) {
                	
                    buf = EntityUtils.toByteArray(httpentity);
                    httpentity.consumeContent();
                } else {
                	buf = new byte[0];
                }
            }
        } catch (Exception ex) {
    		LogUtil.error("[ERR]", "requestByHttpPost: " + ex);
        }
        
        return buf;
    }

    /* 单实例的HttpClient */
    private static HttpClient httpClient = null;

    /**
     * Synchronized lazy creation, so concurrent first calls build only one client. Later calls
     * return the cached client until finalize clears it.
     */
    private synchronized static HttpClient getClient() {
        if (httpClient == null) {
            HttpParams httpParameters = new BasicHttpParams();
            HttpProtocolParams.setVersion(httpParameters,
                    HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParameters,
                    HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(httpParameters, true);
            HttpClientParams.setRedirecting(httpParameters, true);
            // 2500 ms is the longest wait for a connection from the manager's pool; it is not a
            // connect or read timeout.
            ConnManagerParams.setTimeout(httpParameters, 2500);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only plain http on port 80 is registered, so the client has no scheme for https
            // URLs.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            // The thread-safe manager pools connections, so the one shared client can serve
            // requests from several threads.
            ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(
                    httpParameters,
                    schemeRegistry); /* 将tsccm作为ThreadSafeClientConnManager类的实例 */
            httpClient = new DefaultHttpClient(tsccm, httpParameters);
        }
        return httpClient;
    }

    /**
     * Works on whichever of httpget or httppost isHttpget selects; the other argument may be null.
     * Returns the response only for status 200 or 206. Other statuses and thrown exceptions give
     * null.
     */
    private static HttpResponse executeRequest(HttpClient client, HttpGet httpget,
            HttpPost httppost, boolean isHttpget) {
        HttpResponse response = null;
        try {

            // a retried request already goes to the proxy and keeps its original host header
            if (EngineUtil.isUsingCmwap() && !(isHttpget ? httpget : httppost).containsHeader("X-Online-Host")) {
                String path = "";
                if (isHttpget) {
                    path = httpget.getURI().toURL().toString();
                } else {
                    path = httppost.getURI().toURL().toString();
                }
                // the host header keeps the original host, the request goes through the proxy address
                String host = extractHost(path);
                path = rewriteToProxy(path);
                if (isHttpget) {
                    httpget.setURI(URI.create(path));
                    httpget.setHeader("X-Online-Host", host);
                } else {
                    httppost.setURI(URI.create(path));
                    httppost.setHeader("X-Online-Host", host);
                }
            }

            if (isHttpget) {
                response = client.execute(httpget);
            } else {
                response = client.execute(httppost);
            }
            StatusLine sl = response.getStatusLine();
            if (sl.getStatusCode() != HttpStatus.SC_OK
                    && sl.getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
                String err = "";

                // Reads the error body to its end and discards it before returning null.
                try {
                    HttpEntity entity = response.getEntity();

                    err = new String(EntityUtils.toByteArray(entity));
                    return null;
                } catch (Exception ex) {
                    LogUtil.error("[ERR]", "excuteHttpRequest: " + ex);
                }
                return null;
            }
        } catch (Exception ex) {
            LogUtil.error("[ERR]", "excuteHttpRequest: " + ex);
        }
        return response;
    }

    @Override
    public void finalize() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
    }

    private static String extractHost(String path) {
        if (path == null || path.equals("")) {
            return null;
        }

        path = path.replaceFirst("http://", "");
        int firstStrokeIdx = path.indexOf("/");

        String host = path.substring(0, firstStrokeIdx);

        return host;
    }

    /**
     * Keeps the path and query from the first slash after the host and puts them after the fixed
     * proxy base. The same no-slash case applies as in extractHost.
     */
    private static String rewriteToProxy(String path) {
        if (path == null || path.equals("")) {
            return null;
        }

        path = path.replaceFirst("http://", "");
        int firstStrokeIdx = path.indexOf("/");

        String url = path.substring(firstStrokeIdx, (path.length()));

        return "http://10.0.0.172" + url;
    }
}
