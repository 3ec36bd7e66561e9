package com.AlsaLia.net.engine;

import android.net.Proxy;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Http protocol communicate utilities using HttpClient,it will return byte array from the server
 *
 * 
 */
public class HttpUtil {
	
	/**
	 * Created lazily by getClient and never shut down here.
	 */
	private static HttpClient sharedClient = null;
	
	/**
	 * Http Get communication,will return byte array from the server,may be is binary data
	 * 
	 * @param httpGet
	 * @param ConnectionTimeout
	 * @param ReadTimeout
	 * @return
	 * @throws Exception
	 */
	public static byte[] fetchBytes(final HttpGet httpGet,int ConnectionTimeout,int ReadTimeout) throws Exception {
		byte[] bys = null;
		DataInputStream dis = null;
		HttpEntity entity = null;
		// A new client is made for each call and shut down in finally, so connections are not
		// reused.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setIntParameter("http.connection.timeout",ConnectionTimeout);
			httpClient.getParams().setIntParameter("http.socket.timeout", ReadTimeout);
		
			// executeRequest throws for a failure or a non-200/206 status. That exception is
			// logged and rethrown.
			HttpResponse response = executeRequest(httpClient, httpGet, null, true);

			entity = response.getEntity();

			if (entity != null) {
				
				bys = EntityUtils.toByteArray(entity);
				
				LogUtil.debug(EngineConstants.LogTag, "successful to read "+bys.length+" bytes from Server.");
			} else {
				
				LogUtil.error(EngineConstants.LogTag, "Have not get any data from the url response,url:"+httpGet.getURI());
			}
			
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception when communicate to server,"+httpGet.getURI()+" e:"+e.toString());
			e.printStackTrace();
			throw e;
		} finally {
			

			try {
				// toByteArray has already drained the entity. consumeContent only matters when an
				// exception happened before it.
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag, "Exception when close httpClient,e:"+e.toString());
				e.printStackTrace();
			}
			
			if( entity != null )
			{
				try {
					entity.consumeContent();
				} catch (Exception e) {
					LogUtil.error(EngineConstants.LogTag, "Exception when close entity,e:"+e.toString());
					e.printStackTrace();
				}
			}
			
