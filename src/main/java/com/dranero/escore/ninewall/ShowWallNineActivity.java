/*
 * Shows the grid wall. start resets the static paging state and launches the activity. onCreate
 * builds NineWallLayout, adds the loading view and, when the network is up, starts
 * NineWallLoadTask, which calls fetchAdList off the main thread. fetchAdList turns the JSON reply
 * into WallInfo items, collects those with banner images into bannerAds, and posts errors as
 * handler messages 5 and 6. NineWallHandler then merges the page and calls setupAdFlipper, with
 * instance, walls, pageIndex and loading shared as static fields.
 */
package com.dranero.escore.ninewall;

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
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.http.HttpUtil;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.download.DownloadThread;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.util.AnimationFactory;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.Util;
import com.dranero.escore.sdk.view.LoadingView;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.GeneralInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowWallNineActivity extends Activity
{
	WallListAdapter adapter = null;
	/**
	 * Holds every merged item; it is replaced in initViews, read by parseWallInfo for duplicates
	 * and grown by handler code 4.
	 */
	public static List walls = null;
	/**
	 * Written by the load thread and consumed and cleared by handler code 4.
	 */
	List pendingWalls = null;

	NineWallLayout rootLayout;

	/**
	 * 等待界面
	 */
	LoadingView loadingView;
	/**
	 * Set in initViews; fetchAdList and the load task post their messages through this instance's
	 * handler.
	 */
	public static ShowWallNineActivity instance = null;
	/**
	 * 开启线程
	 */
	private Thread loadThread;
	/**
	 * 加载新页码
	 */
	static int pageIndex = 1;
	/**
	 * 是否正在加载
	 */
	static boolean loading = false;

	/**
	 * Flipper 动画序号
	 */
	int animationIndex = 0;
	/**
	 * Flipper 动画
	 */
	List inAnimations;
	/**
	 * Holds the matching hide animations, read at the same index as inAnimations.
	 */
	List outAnimations;
	/**
	 * Flipper 动画线程
	 */
	private Thread animThread;
	/**
	 * 是否运行动画
	 */
	boolean animRunning;
	/**
	 * 广告集合
	 */
	List bannerAds;
	/**
	 * 当前项
	 */
	int currentIndex = 0;
	/**
	 * 下一项
	 */
	int nextIndex = 1;
	/**
	 * 广告图片
	 */
	ImageView adImageLeft, 
			adImageRight;
	/**
	 * 本次请求返回的广告id串
	 */
	String adIds = "";

	/**
	 * 消息处理器
	 */
	public Handler handler = new NineWallHandler(this);
	
	/**
	 * 启动九宫格广告墙.
	 * @param context 上下文
	 * @param pageType 页类型
	 */
	public static void start(Context context,int pageType)
	{
		// Paging is reset before launch, and a zero wallResultSize makes fetchAdList read the
		// totals again from the first page.
		loading = false;
		pageIndex = 1;
		SdkConfig.wallResultSize = 0;
		SdkConfig.wallPageCount = 0;
		
		Intent intent = new Intent(context,ShowWallNineActivity.class);
		intent.putExtra("page_type", pageType);
		// NEW_TASK allows start to be called with a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The platform requires requestWindowFeature to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		try
		{
			rootLayout = new NineWallLayout(this, 2);
			rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			this.setContentView(rootLayout);
			
			// initViews must run before checkNetworkAndLoad, which uses loadingView, and before
			// the load thread, which uses instance and walls.
			initViews();

			checkNetworkAndLoad();
		}
		catch (Exception e)
		{
			// Any failure while building the screen closes the activity.
			this.finish();
			LogUtil.error("[ERR]", "onCreate: " + e);
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews()
	{
		instance = this;
		loadingView = new LoadingView(this);
		// Replacing walls drops items left by an earlier instance.
		walls = new LinkedList();
		pendingWalls = new LinkedList();

		rootLayout.gridContainer.addView(this.loadingView);
	}

	/**
	 * 检查网络状态并加载对应页
	 * 
	 */
	private void checkNetworkAndLoad()
	{
		if (!DeviceInfo.isNetworkAvailable(this))
		{
			// Without a network the activity shows a toast and closes without loading.
			Toast.makeText(this, "当前网络不可用, 请检查网络!", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		// Bringing the loading view to the front keeps it above the grid inside the FrameLayout.
		loadingView.bringToFront();

		if (!loading)
		{
			loading = true;
			startLoadThread();
		}
	}

	final void startLoadThread()
	{
		loadThread = new Thread(new NineWallLoadTask(this));
		loadThread.start();
	}

	/**
	 * 从服务器获取广告列表
	 */
	public List fetchAdList(Context context, int pageIndex, int page_type, int image_type)
	{
		List wallInfos = null;
		if (!DeviceInfo.isNetworkAvailable(context))
		{
			return null;
		}

		// The page size is fixed at 10, and the page number comes from the argument.
		String params = "sid=" + DeviceInfo.getSid(context) + "&uuid=" + 
				DeviceInfo.getUuid(context) + "&pageNo=" + pageIndex + 
				"&pageSize=" + 10 + "&page_type=" + page_type + "&image_type=" + image_type;
		String url = "http://sdk.example/EScore_Service/visit/page_adlistE.do";
		byte[] rawJson = HttpUtil.postToServer(context, url, params);
		// A null response returns null without posting any error message.
		if (rawJson == null)
		{
			return null;
		}

		JSONObject returnJson = null;
		try
		{
			returnJson = Util.Bytes2Json(rawJson);
			LogUtil.debug("[SDK]", "adListFromServer returnJson: " + returnJson.toString());

			String status = returnJson.getString("status");
			JSONObject data = returnJson.getJSONObject("data");
			// org.json throws when status, data or adList is missing; the catch then falls to the
			// generic message 5.
			if (data != null)
			{
				if (status.equalsIgnoreCase("ok"))
				{
					wallInfos = new ArrayList();
					StringBuffer buffer = new StringBuffer();

					// bannerAds is created once and only appended to, so banner ads accumulate
					// across pages.
					if (this.bannerAds == null)
					{
						this.bannerAds = new ArrayList();
					}

					if (page_type == 0 || page_type == 1 || page_type == 2)
					{
						JSONObject wallPage = data.getJSONObject("wallPage");
						// The totals are read only while wallResultSize is 0, so only the first
						// successful page after start sets them.
						if (SdkConfig.wallResultSize == 0)
						{
							SdkConfig.wallResultSize = wallPage.getInt("resultSize");
							SdkConfig.wallPageCount = wallPage.getInt("pageCount");
						}
					}

					JSONArray adList = data.getJSONArray("adList");
					// An empty adList skips this block and reaches the generic failure path, which
					// posts message 5.
					if (adList != null && adList.length() > 0)
					{
						for (int i = 0; i < adList.length(); i++)
						{
							WallInfo wallInfo = parseWallInfo(adList.getJSONObject(i), page_type);
							if (wallInfo != null)
							{
								// Installed packages get state 3; otherwise a running
								// DownloadThread in SdkLauncher.downloadStates supplies the
								// current state.
								if (PackageUtil.isPackageInstalled(context, wallInfo.packageName))
								{
									wallInfo.state = 3;
								}
								if (wallInfo.state == 0)
								{
									DownloadThread downloadThread = (DownloadThread) SdkLauncher.downloadStates.get(String.valueOf(wallInfo.id));
									if (downloadThread != null)
									{
										wallInfo.state = downloadThread.info.state;
									}
								}

								// Items with a non-blank image URL that does not end in "null" are
								// cloned into bannerAds with bannerTag 1, while the grid item
								// keeps its own tag.
								if ((page_type == 0 || page_type == 1 || page_type == 2) && wallInfo.adimage_url != null && 
										!wallInfo.adimage_url.trim().equals("") && 
										!wallInfo.adimage_url.endsWith("null"))
								{
									WallInfo bannerInfo = (WallInfo) wallInfo.clone();
									bannerInfo.bannerTag = 1;
									this.bannerAds.add(bannerInfo);
								}
								// This builds a comma-separated id list such as "12,15,20",
								// skipping items that parseWallInfo dropped.
								if (buffer.toString().length() == 0)
								{
									buffer.append(wallInfo.id);
								}
								else
								{
									buffer.append("," + wallInfo.id);
								}
								wallInfos.add(wallInfo);
							}
						}
						this.adIds = buffer.toString();

						// The returned list can be empty when every item was a duplicate or failed
						// to parse; the load task then posts nothing.
						return wallInfos;
					}
				}
				else if (status.equalsIgnoreCase("error"))
				{
					String code = data.getString("code");
					String errorMessage = data.getString("message");

					if (page_type == 0 || page_type == 1 || page_type == 2)
					{
						// An error code starting with "1" posts message 6 and keeps the activity
						// open. An empty code throws in substring and ends in the generic message
						// 5.
						if (code != null && code.substring(0, 1).equals("1"))
						{
							if (ShowWallNineActivity.instance != null)
							{
								Message msg = Message.obtain();
								msg.what = 6;
								Bundle bundle = new Bundle();
								bundle.putString("message", errorMessage);
								msg.setData(bundle);
								ShowWallNineActivity.instance.handler.sendMessage(msg);
							}
						}
						else
						{
							// Code "5002" posts nothing; any other code posts message 5, which
							// closes the activity.
							if (code == null || !code.equals("5002"))
							{
								if (ShowWallNineActivity.instance != null)
								{
									Message msg = Message.obtain();
									msg.what = 5;
									Bundle bundle = new Bundle();
									bundle.putString("message", errorMessage);
									msg.setData(bundle);
									ShowWallNineActivity.instance.handler.sendMessage(msg);
								}
							}
						}
					}
					// An error status returns here, so the generic failure message below is not
					// sent as well.
					return null;
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.error("[ERR]", "adListFromServer: " + e);
		}

		// This path is reached on an exception, an empty adList or an unknown status.
		if (page_type == 0 || page_type == 1 || page_type == 2)
		{
			if (ShowWallNineActivity.instance != null)
			{
				Message msg = Message.obtain();
				msg.what = 5;
				Bundle bundle = new Bundle();
				bundle.putString("message", ErrorMessages.loadFailedMessage);
				msg.setData(bundle);
				ShowWallNineActivity.instance.handler.sendMessage(msg);
			}
		}
		return null;
	}

	/**
	 * 解析json对象为WallInfo实例, 已在列表中的广告返回null
	 */
	private static WallInfo parseWallInfo(JSONObject json, int pageType)
	{
		WallInfo info = null;
		try
		{
			info = new WallInfo();
			// Every key read here is required; a missing one throws, the item is logged and
			// dropped, and null is returned.
			info.id = json.getInt("id");
			info.ownerId = json.getInt("adv_id");
			info.resourceSize = json.getInt("resourceSize");
			info.title = json.getString("title");
			info.resourceUrl = json.getString("resourceUrl");
			info.fileName = json.getString("fileName");
			info.packageName = json.getString("packageName");
			info.page_type = json.getInt("page_type");
			info.interval = json.getInt("interval");
			info.adimage_url = json.getString("adimage_url");
			info.adimage_width = json.getInt("adimage_width");
			info.adimage_height = json.getInt("adimage_height");
			info.ad_url = json.getString("ad_url");
			info.ad_type = json.getInt("ad_type");

			JSONObject general = json.getJSONObject("general");
			info.generalInfo = new GeneralInfo();
			info.generalInfo.wall_icon_Url = general.getString("wall_icon_Url");
			info.generalInfo.wall_left_first = general.getString("wall_left_first");
			info.generalInfo.wall_left_second = general.getString("wall_left_second");
			info.generalInfo.wall_left_third = general.getString("wall_left_third");
			info.generalInfo.wall_right = general.getString("wall_right");
			info.generalInfo.wall_desc = general.getString("wall_desc");
			
			// A duplicate of an item already in walls is dropped and lowers wallResultSize; a
			// resultSize of 30 with 2 repeats ends at 28.
			if ((pageType == 0) || (pageType == 1) || (pageType == 2))
			{
				for (Iterator iterator = walls.iterator(); iterator.hasNext();)
				{
					WallInfo item = (WallInfo) iterator.next();
					if (info.id.equals(item.id))
					{
						SdkConfig.wallResultSize -= 1;
						return null;
					}
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.error("[ERR]", "json2WallInfo: " + e);
			return null;
		}

		return info;
	}

	/**
	 * 清理
	 */
	@Override
	protected void onDestroy()
	{
		if (loadThread != null && loadThread.isAlive())
		{
			// The interrupt ends the load task's one-second wait for initialization.
			loadThread.interrupt();
		}
		
		animRunning = false;
		if (animThread != null && animThread.isAlive())
		{
			animThread.interrupt();
		}
		// rootLayout becomes null here; handler codes 5 and 6 check for that before touching
		// views.
		rootLayout.listView = null;
		rootLayout.gridView = null;
		rootLayout = null;

		UrlImageLoader.INSTANCE.clear();
		super.onDestroy();
	}

	/**
	 * 设置广告 View
	 */
	final void setupAdFlipper()
	{
		animationIndex = 0;
		// On the first page, the first child that BannerFactory put into bannerView is removed.
		if (pageIndex == 1)
		{
			rootLayout.bannerView.removeViewAt(0);
		}
		// animRunning stays true after the first setup, so later pages only add ads to bannerAds,
		// which handler code 8 reads by index.
		if (!animRunning && bannerAds.size() >= 1) 
		{
			// create animations
			AnimationFactory factory = new AnimationFactory(this);
			inAnimations = factory.getShowAnimations();
			outAnimations = factory.getHideAnimations();

			// remove current components
			rootLayout.bannerView.removeAllViews();

			adImageLeft = createAdImageView();
			adImageRight = createAdImageView();
			
			rootLayout.bannerView.addView(adImageLeft, 0);
			rootLayout.bannerView.addView(adImageRight, 1);

			adImageLeft.setOnClickListener(new NineWallLeftBannerClickListener(this));
			adImageRight.setOnClickListener(new NineWallRightBannerClickListener(this));
			
			animRunning = true;
			animThread = new Thread(new NineWallRefresher(this));
			animThread.start();
		}
	}

	/**
	 * 创建广告View
	 */
	private ImageView createAdImageView()
	{
		ImageView adImage = new ImageView(this);
		// Each image spans the full screen width and is 126 dp tall, and FIT_XY stretches the
		// picture to fill that box.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceInfo.getScreenWidth(this), DeviceInfo.dpToPx(this, 126.0F));
		adImage.setLayoutParams(params);
		adImage.setScaleType(ImageView.ScaleType.FIT_XY);

		return adImage;
	}

}
