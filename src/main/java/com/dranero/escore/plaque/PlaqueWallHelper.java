/*
 * Loads and builds interstitial ads through static methods and static state that the task and
 * listener classes share. preloadPlaque starts a PreloadTask that fills adInfo, installed, isGifAd
 * and adImageStream. showPlaque waits for or triggers SDK initialisation according to
 * SdkConfig.initState and then calls fetchPlaqueData, which starts a PlaqueShowTask unless
 * loadState is already 1. fetchAdList posts a page request and turns the JSON reply into WallInfo
 * objects via parseWallInfo. buildPlaqueView assembles the popup content with its ad image, close
 * button and action button.
 */
package com.dranero.escore.plaque;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.YjfSDK;
import com.dranero.escore.sdk.download.DownloadThread;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.BitmapUtil;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.ImageCache;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.widget.GeneralInfo;
import com.dranero.escore.sdk.widget.UpdateScordNotifier;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaqueWallHelper {
    /**
     * Whether the preloaded ad's package is on the device; buildPlaqueView uses it to choose the
     * open or the download image for toggleButton.
     */
    static Boolean installed = Boolean.valueOf(false);
    static PopupWindow popupWindow = null;
    static Button toggleButton = null;
    static ImageView maskView = null;
    /**
     * Set to 1 by fetchPlaqueData to refuse a second show task; nothing in this class sets it back
     * to 0.
     */
    static int loadState = 0;
    /**
     * Stream of the preloaded ad image: cleared when each preload starts and set by PreloadTask
     * only when an ad came back.
     */
    static InputStream adImageStream = null;
    /**
     * Replaced on every buildPlaqueView call, so it refers to the most recently built popup
     * layout.
     */
    static RelativeLayout container;
    static boolean isGifAd = false;
    /**
     * 1 while a preload thread runs; PreloadTask sets it back to 0 whether or not an ad was found.
     */
    static int loading = 0;

    static WallInfo adInfo = null;

    public PlaqueWallHelper() {
    }

    public static void preloadPlaque(Context context, int type) {
        adImageStream = null;
        loading = 1;
        (new Thread(new PreloadTask(context, type))).start();
    }

    public static void showPlaque(Context context, View view, int type, UpdateScordNotifier notifier) {
        try {
            // A non-empty device uuid skips every initState check and fetches at once; with no
            // uuid, an initState other than 0, 1 or 2 leads to neither a fetch nor a callback.
            if (DeviceInfo.getUuid(context) != null && !DeviceInfo.getUuid(context).equals("")) {
                fetchPlaqueData(context, view, type, notifier);
            } else if(SdkConfig.initState == 0) {
                try {
                    // initState 0: no initialisation started yet, so start it here and leave the
                    // fetch to PlaqueScoreShowCallback; a throw from this call reaches the
                    // notifier as failure 5/400.
                    YjfSDK.getInstance(context, new PlaqueScoreShowCallback(context, view, type, notifier)).initInstance("", "", "", "");
                } catch (Exception e) {
                    if (notifier != null) {
                        notifier.updateScoreFailed(5, 400, "初始化异常!");
                    }
                }
            } else if(SdkConfig.initState == 2) {
                // Wait, off the caller's thread, until the SDK initialization in progress has finished
                (new Thread() {
                    public void run() {
                        // Polls every second for as long as initState stays 2; once it changes, 1
                        // fetches the ad and any other value reports failure.
                        while(SdkConfig.initState == 2) {
                            try {
                                Thread.sleep(1000L);
                            } catch (Exception e) {
                                ;
                            }
                        }

                        if(SdkConfig.initState == 1) {
                            fetchPlaqueData(context, view, type, notifier);
                        } else if (notifier != null) {
                            notifier.updateScoreFailed(5, 400, "初始化异常!");
                        }
                    }
                }).start();
            } else if(SdkConfig.initState == 1) {
                fetchPlaqueData(context, view, type, notifier);
            }
        } catch (Exception e) {
            // Exceptions from the uuid lookup or from fetchPlaqueData end up here and reach the
            // notifier as failure 5/400.
            if (notifier != null) {
                notifier.updateScoreFailed(5, 400, "异常!");
            }

            LogUtil.error("[ERR]", "initWallData: " + e);
        }

    }

    public static void fetchPlaqueData(Context context, View view, int type, UpdateScordNotifier notifier) {
        // A call while loadState is 1 returns at once, and its notifier is never called.
        if(loadState == 1) {
            return;
        }

        loadState = 1;
        (new Thread(new PlaqueShowTask(context, notifier, type, view))).start();
    }

    /**
     * Returns null when offline, when the server gives no response, on any parse exception, on a
     * status other than ok, or when adList is empty; otherwise a list of parsed entries, which is
     * empty if every entry failed to parse.
     */
    public static List fetchAdList(Context context, int pageNo, int pageType, int imageType) {
        if(!DeviceInfo.isNetworkAvailable(context)) {
            return null;
        } else {
            // Page size is fixed at 10. Example: pageNo 2, pageType 5, imageType 1 gives
            // ...&pageNo=2&pageSize=10&page_type=5&image_type=1 after sid and uuid.
            String params = "sid=" + DeviceInfo.getSid(context) + "&uuid=" + DeviceInfo.getUuid(context) + "&pageNo=" + pageNo + "&pageSize=" + 10 + "&page_type=" + pageType + "&image_type=" + imageType;
            byte[] response = HttpUtil.postToServer(context, "http://sdk.adwall.example/EScore_Service/visit/page_adlistE.do", params);
            if(response == null) {
                return null;
            } else {
                try {
                    JSONObject result = Util.Bytes2Json(response);
                    LogUtil.debug("[SDK]", "adListFromServer returnJson: " + result.toString());
                    String status = result.getString("status");
                    JSONObject data = result.getJSONObject("data");
                    if(data == null) {
                        return null;
                    }

                    if(status.equalsIgnoreCase("ok")) {
                        List wallList = new ArrayList();
                        // Page types 0, 1 and 2 carry paging totals; they are stored only while
                        // SdkConfig.resultSize is 0, so the first reply with a non-zero size fixes
                        // them for later pages.
                        if(pageType == 0 || pageType == 1 || pageType == 2) {
                            JSONObject wallPage = data.getJSONObject("wallPage");
                            if(SdkConfig.resultSize == 0) {
                                SdkConfig.resultSize = wallPage.getInt("resultSize");
                                SdkConfig.pageCount = wallPage.getInt("pageCount");
                            }
                        }

                        JSONArray adList = data.getJSONArray("adList");
                        if(adList != null && adList.length() > 0) {
                            for(int index = 0; index < adList.length(); ++index) {
                                WallInfo info = parseWallInfo(adList.getJSONObject(index), pageType);
                                if(info != null) {
                                    // An installed package gets state 3, which also keeps it out
                                    // of the download lookup below.
                                    if(PackageUtil.isPackageInstalled(context, info.packageName)) {
                                        info.state = 3;
                                    }

                                    // Take over the state of a running download
                                    DownloadThread download;
                                    // Only entries still at state 0 take on the state of a
                                    // DownloadThread held under the ad id as a string.
                                    if(info.state == 0 && (download = (DownloadThread)SdkLauncher.downloadStates.get(String.valueOf(info.id))) != null) {
                                        info.state = download.info.state;
                                    }

                                    wallList.add(info);
                                }
                            }

                            return wallList;
                        }

                        return null;
                    }

                    // Reading code and message throws if either is missing, which ends in the
                    // catch below; either way an error status yields null.
                    if(status.equalsIgnoreCase("error")) {
                        data.getString("code");
                        data.getString("message");
                        return null;
                    }
                } catch (Exception e) {
                    LogUtil.error("[ERR]", "adListFromServer: " + e);
                    return null;
                }

                return null;
            }
        }
    }

    /**
     * Every listed key is required: a missing or mistyped one throws, is logged, and the entry is
     * dropped by returning null; state keeps WallInfo's default.
     */
    private static WallInfo parseWallInfo(JSONObject object, int pageType) {
        try {
            WallInfo info = new WallInfo();
            info.id = object.getInt("id");
            info.ownerId = object.getInt("adv_id");
            info.resourceSize = object.getInt("resourceSize");
            info.title = object.getString("title");
            info.resourceUrl = object.getString("resourceUrl");
            info.fileName = object.getString("fileName");
            info.packageName = object.getString("packageName");
            info.page_type = object.getInt("page_type");
            info.interval = object.getInt("interval");
            info.adimage_url = object.getString("adimage_url");
            info.adimage_width = object.getInt("adimage_width");
            info.adimage_height = object.getInt("adimage_height");
            info.ad_url = object.getString("ad_url");
            info.ad_type = object.getInt("ad_type");
            JSONObject general = object.getJSONObject("general");
            info.generalInfo = new GeneralInfo();
            info.generalInfo.wall_icon_Url = general.getString("wall_icon_Url");
            info.generalInfo.wall_left_first = general.getString("wall_left_first");
            info.generalInfo.wall_left_second = general.getString("wall_left_second");
            info.generalInfo.wall_left_third = general.getString("wall_left_third");
            info.generalInfo.wall_right = general.getString("wall_right");
            info.generalInfo.wall_desc = general.getString("wall_desc");
            return info;
        } catch (Exception e) {
            LogUtil.error("[ERR]", "json2WallInfo: " + e);
            return null;
        }
    }

    /**
     * Builds a full-size LinearLayout around container, where index 0 is the ad image, width by
     * height in dp, and index 1 is a 25dp close button at the top right. It also replaces the
     * static container, toggleButton and maskView; toggleButton starts hidden, 225x82dp and
     * centred.
     */
    static View buildPlaqueView(Context context, PopupWindow window, WallInfo info, int width, int height) {
        LinearLayout root = new LinearLayout(context);
        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        container.setBackgroundColor(Color.TRANSPARENT);
        Button closeButton = new Button(context);
        android.widget.RelativeLayout.LayoutParams closeParams = new android.widget.RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 25.0F), DeviceInfo.dpToPx(context, 25.0F));
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.topMargin = DeviceInfo.dpToPx(context, 0.0F);
        closeParams.rightMargin = DeviceInfo.dpToPx(context, 5.0F);
        closeButton.setLayoutParams(closeParams);
        closeButton.setBackgroundDrawable(ImageLoader.fetchDrawable("close.png"));
        toggleButton = new Button(context);
        android.widget.RelativeLayout.LayoutParams toggleParams = new android.widget.RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 225.0F), DeviceInfo.dpToPx(context, 82.0F));
        toggleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        toggleButton.setLayoutParams(toggleParams);
        toggleButton.setVisibility(View.GONE);
        // Chooses the button image from the static installed flag that PreloadTask sets.
        if(installed.booleanValue()) {
            toggleButton.setBackgroundDrawable(ImageLoader.fetchDrawable("openbutton.png"));
        } else {
            toggleButton.setBackgroundDrawable(ImageLoader.fetchDrawable("downbutton.png"));
        }
        android.widget.RelativeLayout.LayoutParams imageParams = new android.widget.RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, width), DeviceInfo.dpToPx(context, height));
        boolean gif;
        // Only the URL suffix decides GIF playback; a URL ending in ".gif?x=1", for example, is
        // handled as a still image.
        if(info.adimage_url.endsWith("gif")) {
            gif = true;
        } else {
            gif = false;
        }

        // Both branches pass this stream to MovieImageView; for a GIF, the Movie decoded from it
        // is what draws the ad.
        InputStream imageStream = ImageCache.fetchImageStream(context, info.adimage_url);
        MovieImageView adView;
        if(gif) {
            adView = new MovieImageView(context, imageStream, Boolean.valueOf(gif));
            adView.setLayoutParams(imageParams);
            container.addView(adView, 0);
        } else {
            adView = new MovieImageView(context, imageStream, Boolean.valueOf(gif));
            adView.setLayoutParams(imageParams);
            adView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Movie.decodeStream above may have read from imageStream: decode this ad's image afresh
            adView.setImageDrawable(BitmapUtil.streamToDrawable(ImageCache.fetchImageStream(context, info.adimage_url)));
            container.addView(adView, 0);
        }

        maskView = createMaskView(context, width, height);
        container.addView(closeButton, 1);
        root.addView(container);
        // Each listener receives the window passed in; the action and ad listeners also receive
        // info and context.
        toggleButton.setOnClickListener(new PlaqueButtonClickListener(window, info, context));
        closeButton.setOnClickListener(new PlaqueCloseClickListener(window));
        adView.setOnClickListener(new PlaqueAdClickListener(info, context, window));
        return root;
    }

    /**
     * A grey fill, rgb(59, 62, 71), at alpha 150 of 255 (about 59% opaque), sized like the ad in
     * dp.
     */
    private static ImageView createMaskView(Context context, float width, float height) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, width), DeviceInfo.dpToPx(context, height)));
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setBackgroundColor(Color.rgb(59, 62, 71));
        view.getBackground().setAlpha(150);
        return view;
    }
}