			if (dis != null)
			{
				try {
					dis.close();
				} catch (Exception e) {
					LogUtil.error(EngineConstants.LogTag, "Exception when close DataInputStream,e:"+e.toString());
					e.printStackTrace();
				}
			}		
		}

		return bys;
	}
	
	
	/**
	 * Http Get communication,will return byte array from the server,may be is binary data
	 * 
	 * @param httpGet
	 * @return
	 * @throws Exception 
	 */
	public static byte[] fetchBytes(final HttpGet httpGet) throws Exception {
		// Both timeouts are in milliseconds, giving 10 s to connect and 10 s between reads.
		return fetchBytes(httpGet,10000, 10000);
	}

	
	
	// request input stream by http get
	public static InputStream openStream(DefaultHttpClient httpClient,
			HttpGet httpGet,CallBackInterface callback) {
		
		// Returns null when the request fails or the response has no body.
		HttpEntity entity = requestEntity(httpClient,httpGet,callback);

    	return getContentStream(entity);
		
	}
	
	/**
	 * when get the contentStream,for caller ensure call entity.consumeContent()
	 * 
	 * @param entity
	 * @return
	 */
	public static InputStream getContentStream(HttpEntity entity)
	{
		if (entity != null) {

			try {
				// read data
				return entity.getContent();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.error(EngineConstants.LogTag,
						"requestInputSteamByHttp error:" + e.toString());
			}
		} 
		
		return null;
	}

	/**
	 * caller must close the HttpEntity with this method:
	 * 
	 * entity.consumeContent();
	 * 
	 * @param httpClient
	 * @param httpGet
	 * @param callback
	 * @return
	 */
	public static HttpEntity requestEntity(DefaultHttpClient httpClient,
			HttpGet httpGet, final CallBackInterface callback) {
		
		// Never throws. It returns null on failure and changes the caller's client timeouts and
		// redirect handler.
		HttpEntity entity = null;
		
		try {

			// 超时 60s
			httpClient.getParams().setIntParameter("http.connection.timeout",
					60000);
			// Sets a 60 s connect timeout and a 60 s read timeout, in milliseconds.
			httpClient.getParams().setIntParameter("http.socket.timeout", 60000);

			// 此功能用于重定向url处理
			httpClient.setRedirectHandler(new RedirectHandler() {

				public boolean isRedirectRequested(HttpResponse response,
						HttpContext context) {
					// A redirect status (301, 302, 303, 307) with a Location header is followed,
					// and the callback sees every hop, as the address it resolves to.
					int status = response.getStatusLine().getStatusCode();
					if ((status == 301 || status == 302 || status == 303 || status == 307)
							&& response.getFirstHeader("Location") != null) {
						String uriString = String.valueOf(getLocationURI(response, context));
						if (callback != null) {
							callback.RedirectUrlCallback(uriString);
						}

						LogUtil.debug(EngineConstants.LogTag,
								"encode the redirect url,new url:"
										+ uriString);
						return true;
					}

					return false;
				}

				public URI getLocationURI(HttpResponse response, HttpContext context) {

					URI uri = null;
					try {
						// A relative Location is taken against the address just asked for, and
						// characters that a URI can't hold (a space, say) are escaped. One that
						// still can't be read leaves uri null.
						HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
						HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
						URL location = new URL(new URL(new URL(target.toURI()), request.getRequestLine().getUri()), response.getFirstHeader("Location").getValue());
						uri = new URI(location.getProtocol(), location.getUserInfo(), location.getHost(), location.getPort(), location.getPath(), location.getQuery(), location.getRef());
					} catch (Exception e) {
						LogUtil.error(EngineConstants.LogTag,"Exception,when encode the redirect url,e:"+e.toString());
						e.printStackTrace();
					}

					return uri;
				}
			});
			
			
			HttpResponse response = executeRequest(httpClient, httpGet, null, true);

			entity = response.getEntity();

			// When the request fails, executeRequest throws above, and the callback is never
			// called.
			if (callback != null) {

				boolean resume = true;
				// Resume is reported for a 206, or for an Accept-Ranges header other than exactly
				// "none". The comparison is case-sensitive.
				if (response.getStatusLine().getStatusCode() == 206) { // 支持断点下载
					resume = true;
				} else if (response.getFirstHeader("Accept-Ranges") != null
						&& response.getFirstHeader("Accept-Ranges").getValue() != null
						&& !(response.getFirstHeader("Accept-Ranges")
								.getValue().equals("none"))) {
					resume = true;
				} else {
					resume = false;
				}

				if (entity != null) {
					// getContentLength is -1 when the server sends no length, and that value is
					// passed on unchanged. A missing entity reports 0.
					callback.FileSizeCallback(entity.getContentLength(), resume);
				} else {
					callback.FileSizeCallback(0, resume);
					LogUtil.error(EngineConstants.LogTag,
							"The content from server size is 0");
				}
			}
		} catch (Exception e) {
			
			try {
				LogUtil.error(EngineConstants.LogTag,
						"Exception when communicate to server,"
								+ httpGet.getURI() + "," + e.toString());
			} catch (Exception e1) {
				
				e1.printStackTrace();
			}
			
			e.printStackTrace();
		} 

		return entity;
	}
	
	
	/**
	 * execute the get or post request; throws when it fails or the status is neither 200 nor 206
	 * 
	 * @param httpClient
	 * @param httpGet
	 * @param httpPost
	 * @param isHttpGet
	 * @return
	 */
	private static HttpResponse executeRequest(HttpClient httpClient,HttpGet httpGet,HttpPost httpPost,boolean isHttpGet) throws Exception
	{
		HttpResponse response = null;
		try{
			
			LogUtil.debug(EngineConstants.LogTag, "submit to server. isHttpGet?"+isHttpGet);
			
			// The proxy parameter stays on this client, so every later request through it also
			// uses the system default proxy.
			if (EngineUtil.isUsingCmwap()) {
				
				//first get original URL
				String originalUrl = "";
				if(isHttpGet)
				{
					// originalUrl is only used for logging.
					originalUrl = httpGet.getURI().toURL().toString();
				}
				else
				{
					originalUrl = httpPost.getURI().toURL().toString();
				}
				
				
				LogUtil.debug(EngineConstants.LogTag, "using cmwap to connect to internet,prepare to set Proxy, originalUrl:"+originalUrl);
				
				HttpHost proxy = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort());
				 
				LogUtil.debug(EngineConstants.LogTag, "ProxyHost:"+Proxy.getDefaultHost()+",ProxyPort:"+Proxy.getDefaultPort());
				
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);	
				
			}
			if(isHttpGet)
			{
				//before execute, print headers
				printHeaders(httpGet, null,true);
			}
			
			if(isHttpGet)
			{
				response = httpClient.execute(httpGet);
			}
			else
			{
				response = httpClient.execute(httpPost);
			}
			
			StatusLine status = response.getStatusLine();
			
			LogUtil.debug(EngineConstants.LogTag,"get response from server.read the status:"+status.getStatusCode());
			

			// Only 200 and 206 count as success. Any other status has its body read for the log,
			// and is thrown with it.
			if (status.getStatusCode() != 200 && status.getStatusCode() != 206) {
				
				// read content out when errors 
				String errorContent = null;
				try {
					errorContent = new String(EntityUtils.toByteArray(response.getEntity()));
				} catch (Exception e) {
					LogUtil.debug(EngineConstants.LogTag, "Failed to fetch error content."+"e:"+e.toString());
					e.printStackTrace();
					
					errorContent = "Failed to fetch error content";
				}
				
				LogUtil.error(EngineConstants.LogTag, "Failed to submit! status code："
						+ String.valueOf(status.getStatusCode())+",content:"+errorContent);
				throw new HttpResponseException(status.getStatusCode(), errorContent);
				
			}
			else
			{
				LogUtil.debug(EngineConstants.LogTag, "successful to get response from server");
			}

		}catch(Exception e){
			
			LogUtil.error(EngineConstants.LogTag,"Failed to get Response after submit,"+e.toString());
			e.printStackTrace();
			throw e;
		}
		
		//after execute,print headers
		printHeaders(null,response,false);

		return response;
	}
	
	/**
	 * 
	 * @param rquest
	 * @param response
	 * @param isRequest - is request or response
	 */
	public static void printHeaders(final HttpGet rquest,final HttpResponse response,boolean isRequest)
	{
		try{
			Header[] hs = null;

			if(isRequest)
			{
				LogUtil.debug(EngineConstants.LogTag,"Print headers for URL:"+rquest.getURI());
				hs = rquest.getAllHeaders();
			}
			else
			{
				hs = response.getAllHeaders();
			}
			
			// Only header names are logged, never their values.
			for(Header h : hs)
			{
				LogUtil.debug(EngineConstants.LogTag, h.getName());
			}
		
		}catch(Exception e)
		{
			LogUtil.error(EngineConstants.LogTag,"Exception,when print headers parameters,e:"+e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * Http post Communication,will return byte array from the server,may be is binary data
	 * 
	 * @param httpPost
	 * @param nameValuePairs
	 * @param connectionTimeout
	 * @param readTimeout
	 * @return
	 * @throws Exception
	 */
	public static byte[] postBytes(final HttpPost httpPost,List<NameValuePair> nameValuePairs,int connectionTimeout,int readTimeout) throws Exception {
		
		byte[] result = null;
		HttpEntity entity = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setIntParameter("http.connection.timeout",connectionTimeout);
			httpClient.getParams().setIntParameter("http.socket.timeout", readTimeout);
			
			// The form is encoded as UTF-8, so any character of a value survives.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			//print the parameters
			if( nameValuePairs != null )
			{
				LogUtil.debug(EngineConstants.LogTag, "Print HttpPost parameter...");
				
				for(int i=0; i<nameValuePairs.size(); i++)
				{
					LogUtil.debug(EngineConstants.LogTag, nameValuePairs.get(i).getName());
				}
			}
			
			
			// As with GET, a failure or a non-200/206 status makes executeRequest throw, and the
			// exception is rethrown to the caller.
			HttpResponse response = executeRequest(httpClient, null, httpPost, false);

			entity = response.getEntity();

			if (entity != null) {
				
				result = EntityUtils.toByteArray(entity);
				entity.consumeContent();
				
				LogUtil.debug(EngineConstants.LogTag, "successful to read "+result.length+" bytes from Server.");
			} else {
				
				LogUtil.error(EngineConstants.LogTag, "Have not get any data from the url response,url:"+httpPost.getURI());
			}
			
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception when communicate to server,"+httpPost.getURI());
			e.printStackTrace();
			throw e;
		} finally {
			

			try {
				httpClient.getConnectionManager().shutdown();
				httpClient = null;
			} catch (Exception e) {
				LogUtil.error(EngineConstants.LogTag, "Exception when close httpClient,e:"+e.toString());
				e.printStackTrace();
			}
			
		}

		return result;
	}
	
	/**
	 * Http Post Communication,will return byte array from the server,may be is binary data
	 * 
	 * @param httpPost
	 * @param nameValuePairs
	 * @return
	 * @throws Exception 
	 */
	public static byte[] postBytes(final HttpPost httpPost,List<NameValuePair> nameValuePairs) throws Exception{
		
		// Uses 10 s connect and read timeouts, in milliseconds.
		return postBytes(httpPost,nameValuePairs,10000,10000);
	}
	
	public byte[] loadUrl(String url) {
		byte[] result = null;
		
		return result;
	}
	
	public static HttpClient getClient() {
		// Not synchronized, so two threads calling at once can each create a client.
		if (sharedClient == null) {
			sharedClient = new DefaultHttpClient();
		}
		return sharedClient;
	}
	
	/**
	 * Accepts null. Errors are logged and not thrown.
	 */
	public static void consumeEntity(HttpEntity entity) {
		try {
			if(entity != null) {
				entity.consumeContent();
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception in closing the HttpEntity object in NetWork,"+e.toString());
			e.printStackTrace();
		}	
	}
	
}
