/*
 * Shows a portrait, title-less list of offers with a banner strip above it, loading the data from
 * a remote service on background threads. onCreate builds the ScoreWallView, attaches a loading
 * footer and the ScoreWallAdapter, then checkNetworkAndLoad starts a WallDataLoader thread.
 * Further pages come from a PageLoadTask thread, and BannerRotateTask runs the banners.
 * fetchAdList posts the page request, turns each ad into a WallInfo with parseWallInfo, marks
 * installed or downloading items, collects banner copies and reports errors to messageHandler
 * through the static instance. reload and onDestroy set loadState to 2, interrupt all three
 * threads and clear the adapter's static list.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadThread;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.AnimationFactory;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.view.LoadingView;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.GeneralInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowWallActivity extends Activity {	
	ScoreWallView wallLayout = null;
	LoadingView footerView = null;

	ScoreWallAdapter adapter = null;
	/**
	 * Rows handed to the adapter by refreshAdapter; reload replaces it with an empty LinkedList.
	 */
	List wallList = null;
	private Thread pageThread;
	private Thread loadThread;
	
	// Values for preventing multiple simultaneous loading
	public static boolean loadStarted = false;
		
	List showAnimations;
	List hideAnimations;
	private Thread bannerThread;
	/**
	 * Banner copies gathered by fetchAdList across pages and indexed by bannerPosition when a
	 * banner is tapped; showBanners needs at least one entry.
	 */
	List bannerInfos;
	int currentPage = 0;
	/**
	 * Index into bannerInfos read by WallBannerClickListener; it starts at 1, so a tap needs
	 * bannerInfos to hold at least two entries.
	 */
	int bannerPosition = 1;
	int lastVisibleRow = 0;
	Boolean nextPageAllowed = true;
	
	// Set to 2 when the activity is reloaded or destroyed
	int loadState = 0;
	/**
	 * Comma-joined ids from the last page that parsed, e.g. ids 7, 9 and 12 give "7,9,12".
	 */
	String adIds = "";
	/**
	 * Set in onCreate; fetchAdList posts its messages through it and the banner listener uses it
	 * to start activities.
	 */
	static ShowWallActivity instance = null;
	/**
	 * Receives what 5 and what 6 messages from fetchAdList, each with its text under the "message"
	 * key.
	 */
	Handler messageHandler = new WallHandler(this);
	
	/**
	 * Returns the activity recorded by onCreate; before one exists it builds a bare object, which
	 * is enough for start() because start only changes static fields and uses the passed context.
	 */
	public static ShowWallActivity getInstance() {
		if(instance == null)
			instance = new ShowWallActivity();
		return instance;
	}
	
	/**
	 * Clears the static paging and result counters so the new activity's first load starts at page
	 * 1. FLAG_ACTIVITY_NEW_TASK lets the context be one that is not an Activity.
	 */
	public void start(Context context, int isSign)	{
		SdkConfig.isSign = isSign;
		loadStarted = false;
		pageNumber = 1;
		SdkConfig.resultSize = 0;
		SdkConfig.pageCount = 0;
		Intent intent = new Intent(context, ShowWallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		try	{
			// Recorded first so fetchAdList and the banner listener reach this live activity and
			// not a bare one from getInstance.
			instance = this;
			wallLayout = new ScoreWallView(this);
			wallLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			// The footer is attached before setAdapter, which older ListView versions require for
			// footer views.
			addFooter();

			if (adapter == null) {
				adapter = new ScoreWallAdapter(ShowWallActivity.this);
				wallLayout.listView.setAdapter(adapter);
			}
			
			wallLayout.listView.setOnScrollListener(new WallScrollListener(this));
			
			// Set content view
			setContentView(wallLayout);
			
			checkNetworkAndLoad();
			
			wallLayout.setTabListener(new WallTabListener(this));
		}catch(Exception e){
			LogUtil.error("[ERR]", "onCreate: " + e);
			finish();
		}
	}
	
	/**
	 * Redraws the rows on return, so item states changed while the activity was in the background
	 * show up.
	 */
	@Override
	protected void onResume() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();	
	}
	
	// public method
	public void reload(int isSign) {
		loadState = 2;
		bannersShown = false;
		animationIndex = 0;
		SdkConfig.resultSize = 0;
		SdkConfig.pageCount = 0;
		
		// Live workers are interrupted before the lists they fill are replaced below.
		if(loadThread != null && loadThread.isAlive())
			loadThread.interrupt();
		if(pageThread != null && pageThread.isAlive())
			pageThread.interrupt();
		if(bannerThread != null && bannerThread.isAlive())
			bannerThread.interrupt();
		
		// Clearing the adapter's static list lets the first new page start empty.
		ScoreWallAdapter.wallInfos = null;
		pageNumber = 1;
		SdkConfig.isSign = isSign;
		wallList = new LinkedList();

		// A footer is added only when none is attached, so repeated reloads don't stack footers.
		if(wallLayout.listView.getFooterViewsCount() == 0)
			addFooter();
		
	   	// The banner strip goes back to one placeholder image, 126dp high and stretched to full
	   	// width; showBanners removes it at index 0 on page 1.
	   	bannerInfos = new ArrayList();
		wallLayout.banner.removeAllViews();
		
		ImageView imageView = new ImageView(this);	
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(this,126)));
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setImageDrawable(ImageLoader.fetchDrawable("banner_default_320x134.jpg"));
		wallLayout.banner.addView(imageView);
		
		adapter.notifyDataSetChanged();
		
		checkNetworkAndLoad();
	}
	
	private void addFooter() {
		footerView = new LoadingView(this);
		wallLayout.listView.addFooterView(footerView, null, false);
	}
	
	/**
	 * When offline it shows a toast and closes the activity. Otherwise the loader starts only if
	 * the static loadStarted flag is clear, and the flag is set before the thread starts so a
	 * second call can't start another.
	 */
	private void checkNetworkAndLoad() {
		if (!DeviceInfo.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用, 请检查网络!", Toast.LENGTH_LONG)
					.show();
			finish();
			return;
		} 
		
		footerView.bringToFront();
		
		// Load only once when activity created
		if (!loadStarted) {
			loadStarted = true;
			startLoadThread();
		}
	}
	
	/**
	 * The thread is kept in pageThread so reload and onDestroy can interrupt it.
	 */
	protected void startRefreshThread() {
		pageThread = new Thread(new PageLoadTask(this));
		pageThread.start();
	}
	
	/**
	 * Appends wallList to the adapter and redraws; notifyDataSetChanged has to be called on the UI
	 * thread.
	 */
	final void refreshAdapter() {
		adapter.addWallInfos(wallList);
		adapter.notifyDataSetChanged();
	}
	
	// Start the initial load thread
	private void startLoadThread() {
		loadThread = new Thread(new WallDataLoader(this));
		loadThread.start();
	}
	
	@Override
	protected void onDestroy() {
		// mark current load state
		loadState = 2;	
		bannersShown = false;
		// stop loader thread
		if(loadThread != null && loadThread.isAlive())
			loadThread.interrupt();
		if(pageThread != null && pageThread.isAlive())
			pageThread.interrupt();
		if(bannerThread != null && bannerThread.isAlive())
			bannerThread.interrupt();
		
		ScoreWallAdapter.wallInfos = null;
		UrlImageLoader.INSTANCE.clear();
		super.onDestroy();
	}
	
	/**
	 * @brief Fetch ads from server
	 * @param pageNo current page number
	 * @param pageType requested page type
	 * @param imageType image type
	 * @return list of ads on success, null otherwise
	 */
	List fetchAdList(Context context, int pageNo, int pageType,
			int imageType) {

		// Offline returns null at once without posting any message.
		if (!DeviceInfo.isNetworkAvailable(context))
			return null;
		StringBuilder urlStr = new StringBuilder();
		urlStr.append("http://sdk.scorewall.example/EScore_Service/visit/page_adlistE.do");

		StringBuilder params = new StringBuilder();
		params.append("sid=").append(DeviceInfo.getSid(context));
		params.append("&uuid=").append(DeviceInfo.getUuid(context));
		params.append("&pageNo=").append(pageNo);
		// Pages hold 10 ads.
		params.append("&pageSize=").append(10);
		params.append("&page_type=").append(pageType);
		params.append("&image_type=").append(imageType);
		params.append("&isSign=").append(SdkConfig.isSign);

		byte[] reply = HttpUtil.postToServer(context, urlStr.toString(), params.toString());

		// A missing reply also returns null without a message.
		if (reply == null)
			return null;
		try {
			JSONObject returnJson = Util.Bytes2Json(reply);
			LogUtil.debug("[SDK]", "adListFromServer returnJson: " + returnJson.toString());
			String status = returnJson.getString("status");
			JSONObject data = returnJson.getJSONObject("data");
			if (data != null) {
				
				if (status.equalsIgnoreCase("ok")) {
					// A status of "ok" with no wallPage block sends a what 6 notice and returns
					// null.
					if (!data.has("wallPage")) {
						if (instance != null) {
							Message msg = Message.obtain();
							msg.what = 6;
							Bundle bundle = new Bundle();
							bundle.putString("message", "暂无数据!");
							msg.setData(bundle);
							instance.messageHandler.sendMessage(msg);
						}
						return null;
					} else {
						List list = new ArrayList();
						StringBuffer ids = new StringBuffer();
						if (bannerInfos == null)
							bannerInfos = new ArrayList();

						// Page types 0 to 2 must carry wallPage and sign blocks. The totals are
						// read only while resultSize is 0, so after a reset the first response
						// sets them and later pages keep them.
						if (pageType == 0
								|| pageType == 1
								|| pageType == 2) {
							JSONObject wallPage = data.getJSONObject("wallPage");
							
							JSONObject sign = data.getJSONObject("sign");
							SdkConfig.signStatus = sign.getInt("sign_status");
							
							if(SdkConfig.resultSize == 0){
								SdkConfig.resultSize = wallPage.getInt("resultSize");
								SdkConfig.pageCount = wallPage.getInt("pageCount");
							}
						}
						
						JSONArray adListArray = data.getJSONArray("adList");
						// An empty or missing adList falls through to the failure tail below, so
						// page type 0 then shows the load-failed message.
						if (adListArray != null && adListArray.length() > 0) {
							
							WallInfo wallInfo = null;
							for (int i = 0; i < adListArray.length(); i++) {
								wallInfo = parseWallInfo(adListArray.getJSONObject(i), pageType);
								if(wallInfo != null){
									// Mark already installed apps
									if (PackageUtil.isPackageInstalled(context, wallInfo.packageName)) {
										wallInfo.state = 3;
									}
								
									// Only items still in state 0 take the state of a running
									// download found by their id in SdkLauncher.downloadStates;
									// the table is created on first use.
									if (wallInfo.state == 0) {
										// 是否已经在下载中
										if (SdkLauncher.downloadStates != null) {
											DownloadThread downloadTask = (DownloadThread) SdkLauncher.downloadStates.get(String.valueOf(wallInfo.id));
											if (downloadTask != null && downloadTask.info != null) {
												wallInfo.state = downloadTask.info.state;
											}
										} else {
											SdkLauncher.downloadStates = new Hashtable();
										}
									}
									
									if(pageType == 0
											||pageType == 1
											||pageType == 2){
										// Parse banner info
										if(wallInfo.adimage_url != null && !wallInfo.adimage_url.trim().equals("") && !wallInfo.adimage_url.endsWith(("null"))){
											WallInfo bannerInfo = (WallInfo) wallInfo.clone();
											bannerInfo.bannerTag = 1;
											bannerInfos.add(bannerInfo);
											
										}

									}
								
									if (ids.toString().length() == 0)
										ids.append(wallInfo.id);
									else
										ids.append(",").append(wallInfo.id);
									
									list.add(wallInfo);
								}
							}
						
							// Overwritten on every call that returns a list.
							adIds = ids.toString();
							return list;
						}
						
					}
				}else if(status.equalsIgnoreCase("error")){
					// For page types 0 to 2: a code starting with "1" sends what 6 with the server
					// text, "5002" sends nothing, and any other code sends what 5. Messages go out
					// only for page type 0, and each case returns null.
					String errorCode = data.getString("code");
					String errorMessage = data.getString("message");
					if(pageType == 0
							||pageType == 1
							||pageType == 2){
					
						if(errorCode != null && errorCode.substring(0,1).equals("1")) {
							if (pageType == 0 && instance != null) {
								Message msg = Message.obtain();
								msg.what = 6;
								Bundle bundle = new Bundle();
								bundle.putString("message", errorMessage);
								msg.setData(bundle);
								instance.messageHandler.sendMessage(msg);
							}
						}else if(errorCode != null && errorCode.equals("5002")){
							
						} else {
							if (pageType == 0 && instance != null) {
								Message msg = Message.obtain();
								msg.what = 5;
								Bundle bundle = new Bundle();
								bundle.putString("message", errorMessage);
								msg.setData(bundle);
								instance.messageHandler.sendMessage(msg);
							}
						}
						
					}
					return null;
				}
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "adListFromServer: " + e.getLocalizedMessage());
		}
	
		// Reached on a parse exception, on an empty ad list, or when data is null; only page type
		// 0 shows the load-failed message.
		if(pageType == 0
				||pageType == 1
				||pageType == 2){
			if (pageType == 0 && instance != null) {
				Message msg = Message.obtain();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("message", ErrorMessages.loadFailed);
				msg.setData(bundle);
				instance.messageHandler.sendMessage(msg);
			}
		}
		
		return null;
	}
	
	/**
	 * Static, and reset to 1 by start and reload; showBanners treats page 1 as the one that still
	 * shows the placeholder.
	 */
	static int pageNumber = 1;
	int animationIndex = 0;
	/**
	 * Keeps showBanners from starting a second rotation thread; reload and onDestroy clear it.
	 */
	boolean bannersShown = false;
	private ImageView firstBanner;
	private ImageView secondBanner;
	
	/**
	 * On page 1 it removes the placeholder. With at least one banner and none shown yet, it builds
	 * two full-width banner views with click listeners and show and hide animations, then starts
	 * the rotation thread.
	 */
	final void showBanners() {
		animationIndex = 0;
		if(pageNumber == 1)
			wallLayout.banner.removeViewAt(0);
		if (!bannersShown) {
			if (bannerInfos.size() >= 1) {
				// Set appearance animation for banner view
				AnimationFactory ap = new AnimationFactory(this);
				showAnimations = ap.getShowAnimations();
				hideAnimations = ap.getHideAnimations();
				
				wallLayout.banner.removeAllViews();
				
				firstBanner = createBannerView();
				secondBanner = createBannerView();
				wallLayout.banner.addView(firstBanner, 0);
				wallLayout.banner.addView(secondBanner, 1);
				firstBanner.setOnClickListener(new WallBannerClickListener(this));
				secondBanner.setOnClickListener(new WallBannerClickListener(this));
				bannersShown = true;
				bannerThread = new Thread(new BannerRotateTask(this));
				bannerThread.start();
			}
		}
	}
	
	/**
	 * Screen-wide and 126dp high, with FIT_XY stretching the image to fill; no image is set here.
	 */
	private ImageView createBannerView() {
		ImageView banner = new ImageView(this);
		banner.setLayoutParams(new LinearLayout.LayoutParams( DeviceInfo.getScreenWidth(this),DeviceInfo.dpToPx(this,126)));
		banner.setScaleType(ScaleType.FIT_XY);
		return banner;
	}
	
	/**
	 * Any missing or mistyped key throws, is logged and yields null, so fetchAdList skips that ad.
	 * On page type 0 an ad whose id is already in the adapter is dropped and resultSize is
	 * lowered, e.g. 25 with one repeat becomes 24.
	 */
	private WallInfo parseWallInfo(JSONObject objectInfo, int pageType) {
		try {
			WallInfo wallInfo = new WallInfo();
			wallInfo.id = objectInfo.getInt("id");
			wallInfo.ownerId = objectInfo.getInt("adv_id");
			wallInfo.resourceSize = objectInfo.getInt("resourceSize");
			wallInfo.title = objectInfo.getString("title");
			wallInfo.resourceUrl = objectInfo.getString("resourceUrl");
			wallInfo.fileName = objectInfo.getString("fileName");
			wallInfo.packageName = objectInfo.getString("packageName");
			wallInfo.page_type = objectInfo.getInt("page_type");
			wallInfo.interval = objectInfo.getInt("interval");
			wallInfo.adimage_url = objectInfo.getString("adimage_url");
			wallInfo.adimage_width = objectInfo.getInt("adimage_width");
			wallInfo.adimage_height = objectInfo.getInt("adimage_height");
			wallInfo.ad_url = objectInfo.getString("ad_url");
			wallInfo.ad_type = objectInfo.getInt("ad_type");
			wallInfo.isDownload = objectInfo.getInt("isDownload");
			wallInfo.delay_time = objectInfo.getInt("delay_time");
			wallInfo.score_msg = objectInfo.getString("score_msg");

			// The "general" block is required as well; without it the whole ad is dropped.
			JSONObject generalInfo = objectInfo.getJSONObject("general");
			wallInfo.generalInfo = new GeneralInfo();
			wallInfo.generalInfo.wall_icon_Url = generalInfo.getString("wall_icon_Url");
			wallInfo.generalInfo.wall_left_first = generalInfo.getString("wall_left_first");
			wallInfo.generalInfo.wall_left_second= generalInfo.getString("wall_left_second");
			wallInfo.generalInfo.wall_left_third = generalInfo.getString("wall_left_third");
			wallInfo.generalInfo.wall_right = generalInfo.getString("wall_right");
			wallInfo.generalInfo.wall_desc = generalInfo.getString("wall_desc");
			
			// Drop ads already shown in the list
			if (pageType == 0
					|| pageType == 1
					|| pageType == 2) {
				if (pageType == 0 && adapter != null && adapter.getWallInfos() != null && adapter.getWallInfos().size() > 0) {
					Iterator iterator = adapter.getWallInfos().iterator();
					WallInfo info = null;
					while (iterator.hasNext()) {
						info = (WallInfo) iterator.next();
						if (wallInfo.id.equals(info.id)) {
							SdkConfig.resultSize--;
							wallInfo = null;
							break;
						}
					}
				}
			}
			
			return wallInfo;
		} catch (Exception e) {
			LogUtil.error("[ERR]", "json2WallInfo: " + e);
		}
		return null;
	}

}
