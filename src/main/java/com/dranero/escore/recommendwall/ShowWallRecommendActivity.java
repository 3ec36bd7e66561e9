/*
 * Shows a portrait, full-screen list of recommended apps, filled page by page from a server, with
 * a rotating banner on top. Loader threads call requestAdList, store the result in recommendList
 * and post numbered messages to handler, which updates the adapter on the UI thread. The static
 * pageNo and loading fields, together with SdkConfig.resultSize and pageCount, are shared across
 * the package and reset only by launch, so launch should be the way in. The static instance points
 * at the most recently created activity, and background code reaches the handler through it.
 */
package com.dranero.escore.recommendwall;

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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadThread;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.util.AnimationFactory;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.view.LoadingView;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.GeneralInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowWallRecommendActivity extends Activity {

	WallAdapter adapter = null;
	WallLayout wallLayout;// 根view
	List recommendList = null;// 安装列表
	LoadingView footerView;// 动画加载更多
	public static ShowWallRecommendActivity instance = null;
	private Thread initThread, loadThread;
	/**
	 * Page number of the latest request, counting from 1; the scroll listener advances it and
	 * launch sets it back to 1.
	 */
	static int pageNo = 1;
	/**
	 * Keeps two loads from running at once; it is set before loadWallData and cleared by handler
	 * messages 4, 5 and 6.
	 */
	public static boolean loading = false;// 正在加载应用列表
	int animationIndex = 0;
	List inAnimations, outAnimations;
	private Thread bannerThread;
	List bannerList;// banner集合
	boolean bannerStarted;
	int itemCount = 0;
	int bannerPosition = 1;// 播放的位置
	private ImageView bannerImage1, bannerImage2;
	int lastVisibleItem = 0;// 控件最后项
	int visibleItemCount;// 可见项
	Boolean canLoadMore = true;// 能否加载更多
	int loadState = 0;// 当前加载状态
	/**
	 * Comma-separated ids from the latest ok reply, for example "12,7,30"; each reply replaces it.
	 */
	String adIdList = "";// 拉取到的全部广告id
	/**
	 * Built while the activity is constructed, so it is tied to the UI thread's looper and its
	 * messages are handled there.
	 */
	public Handler handler = new WallMessageHandler(this);

	/**
	 * Resets the shared paging state before starting, so a new wall begins at page 1 and takes
	 * resultSize and pageCount from its first reply. NEW_TASK is needed because context may not be
	 * an Activity.
	 */
	public static void launch(Context context, int flag) {
		loading = false;
		pageNo = 1;
		SdkConfig.resultSize = 0;
		SdkConfig.pageCount = 0;
		Intent intent = new Intent(context, ShowWallRecommendActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Any failure while building views or the adapter ends the activity instead of showing a
		// half-built screen.
		try {
			wallLayout = new WallLayout(this, 1);
			wallLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// initView runs before setAdapter because it sets instance and adds the footer, and
			// older Android versions accept footers only before an adapter is set.
			initView();
			if (null == adapter) {
				adapter = new WallAdapter(this, 1);
				wallLayout.listView.setAdapter(adapter);
			}
			wallLayout.listView.setOnScrollListener(new WallScrollListener(this));
			setContentView(wallLayout);
			checkNetworkAndLoad();
		} catch (Exception e) {
			finish();
			LogUtil.error("[ERR]", "onCreate: " + e);
		}
	}

	private void initView() {
		instance = this;
		footerView = new LoadingView(this);
		recommendList = new LinkedList();
		wallLayout.listView.addFooterView(footerView, null, false);
	}

	/**
	 * With no network the screen closes at once; otherwise the first load starts unless one is
	 * already marked as running.
	 */
	private void checkNetworkAndLoad() {
		if (!DeviceInfo.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用, 请检查网络!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		footerView.bringToFront();
		if (!loading) {
			loading = true;
			loadWallData();
		}
	}

	/**
	 * The thread is kept in loadThread so onDestroy can interrupt it.
	 */
	protected void loadNextPage() {
		loadThread = new Thread(new NextPageLoader(this));
		loadThread.start();
	}

	/**
	 * Appends the latest recommendList to the adapter and redraws; notifyDataSetChanged must run
	 * on the UI thread.
	 */
	final void refreshAdapter() {
		adapter.addItems(recommendList);
		adapter.notifyDataSetChanged();
	}

	final void loadWallData() {
		initThread = new Thread(new WallDataLoader(this));
		initThread.start();
	}

	/**
	 * Posts a form-encoded request for one page of ten ads and returns the parsed list. It returns
	 * null when there is no network, no reply, an error status, an empty ad list or a parse
	 * failure. For page type 1, failures reach instance.handler: message 6 shows text and keeps
	 * the screen open, and message 5 closes it.
	 */
	final List requestAdList(Context context, int pageNo, int page_type,
			int image_type) {
		if (!DeviceInfo.isNetworkAvailable(context)) {
			return null;
		}
		StringBuilder params = new StringBuilder();
		params.append("sid=")
				.append(DeviceInfo.getSid(context)).append("")
				.append("&uuid=").append(DeviceInfo.getUuid(context)).append("")
				.append("&pageNo=").append(pageNo).append("")
				.append("&pageSize=").append(10).append("")
				.append("&page_type=").append(page_type).append("")
				.append("&image_type=").append(image_type);
		String data = params.toString();// 数据内容

		byte[] receivedData = HttpUtil.postToServer(context,
				"http://sdk.adwall.example/EScore_Service/visit/page_adlistE.do", data);
		if (receivedData == null) {
			return null;
		}
		try {
			JSONObject returnJson = Util.Bytes2Json(receivedData);
			LogUtil.debug("[SDK]", "adListFromServer returnJson: "
					+ returnJson.toString());
			String status = returnJson.getString("status");
			JSONObject replyData = returnJson.getJSONObject("data");
			if (replyData != null) {
				if (status.equalsIgnoreCase("ok")) {
					List wallInfos = new ArrayList();
					StringBuffer idSb = new StringBuffer();
					if (bannerList == null) {
						bannerList = new ArrayList();
					}
					if (page_type == 0 || page_type == 1 || page_type == 2) {
						JSONObject wallPage = replyData
								.getJSONObject("wallPage");
						// Only the first reply after launch sets the totals. Later pages keep
						// them, and parseWallInfo may lower resultSize.
						if (SdkConfig.resultSize == 0) {
							SdkConfig.resultSize = wallPage.getInt("resultSize");
							SdkConfig.pageCount = wallPage.getInt("pageCount");
						}
					}
					JSONArray adList = replyData.getJSONArray("adList");
					// An ok reply with no ads falls through to the generic failure below, so for
					// page type 1 the screen closes with the request-failed text.
					if (adList != null && adList.length() > 0) {
						for (int index = 0; index < adList.length(); index++) {
							WallInfo wallInfo = parseWallInfo(
									adList.getJSONObject(index), page_type);
							if (wallInfo != null) {
								// Installed packages become state 3. Ads still in state 0 take the
								// state of a running download for the same id.
								if (PackageUtil.isPackageInstalled(context,
										wallInfo.packageName)) {
									wallInfo.state = 3;
								}
								if (wallInfo.state == 0) {
									DownloadThread downloadThread = (DownloadThread) SdkLauncher.downloadStates
											.get(String
													.valueOf(wallInfo.id));// 过滤下载中的应用
									if (downloadThread != null) {
										wallInfo.state = downloadThread.info.state;
									}
								}
								if (page_type == 0 || page_type == 1
										|| page_type == 2) {
									if (wallInfo.adimage_url != null
											&& !wallInfo.adimage_url.trim()
													.equals("")// 顶部滚动背景图片
											&& !wallInfo.adimage_url
													.endsWith("null")) {
										// The banner entry is a clone, so bannerTag 1 is set on
										// the copy and not on the list item.
										WallInfo bannerInfo = (WallInfo) wallInfo
												.clone();
										bannerInfo.bannerTag = 1;
										bannerList.add(bannerInfo);
									}
								}
								if (idSb.toString().length() == 0) {
									idSb.append(wallInfo.id);
								} else {
									idSb.append("," + wallInfo.id);
								}
								wallInfos.add(wallInfo);
							}
						}
						adIdList = idSb.toString();

						return wallInfos;
					}

				} else if (status.equalsIgnoreCase("error")) {
					String code = replyData.getString("code");
					String message = replyData.getString("message");
					if (page_type == 0 || page_type == 1 || page_type == 2) {
						// Codes starting with 1 send message 6. Code 5002 sends nothing. Any other
						// code sends message 5.
						if (code != null && code.substring(0, 1).equals("1")) {
							if (page_type == 1) {
								if (instance != null) {
									Message msg = Message.obtain();
									msg.what = 6;
									Bundle bundle = new Bundle();
									bundle.putString("message", message);
									msg.setData(bundle);
									instance.handler.sendMessage(msg);
								}
							}
						} else if (code == null || !code.equals("5002")) {
							if (page_type == 1) {
								if (instance != null) {
									Message msg = Message.obtain();
									msg.what = 5;
									Bundle bundle = new Bundle();
									bundle.putString("message", message);
									msg.setData(bundle);
									instance.handler.sendMessage(msg);
								}
							}

						}
					}
					return null;
				}
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "adListFromServer: " + e);

		}
		// Reached after an exception, an unknown status, or an ok reply with an empty ad list.
		if (page_type == 0 || page_type == 1 || page_type == 2) {
			if (page_type == 1) {
				if (instance != null) {
					Message msg = Message.obtain();
					msg.what = 5;
					Bundle bundle = new Bundle();
					bundle.putString("message", ErrorMessages.requestFailed);
					msg.setData(bundle);
					instance.handler.sendMessage(msg);
				}
			}

		}
		return null;

	}

	/**
	 * Every key read here is required: a missing key or a wrong type throws, is logged, and the ad
	 * is dropped by returning null. For page type 1, an ad whose id is already in the adapter is
	 * also dropped, and resultSize drops by one for each such repeat.
	 */
	private WallInfo parseWallInfo(JSONObject jsonInfo, int page_type) {
		try {
			WallInfo info = new WallInfo();
			info.id = jsonInfo.getInt("id");
			info.ownerId = jsonInfo.getInt("adv_id");// 广告主id
			info.resourceSize = jsonInfo.getInt("resourceSize");
			info.title = jsonInfo.getString("title");
			info.resourceUrl = jsonInfo.getString("resourceUrl");
			info.fileName = jsonInfo.getString("fileName");
			info.packageName = jsonInfo.getString("packageName");
			info.page_type = jsonInfo.getInt("page_type");
			info.interval = jsonInfo.getInt("interval");
			info.adimage_url = jsonInfo.getString("adimage_url");// banner图片地址
			info.adimage_width = jsonInfo.getInt("adimage_width");
			info.adimage_height = jsonInfo.getInt("adimage_height");
			info.ad_url = jsonInfo.getString("ad_url");
			info.ad_type = jsonInfo.getInt("ad_type");
			JSONObject general = jsonInfo.getJSONObject("general");
			info.generalInfo = new GeneralInfo();
			info.generalInfo.wall_icon_Url = general
					.getString("wall_icon_Url");
			info.generalInfo.wall_left_first = general
					.getString("wall_left_first");
			info.generalInfo.wall_left_second = general
					.getString("wall_left_second");
			info.generalInfo.wall_left_third = general
					.getString("wall_left_third");
			info.generalInfo.wall_right = general
					.getString("wall_right");
			info.generalInfo.wall_desc = general
					.getString("wall_desc");
			if (page_type == 0 || page_type == 1 || page_type == 2) {
				if (page_type == 1) {
					// 过滤已在列表中的广告
					if (adapter != null && adapter.getItems() != null
							&& adapter.getItems().size() > 0) {
						for (Object item : adapter.getItems()) {
							WallInfo wallInfo = (WallInfo) item;
							if (info.id.equals(wallInfo.id)) {
								--SdkConfig.resultSize;
								return null;
							}
						}

					}

				}
			}
			return info;

		} catch (Exception e) {
			LogUtil.error("[ERR]", "json2WallInfo: " + e);
			return null;
		}

	}

	@Override
	protected void onDestroy() {
		loadState = 2;
		bannerStarted = false;
		if (loadThread != null && loadThread.isAlive()) {
			loadThread.interrupt();
		}
		if (initThread != null && initThread.isAlive()) {
			initThread.interrupt();
		}
		if (bannerThread != null && bannerThread.isAlive()) {
			bannerThread.interrupt();
		}
		UrlImageLoader.INSTANCE.clear();
		super.onDestroy();
	}

	/**
	 * The two-image banner is built once per activity, and only when bannerList is non-empty.
	 * Later calls just reset animationIndex and, on page 1, remove the banner's first child.
	 * Message 8 alternates between exactly these two images.
	 */
	final void showBanner() {
		animationIndex = 0;
		if (pageNo == 1) {
			wallLayout.banner.removeViewAt(0);
		}
		if (!bannerStarted) {
			if (bannerList.size() >= 1) {
				AnimationFactory factory = new AnimationFactory(this);
				inAnimations = factory.getShowAnimations();
				outAnimations = factory.getHideAnimations();
				wallLayout.banner.removeAllViews();
				bannerImage1 = createBannerImage();
				bannerImage2 = createBannerImage();
				wallLayout.banner.addView(bannerImage1, 0);
				wallLayout.banner.addView(bannerImage2, 1);
				bannerImage1.setOnClickListener(new WallBannerClickListener(this));
				bannerImage2.setOnClickListener(new WallBannerClickListener(
						this));
				bannerStarted = true;
				bannerThread = new Thread(new BannerSwitcher(this));
				bannerThread.start();
			}
		}
	}

	/**
	 * Full screen width by 126dp; FIT_XY stretches each picture to that box whatever its aspect
	 * ratio.
	 */
	private ImageView createBannerImage() {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DeviceInfo.getScreenWidth(this),
				DeviceInfo.dpToPx(this, 126.0f));
		imageView.setLayoutParams(lp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}
}
