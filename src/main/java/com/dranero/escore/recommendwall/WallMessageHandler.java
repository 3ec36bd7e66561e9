/*
 * Applies background results to the wall on the UI thread, chosen by msg.what. Codes 0 to 3 set
 * the download state of the ad whose id arrives as the long "mId". Code 4 shows a loaded page, 5
 * reports an error and closes the screen, 6 reports an error but stays, 7 reloads and 8 advances
 * the banner. Any exception is logged and swallowed, so a bad message cannot crash the app.
 */
package com.dranero.escore.recommendwall;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

class WallMessageHandler extends Handler {
	final ShowWallRecommendActivity activity;

	WallMessageHandler(ShowWallRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case 0:
				// The id arrives as a long and is narrowed to int for the lookup; an unknown id
				// only triggers a redraw.
				WallInfo wallInfo0 = DownloadManager.findWallInfoById((int) msg
						.getData().getLong("mId", 0),
						activity.adapter.getItems());
				if (wallInfo0 != null) {
					wallInfo0.state = 0;
				}
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case 1:
				WallInfo wallInfo1 = DownloadManager.findWallInfoById((int) msg
						.getData().getLong("mId", 0),
						activity.adapter.getItems());
				if (wallInfo1 != null) {
					wallInfo1.state = 1;
				}
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				WallInfo wallInfo2 = DownloadManager.findWallInfoById((int) msg
						.getData().getLong("mId", 0),
						activity.adapter.getItems());
				if (wallInfo2 != null) {
					wallInfo2.state = 2;
					
					// Only the finished state shows a toast, built from the app title and a fixed
					// suffix.
					Toast.makeText(ShowWallRecommendActivity.instance,
							new StringBuilder(String.valueOf(wallInfo2.title))
							.append(ErrorMessages.downloadFinishedSuffix).toString(),
							Toast.LENGTH_LONG)
					.show();
					
				}
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case 3:
				WallInfo wallInfo3 = DownloadManager.findWallInfoById((int) msg
						.getData().getLong("mId", 0),
						activity.adapter.getItems());
				if (wallInfo3 != null) {
					wallInfo3.state = 3;
				}
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
				break;
			case 4:
				if (activity.bannerList != null && activity.bannerList.size() > 0) {
					activity.showBanner();
				}
				activity.wallLayout.titleBar
						.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
				activity.adapter.addItems(activity.recommendList);
				// On the last page the loading footer is removed, since no more pages follow.
				if (ShowWallRecommendActivity.pageNo == SdkConfig.pageCount) { // 刷新加载完后，更新footerView
					activity.wallLayout.listView
							.removeFooterView(activity.footerView);
				}
				activity.adapter.notifyDataSetChanged();
				// Clearing loading lets message 7 start another load.
				ShowWallRecommendActivity.loading = false;
				new Thread(new WallLoadedTask(this)).start();
				break;
			case 5:
				if (activity.wallLayout != null) {
					activity.wallLayout.listView
							.removeFooterView(activity.footerView);
					// A blank or missing message is not shown, but the screen still closes.
					String message = msg.getData().getString("message");
					if (message != null && !message.trim().equals("")) {
						Toast.makeText(ShowWallRecommendActivity.instance,
								message, Toast.LENGTH_LONG).show();
					}
				}
				ShowWallRecommendActivity.loading = false;
				ShowWallRecommendActivity.instance.finish();
				break;
			case 6:
				if (activity.wallLayout != null) {
					activity.wallLayout.listView
							.removeFooterView(activity.footerView);
					String message = msg.getData().getString("message");
					if (message != null && !message.trim().equals("")) {
						Toast.makeText(ShowWallRecommendActivity.instance,
								message, Toast.LENGTH_LONG).show();
					}

				}
				ShowWallRecommendActivity.loading = false;
				break;
			case 7:
				if (!ShowWallRecommendActivity.loading) {
					ShowWallRecommendActivity.loading = true;
					activity.loadWallData();
				}
				break;
			case 8:
				// Loads the bannerPosition picture into whichever image is hidden: with child 0
				// displayed, (0 + 1) % 2 picks child 1.
				UrlImageLoader.INSTANCE.display(
						activity,
						((WallInfo) activity.bannerList
								.get(activity.bannerPosition)).adimage_url,
						(ImageView) activity.wallLayout.banner
								.getChildAt((activity.wallLayout.banner
										.getDisplayedChild() + 1) % 2), 320,
						175);
				// Cycles the animation pairs. With three pairs the index runs 0, 1, 2, 0, so the
				// first switch after showBanner uses index 1.
				if (activity.animationIndex < activity.inAnimations.size() - 1) {
					++activity.animationIndex;
				} else {
					activity.animationIndex = 0;
				}
				activity.wallLayout.banner
						.setInAnimation((Animation) activity.inAnimations
								.get(activity.animationIndex));
				activity.wallLayout.banner
						.setOutAnimation((Animation) activity.outAnimations
								.get(activity.animationIndex));
				activity.wallLayout.banner.showNext();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.error("[ERR]", "handler: " + e);
		}
		super.handleMessage(msg);
	}
}
