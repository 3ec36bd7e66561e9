/*
 * Helper routines for a download engine. They normalise and inspect URLs, measure free storage,
 * and classify the active network; getAccessPoint feeds isUsingCmwap, isConnectingInternet and the
 * access_point field of every signed request. HttpGetConnect builds and signs each server call,
 * and registP2sp, getFastUrl and postMD5 wrap it. registP2sp stores the device id and session key
 * in EngineConstants, and later calls read them back from there. MD5Manager hashes the signature
 * string and computes a sampled file digest, QDALoader turns an XML task file into DownloadInfo
 * entries, and checkInFilter matches a URL's host against a configured list.
 */
package com.AlsaLia.net.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.AlsaLia.net.engine.download.DownloadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EngineUtil {

    /**
     * 功能：去除URL的协议头,返回主机名
     * 
     * @param url
     * @return
     */
    public static String getHost(String url) {
        // Null or empty input gives null, not an empty string, so callers must null-check the
        // result.
        if (url == null || url.equals("")) {
            return null;
        }

        String newUrl = url.replaceFirst("^https?://", "");

        int lastIndex = newUrl.indexOf("/");
        String host = lastIndex < 0 ? newUrl : newUrl.substring(0, lastIndex);

        return host;
    }
    
    public static String getWapUrl(String url){
    	if (url == null || url.equals("")) {
            return null;
        }
    	
    	String newUrl = url.replaceFirst("http://", "");

        int lastIndex = newUrl.indexOf("/");
        String wapUrl = lastIndex < 0 ? "" : newUrl.substring(lastIndex,newUrl.length());
        return "http://10.0.0.172" + wapUrl;
    }

    /**
     * 得到可有用的SD卡的空间的大小
     * 
     * @return 可用空间的字节数，没有SD卡时返回内部存储的可用空间
     */
    public static long getAvailableSpace() {
        long tempSpace = 0;
        // These blocks are held back from the free count so the reported space never includes the
        // last few blocks of the volume.
        long defaultReservedSpace = 4;// 默认预留4个BLOCK
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            File sdcardDir = Environment.getExternalStorageDirectory();

            StatFs sf = new StatFs(sdcardDir.getPath());

            long blockSize = sf.getBlockSize();

            // Available blocks minus the reserve; when the reserve is larger than what is free,
            // tempSpace stays 0 and the result is 0.
            long blockCount = sf.getAvailableBlocks() - defaultReservedSpace;

            if (blockCount > 0) {
                tempSpace = blockCount;
            }

            // Bytes = block size times usable blocks, computed in double and cast back; with
            // 4096-byte blocks and 1000 free, (1000 - 4) * 4096 = 4,079,616.
            return (long) (blockSize * 1.0 * tempSpace * 1.0);

        } else {
            // 在没有SDCard的情况下,内部存储预留10M
            File dataDir = Environment.getDataDirectory();
            StatFs sf = new StatFs(dataDir.getPath());

            long blockSize = sf.getBlockSize();

            long blockCount = sf.getAvailableBlocks() - defaultReservedSpace;

            if (blockCount > 0) {
                tempSpace = blockCount;
            }

            // Internal storage also holds back 10 MiB (10485760 bytes), so the value can go
            // negative when less than that is free.
            return (long) (blockSize * 1.0 * tempSpace * 1.0) - 10485760;
        }
    }

    /**
     * 检查是不是合法的网络Url
     * 
     * @param url
     * @return
     */
    public static boolean checkUrl(String url) {
        // Accepts http and https URLs; any other scheme, or a null, returns false.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            return true;
        }
        return false;
    }

    /**
     * 获取文件名
     * 
     * @param url
     * @return
     */
    public static String getFileName(String url) {
        // Null gives an empty string rather than null, the same as a URL that fails checkUrl.
        if (url == null) {
            return "";
        }
        String result = null;
        if (checkUrl(url)) {
            // The last '?' marks the query; everything from it on is cut before the name is taken.
            int queryIndex = url.lastIndexOf("?");
            String Fileurl = url;
            int lastIndex = -1;
            if (queryIndex > 0) {
                Fileurl = Fileurl.substring(0, queryIndex);
                lastIndex = Fileurl.lastIndexOf("/");
                if (lastIndex >= 0) {
                    result = Fileurl.substring(lastIndex + 1);
                    try {
                        // If decoding throws for a malformed escape, the generic catch leaves
                        // result as the raw, undecoded segment.
                        result = java.net.URLDecoder.decode(result, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        try {
                            // GBK is only tried when the UTF-8 charset itself is reported
                            // unsupported.
                            result = java.net.URLDecoder.decode(result, "GBK");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                lastIndex = Fileurl.lastIndexOf("/");
                // The text after the last slash is returned as it is; a URL ending in '/' gives an
                // empty name.
                result = Fileurl.substring(lastIndex + 1);
            }
            return result;
        }
        return "";
    }

    /**
     * 用户分析用户的qda文件
     * 
     */
    public static class QDALoader {

        /**
         * Stays null when parsing fails before the root element is read, for example when the file
         * is missing, so readers must check it.
         */
        public List<DownloadInfo> downloadInfoList = null;
        /**
         * Taken from the root's selection attribute; a missing attribute parses as false.
         */
        public boolean selection = false;

        /**
         * All work is done in the constructor, so the results are ready as soon as it returns.
         * Failures are only logged, and the list keeps the entries added before the error.
         */
        public QDALoader(String qdaFilePath, String iconPath) {
            DocumentBuilderFactory dbf = null;
            DocumentBuilder builder = null;
            Document doc = null;
            InputStream inputStream = null;
            try {
                dbf = DocumentBuilderFactory.newInstance();
                // 不解析外部实体
                try {
                    // External general and parameter entities are turned off; if the parser
                    // rejects a feature, parsing still goes on with its defaults.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                builder = dbf.newDocumentBuilder();
                inputStream = new FileInputStream(qdaFilePath);
                doc = builder.parse(inputStream);
                Element root = doc.getDocumentElement();
                // Only direct children of the root are read, and no deeper level of the document.
                NodeList nodes = root.getChildNodes();
                DownloadInfo downloadInfo = null;
                // The root's title becomes the display name of every entry and is also stored as
                // the extended attribute qdaName.
                String qdaName = root.getAttribute("title");
                try {
                    selection = Boolean.parseBoolean(root.getAttribute("selection"));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("analyzeQDA selection error:").append(e.toString()).toString());
                }
                // Created fresh on each parse; the clear branch only matters if the list was
                // already set.
                if (downloadInfoList == null) {
                    downloadInfoList = new ArrayList<DownloadInfo>();
                } else {
                    downloadInfoList.clear();
                }
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // 过滤掉空格节点
                    if (node.hasAttributes()) {
                        downloadInfo = new DownloadInfo();
                        downloadInfo.mImageUrl = iconPath;
                        downloadInfo.mName = qdaName;
                        // Each entry needs both txt and fullpath attributes; if one is missing,
                        // getNamedItem returns null, and the outer catch stops the loop with the
                        // earlier entries kept.
                        downloadInfo.mFileName = node.getAttributes().getNamedItem("txt").getNodeValue();
                        downloadInfo.mUrl = node.getAttributes().getNamedItem("fullpath").getNodeValue();
                        downloadInfo.updateExtendAttr("qdaName", qdaName);
                        downloadInfoList.add(downloadInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("Exception,when parse the qda file,e:").append(e.toString()).toString());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 主要是用来辨别是不是QDA任务
     * 
     * @return
     */
    public static boolean isQdaTask(String fileName) {
        // Names shorter than five characters are rejected, so a bare "qda" returns false while
        // "a.qda" returns true.
        if (fileName != null && fileName.length() >= 5) {
            // The last three characters must equal "qda" or "QDA" exactly; a mixed-case suffix
            // such as "Qda" is not recognised.
            String suffix = fileName.substring(fileName.length() - 3);

            if (suffix.equals("qda") || suffix.equals("QDA")) {
                return true;
            }
            suffix = null;
        }
        return false;
    }

    /**
     * 是否用户使用的是CMWAP的网络,以便采用CMWAP的转化方法
     * 
     * @return
     */
    public static boolean isUsingCmwap() {

        // Code 4 is returned only for a mobile network whose extra info carries the cmwap marker.
        if (getAccessPoint() == 4) {
            return true;
        }

        return false;
    }

    /**
     * 获取当前的网络接入点
     * 
     * @return 0:无网络或未知 1:其他移动网络 3:WIFI 4:CMWAP
     */
    public static int getAccessPoint() {
        // Starts at 0, which is also the result for unknown network types and for any exception.
        int accessPoint = 0;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) Engine.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no connection at all, and the result stays 0.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                int type = info.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    accessPoint = 3;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    // 接入点名(extraInfo)里带有cmwap的按CMWAP处理
                    String netName = info.getExtraInfo();
                    // Both the lowercase and uppercase markers are checked; any other mixed case
                    // counts as a plain mobile network (1).
                    if (netName != null && (netName.contains("cmwap") || netName.contains("CMWAP"))) {
                        accessPoint = 4;
                    } else {
                        accessPoint = 1;
                    }
                } else {
                    // Types other than Wi-Fi and mobile are only logged and keep the value 0.
                    LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("getAccessPoint netName:").append(info.getTypeName()).append("Type:").append(type).toString());
                }
            } else {
                LogUtil.debug(EngineConstants.LogTag, "Can't connect to internect!");
                accessPoint = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            accessPoint = 0;
            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("When get the accessPoint error:").append(e.toString()).toString());
        }

        return accessPoint;
    }

    /**
     * 手机是否连接到网络中
     * 
     * @return
     */
    public static boolean isConnectingInternet() {
        // Because unknown types map to 0, only Wi-Fi or mobile connections count as connected
        // here.
        if (getAccessPoint() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 注册P2sp的请求，并设置did和session_key的值
     */
    public static void registP2sp() {
        LogUtil.debug(EngineConstants.LogTag, "begin to registP2sp");
        JSONObject j_args = new JSONObject();
        try {
            // Most device fields are sent as empty strings; only the engine_* values carry data.
            j_args.put("mbl", "");
            j_args.put("ver", "");
            j_args.put("product_id", "");
            j_args.put("channel", "");
            j_args.put("sub_channel", "");
            j_args.put("device_identifier", "");
            j_args.put("ua", "");
            j_args.put("resolution", "");
            j_args.put("oem", "");
            j_args.put("engine_ver", EngineConstants.engineVersion);
            j_args.put("engine_product_id", EngineConstants.engineProductId);
            j_args.put("engine_channel", EngineConstants.engineChannel);
            j_args.put("engine_sub_channel", EngineConstants.engineSubChannel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("Failed to put argus when registP2sp,e:").append(e.toString()).toString());
        }
        String args = j_args.toString();
        try {
            // HttpGetConnect treats this method name specially: it sends an empty did and no
            // session_key, because neither exists before registration.
            byte[] result = HttpGetConnect("user.init_device", args, null);
            if (result != null) {
                String resultStr = new String(result);
                LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("registP2sp result：").append(resultStr).toString());

                JSONObject jresult = new JSONObject(resultStr);
                String status = jresult.getString("status");
                // Only an "ok" status (in any case) updates the device id and session key; any
                // other status leaves the old values in place and logs nothing.
                if ("ok".equalsIgnoreCase(status)) {
                    JSONObject data = jresult.getJSONObject("data");
                    // Later requests read these two fields, so other server calls depend on this
                    // having succeeded first.
                    EngineConstants.deviceId = data.getString("did");
                    EngineConstants.sessionKey = data.getString("session_key");
                }
            } else {
                LogUtil.error(EngineConstants.LogTag, "Failed to registP2sp,because the result is null!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("registP2sp error:").append(e.toString()).toString());
        }
    }

    /**
     * 根据原始的URL获取fastUrl 现在没有处理CMCC的转化
     * 
     * @param url
     * @return
     * @throws Exception
     */
    public static String[] getFastUrl(String url, Integer timeOut) throws Exception {
        LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("begin getFastUrl by url:").append(url).toString());
        String method = "p2sp.get_urls";
        JSONObject j_args = new JSONObject();
        try {
            j_args.put("url", url);
            j_args.put("engine_ver", EngineConstants.engineVersion);
            j_args.put("engine_product_id", EngineConstants.engineProductId);
            j_args.put("engine_channel", EngineConstants.engineChannel);
            j_args.put("engine_sub_channel", EngineConstants.engineSubChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String args = j_args.toString();
        // Network errors from HttpGetConnect are not caught here and reach the caller.
        byte[] result = HttpGetConnect(method, args, timeOut);
        if (result != null) {
            LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("After getFastUrl by url:").append(url).append(",get response from server:").append(new String(result)).toString());
            JSONObject jResult = new JSONObject(new String(result));
            // A reply without a "data" object throws out of this method, while a missing qc or
            // other list is handled below.
            JSONObject data = jResult.getJSONObject("data");
            String qcUrl = "";
            try {
                // Only the first URL of each list is used; when a list is missing or empty the
                // slot stays "".
                qcUrl = data.getJSONArray("qc").getString(0);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("In getFastUrl proccess,failed to encode qc Url,e:").append(e.toString()).toString());
            }

            String otherUrl = "";
            try {
                otherUrl = data.getJSONArray("other").getString(0);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("In getFastUrl proccess,failed to encode other Url,e:").append(e.toString()).toString());
            }
            // Always a two-element array in the fixed order {qc URL, other URL}.
            return new String[] { qcUrl, otherUrl };
        } else {
            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("Failed to getFast Url by ").append(url).toString());
            // Null is returned only when the server sent no bytes; callers must tell this apart
            // from an array of empty strings.
            return null;
        }

    }

    /**
     * 把资源的md5和大小更新到服务器里面
     * 
     * @param resUrl
     * @param resMD5
     * @param size
     */
    public static boolean postMD5(String resUrl, String resMD5, long size) {
        LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("begin to postMD5 url:").append(resUrl).append(",resMD5:").append(resMD5).append(",size:").append(size).toString());
        String method = "p2sp.update";
        JSONObject j_args = new JSONObject();
        try {
            j_args.put("url", resUrl);
            j_args.put("md5", resMD5);
            j_args.put("size", size);
            j_args.put("engine_ver", EngineConstants.engineVersion);
            j_args.put("engine_product_id", EngineConstants.engineProductId);
            j_args.put("engine_channel", EngineConstants.engineChannel);
            j_args.put("engine_sub_channel", EngineConstants.engineSubChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String args = j_args.toString();
        try {
            // Every failure returns false, a null response included: building a String from it
            // throws and the catch below handles it.
            byte[] result = HttpGetConnect(method, args, null);
            JSONObject jresult = new JSONObject(new String(result));
            LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("After postMD5 result:").append(jresult.toString()).toString());
            String status = jresult.getString("status");
            // Case-insensitive match on "ok", the same rule registP2sp uses.
            if ("ok".equalsIgnoreCase(status)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("postMD5 error:").append(e.toString()).toString());
            return false;
        }

    }

    /**
     * 联网请求
     * 
     * @param method
     * @param args
     * @return
     */
    public static byte[] HttpGetConnect(String method, String args, Integer timeOut) throws Exception {
        String appid = EngineConstants.appId;

        // When shareArgs is set, did and access_point are written into that shared object, so they
        // stay there after the call.
        JSONObject j_share_args = EngineConstants.shareArgs;
        try {
            if (j_share_args == null) {
                j_share_args = new JSONObject();
            }
            // Registration sends an empty did; every other method sends the stored device id.
            if (!"user.init_device".equals(method)) {
                j_share_args.put("did", EngineConstants.deviceId);
            } else {
                j_share_args.put("did", "");
            }
            // 上报接入点
            j_share_args.put("access_point", getAccessPoint() + "");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append("Excption,when using p2sp connect process:").append(e.toString()).toString());
        }

        LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("HttpGetConnect ").append(method).append(" args:").append(args).toString());
        LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("HttpGetConnect ").append(method).append(" j_share_args:").append(j_share_args.toString()).toString());
        // sbf is the plain text that gets signed, and encodeSbf is the URL-encoded query that is
        // sent. Both list the fields in the same order, so the signature covers exactly what the
        // server receives.
        StringBuffer sbf = new StringBuffer();
        StringBuffer encodeSbf = new StringBuffer();
        sbf.append("appid=");
        sbf.append(appid);
        sbf.append("&args=");
        sbf.append(args);
        sbf.append("&method=");
        sbf.append(method);

        // The session key is left out for registration, because none has been issued yet.
        if (!"user.init_device".equals(method)) {
            sbf.append("&session_key=");
            sbf.append(EngineConstants.sessionKey);
        }

        sbf.append("&share_args=");
        sbf.append(j_share_args.toString());
        // 以上部分是md5的算法部分
        sbf.append(EngineConstants.encodedAppKey);

        encodeSbf.append("appid=");
        encodeSbf.append(appid);
        encodeSbf.append("&args=");
        // Only args and share_args are URL-encoded; appid, method and session_key go into the
        // query as they are.
        encodeSbf.append(URLEncoder.encode(args));
        encodeSbf.append("&method=");
        encodeSbf.append(method);

        if (!"user.init_device".equals(method)) {
            encodeSbf.append("&session_key=");
            encodeSbf.append(EngineConstants.sessionKey);
        }

        encodeSbf.append("&share_args=");
        encodeSbf.append(URLEncoder.encode(j_share_args.toString()));
        // The signature is the lowercase hex MD5 of the plain parameters followed by the app key.
        // The key itself never appears in the URL.
        String signature = signContent(sbf.toString());
        LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("HttpGetConnect md5:").append(signature).toString());
        encodeSbf.append("&signature=");
        encodeSbf.append(signature);
        // apiUrl is prepended directly, so it must already end with whatever separator goes before
        // the query string.
        String url = EngineConstants.apiUrl + encodeSbf.toString();

        LogUtil.debug(EngineConstants.LogTag, new StringBuilder().append("p2sp method:").append(method).append(" HttpGetConnect url:").append(url).toString());
        HttpGet httpGet = new HttpGet(url);

        // 获取结果
        byte[] result = null;
        // A given timeout is passed twice to fetchBytes; null uses the two-argument-free overload
        // instead.
        if (timeOut != null) {
            result = HttpUtil.fetchBytes(httpGet, timeOut.intValue(), timeOut.intValue());
        } else {
            result = HttpUtil.fetchBytes(httpGet);
        }

        // SESSION_KEY为空时,从结果中提取SESSION_KEY
        if (TextUtils.isEmpty(EngineConstants.sessionKey) && result != null) {
            // Used only while no session key is stored: the key is taken from the top level of the
            // response, and a reply without one is ignored.
            try {
                EngineConstants.sessionKey = new JSONObject(new String(result)).getString("session_key");
                LogUtil.debug(EngineConstants.LogTag, "p2sp SESSION_KEY updated");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Hashes the platform-default byte encoding of the string, so the signature depends on that
     * charset for non-ASCII content.
     */
    private static String signContent(String content) {
        return MD5Manager.getMD5String(content.getBytes());
    }

    public static class MD5Manager {

        private static final String LOG_PREFIX = "[MD5]";

        /**
         * Lowercase digits, so getMD5String returns lowercase hex; getQCMD5 upper-cases its result
         * afterwards.
         */
        private static char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

        /**
         * 获取QC定制的MD5抽样结果
         * 
         * 根据文件大小确定抽样比率，把文件分成若干段，从每段中间开始抽取一部分数据，对抽取的数据计算md5
         * 
         * @return 返回md5的结果，文件不存在时返回null
         */
        public static String getQCMD5(String filePath) {
            // A missing file gives null; other failures in the File overload give "".
            File file = new File(filePath);
            if (file.exists())
                return getQCMD5(file);
            else
                return null;
        }

        /**
         * Reads about size times the sampling ratio bytes in total, taken from the middle of each
         * of part equal segments. The file is centred by splitting the remainder that does not
         * divide evenly, and the digest covers the concatenated samples.
         */
        public static String getQCMD5(File file) {
            try {
                long size = file.length();
                // 抽样比率
                double percent = getSamplingRatio(size);
                // With ratios from 0.1 down to 0.01 this gives between 10 and 100 segments; for
                // example 1/0.07 = 14.28 truncates to 14.
                int part = (int) (1 / (percent));

                if (part < 1) {
                    LogUtil.error(EngineConstants.LogTag, LOG_PREFIX + "size is too small,don't need md5 check, return");
                    return null;
                }

                // Worked case for a 1,000,000-byte file: ratio 0.07, 14 segments, sz_scan 70,000,
                // sz_segment 71,428, sz_scan_segment 5,000, sz_unread 1,000,000 - 999,992 = 8,
                // start_pos 4.
                long sz_scan = (long) (size * percent);
                long sz_segment = size / part;// 一段
                long sz_scan_segment = sz_scan / part;// 一段抽取
                long sz_unread = size - sz_segment * part;// 剩余多少不读取,这个一般都不会整除。
                long start_pos = sz_unread / 2;// 从哪个节点开始
                int KMax = 4096;// 每次最多读取4K
                byte[] temp = new byte[KMax];
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(file, "r");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("may be file is not found,RandomAccessFile create error:").append(e1.toString()).toString());
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                for (int i = 0; i < part; i++) {
                    // Each sample starts halfway into its segment; for segment 0 above that is 4 +
                    // 35,714 = 35,718, ending at 40,718.
                    long current_pos = start_pos + sz_segment * i + sz_segment / 2;
                    long end_pos = current_pos + sz_scan_segment;
                    if (end_pos > size)
                        end_pos = size;
                    // Chunks are capped at 4 KB: the 5,000-byte sample is read as 4,096 bytes,
                    // then the last 904 bytes through the else branch.
                    long readlength = sz_scan_segment < KMax ? sz_scan_segment : KMax;
                    int result = -1;
                    long pos = current_pos;
                    while (pos < end_pos) {
                        try {
                            raf.seek(pos);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("seek error:").append(e1.toString()).toString());
                        }
                        // A full chunk is read only when it fits before end_pos; otherwise just
                        // the bytes left up to end_pos are read.
                        if (pos + KMax <= end_pos) {
                            try {
                                result = raf.read(temp, 0, (int) readlength);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("read error1:").append(e.toString()).toString());
                            }
                        } else {
                            try {
                                result = raf.read(temp, 0, (int) (end_pos - pos));
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("read error2:").append(e.toString()).toString());
                            }
                        }
                        // pos moves forward by the planned chunk length, not by the count actually
                        // read, so a short read does not cause bytes to be read twice.
                        pos += readlength;

                        // End of file stops sampling for this segment only; the outer loop still
                        // goes on to the next segment.
                        if (result == -1)
                            break;
                        try {
                            baos.write(temp, 0, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("write buffer error:").append(e.toString()).toString());
                        }
                    }
                }
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The sampled bytes are hashed in one piece and upper-cased; a zero-length file
                // samples nothing and yields the digest of zero bytes.
                String md5 = getMD5String(baos.toByteArray()).toUpperCase();
                try {
                    baos.close();
                    baos.flush();
                    baos = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("ByteArrayOutputStream close error:").append(e.toString()).toString());
                }
                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("get md5 successful:").append(md5).toString());
                return md5;
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }

        /**
         * Larger files get a smaller ratio: under 256 KB 0.1, under 1 MB 0.07, under 10 MB 0.05,
         * from 10 MB up to under 1 GB 0.02, and 0.01 from 1 GB.
         */
        private static double getSamplingRatio(long size) {
            double percent = 1;
            if (size < 256 * 1024L) {// 256KB
                percent = 0.1;
            } else if (size < 1024 * 1024L) {// 1MB
                percent = 0.07;
            } else if (size < 10 * 1024 * 1024L) {// 10MB
                percent = 0.05;
            } else if (size < 10 * 1024 * 1024L) {// 10MB
                percent = 0.03;
            } else if (size < 1024 * 1024 * 1024L) {// 1GB
                percent = 0.02;
            } else {
                percent = 0.01;
            }
            return percent;
        }

        /**
         * Returns 32 lowercase hex characters for the 16-byte MD5 digest of the whole array.
         */
        public static String getMD5String(byte bytes[]) {
            MessageDigest messagedigest = null;

            try {
                messagedigest = MessageDigest.getInstance("MD5");
            } catch (Exception nsaex) {
                nsaex.printStackTrace();
                LogUtil.error(EngineConstants.LogTag, new StringBuilder().append(LOG_PREFIX).append("MessageDigest.getInstance error:").append(nsaex.toString()).toString());
            }
            messagedigest.update(bytes);
            return toHexString(messagedigest.digest());
        }

        private static String toHexString(byte bytes[]) {
            return bytesRangeToHex(bytes, 0, bytes.length);
        }

        private static String bytesRangeToHex(byte bytes[], int offset, int length) {
            // Each byte becomes two characters, so the buffer is sized exactly 2 * length.
            StringBuffer stringbuffer = new StringBuffer(2 * length);
            int end = offset + length;

            for (int index = offset; index < end; index++) {
                appendHexByte(bytes[index], stringbuffer);
            }

            return stringbuffer.toString();
        }

        private static void appendHexByte(byte bt, StringBuffer stringbuffer) {
            // Masking first means negative bytes index correctly: 0xA7 (-89) gives high nibble 0xA
            // and low nibble 7, so "a7".
            char c0 = HEX_DIGITS[(bt & 0xf0) >> 4];
            char c1 = HEX_DIGITS[bt & 0xf];

            stringbuffer.append(c0);
            stringbuffer.append(c1);
        }
    }

    /**
	 * 检测URL所在的域名是否在一些被过滤的列表中
	 * 
	 * @param url
	 * @return
	 */
	public static boolean checkInFilter(String url) {
		try {
			// Only the host part is compared, without port or path, and an exception from the URL
			// parser means the URL is not filtered.
			String host = new URL(url).getHost();
			int size = EngineConstants.hostNames.length;
			for (int i = 0; i < size; i++) {
				if ((EngineConstants.hostNames[i]).equalsIgnoreCase(host)) {
					return true;
				}
			}
			return false;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}
}
