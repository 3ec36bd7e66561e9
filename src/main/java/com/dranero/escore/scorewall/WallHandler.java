/*
 * Applies background results to the wall's screen on the handler's thread, choosing the action by
 * msg.what. Values 0 to 3 set the state of the list item whose id the message carries and refresh
 * the adapter; 4 shows a fetched page together with banners and the tab bar; 5 and 6 drop the
 * footer and show an optional message, and 5 also finishes the activity; 8 turns the banner to its
 * next image. An exception inside any case is caught and printed, so it does not escape the
 * handler.
 */
package com.dranero.escore.scorewall;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

class WallHandler extends Handler {
   WallHandler(final ShowWallActivity activity) {
      this.activity = activity;
   }

   final ShowWallActivity activity;

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 0:
                	// The id arrives as a long under "mId", defaulting to 0
                	// when absent. An id with no match leaves every item unchanged but still
                	// refreshes the list.
                	WallInfo wallInfo = DownloadManager.findWallInfoById(msg.getData().getLong("mId", 0),
                             this.activity.adapter.getWallInfos());
                    if (wallInfo != null) {
                        wallInfo.state = 0;
                    }
                    if (this.activity.adapter != null) {
                        this.activity.adapter.notifyDataSetChanged();
                    }
                    break;
                // Cases 1 and 3 repeat case 0's lookup and refresh, setting the matching item's
                // state to 1 or 3 instead.
                case 1:
                    WallInfo wallInfo2 = DownloadManager.findWallInfoById(msg.getData().getLong("mId", 0),
                            this.activity.adapter.getWallInfos());
                    if (wallInfo2 != null) {
                        wallInfo2.state = 1;
                    }
                    if (this.activity.adapter != null) {
                        this.activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    WallInfo wallInfo3 = DownloadManager.findWallInfoById(msg.getData().getLong("mId", 0),
                            this.activity.adapter.getWallInfos());
                    if (wallInfo3 != null) {
                        wallInfo3.state = 2;
                        // State 2 (download finished) also shows the item title followed by its text.
                        Toast.makeText(ShowWallActivity.instance, wallInfo3.title + ErrorMessages.downloadFinishedSuffix, Toast.LENGTH_LONG).show();
                    }
                    if (this.activity.adapter != null) {
                        this.activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    WallInfo wallInfo4 = DownloadManager.findWallInfoById(msg.getData().getLong("mId", 0),
                            this.activity.adapter.getWallInfos());
                    if (wallInfo4 != null) {
                        wallInfo4.state = 3;
                    }
                    if (this.activity.adapter != null) {
                        this.activity.adapter.notifyDataSetChanged();
                    }
                    break;
                case 4:
                    // Banners are shown only when some were loaded, and the tab bar stays hidden,
                    // as ScoreWallView builds it, while SdkConfig.signTabEnabled is 0.
                    if (this.activity.bannerInfos != null && this.activity.bannerInfos.size() > 0) {
                        this.activity.showBanners();
                    }
                    if (SdkConfig.signTabEnabled != 0)
                        this.activity.wallLayout.tabBar.setVisibility(View.VISIBLE);
                    
                    this.activity.wallLayout.titleBar.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);

                    // The static list on ScoreWallAdapter is cleared before the fetched page is
                    // handed to the adapter.
                    ScoreWallAdapter.wallInfos = null;
                    this.activity.adapter.addWallInfos(this.activity.wallList);
                    
                    // Once pageNumber reaches SdkConfig.pageCount, WallScrollListener requests no
                    // more pages, so the footer row is dropped.
                    if (ShowWallActivity.pageNumber == SdkConfig.pageCount) {
                        this.activity.wallLayout.listView.removeFooterView(this.activity.footerView);
                    }
                    this.activity.adapter.notifyDataSetChanged();
                    // Clearing loadStarted allows the next load to begin. The page's ads are
                    // reported as shown only when prefetchMode is 0.
                    ShowWallActivity.loadStarted = false;
                    if (SdkConfig.prefetchMode == 0) {
                        new Thread(new ShownAdsReportTask(this)).start();
                    }
                    break;
                case 5:
                    // A message 5 sent with sendEmptyMessage carries no data, so getData() gives
                    // an empty Bundle, message is null and no toast appears; the footer step is
                    // skipped when the wall view is absent.
                    if (this.activity.wallLayout != null) {
                        this.activity.wallLayout.listView.removeFooterView(this.activity.footerView);
                        String message = msg.getData().getString("message");
                        if (message != null && !"".equals(message.trim()))
                            Toast.makeText(ShowWallActivity.instance, message,
                                    Toast.LENGTH_LONG).show();
                    }
                    // loadStarted is cleared even when the view is absent, before the activity is
                    // finished.
                    ShowWallActivity.loadStarted = false;
                    ShowWallActivity.instance.finish();
                    break;
                case 6:
                    if (this.activity.wallLayout != null) {
                        this.activity.wallLayout.listView.removeFooterView(this.activity.footerView);
                        String message = msg.getData().getString("message");
                        if (message != null && !"".equals(message.trim()))
                            Toast.makeText(ShowWallActivity.instance, message,
                                    Toast.LENGTH_LONG).show();
                    }
                    // Case 6 does the same cleanup as case 5 but leaves the activity open, so the
                    // wall stays on screen.
                    ShowWallActivity.loadStarted = false;
                    break;

                case 8:

                    // The next banner image is loaded into the child that is off screen: with
                    // child 0 displayed, (0 + 1) % 2 picks child 1, which showNext() then brings
                    // in. This needs the banner to hold two image children; bannerPosition is read
                    // here but not advanced.
                    UrlImageLoader.INSTANCE.display(
                            activity,
                            ((WallInfo) activity.bannerInfos.get(activity.bannerPosition)).adimage_url,
                            (ImageView) activity.wallLayout.banner.getChildAt((activity.wallLayout.banner
                                    .getDisplayedChild() + 1) % 2), 320, 175);
                    // animationIndex cycles through showAnimations. With 3 entries it runs 0, 1, 2, 0. The
                    // same index picks from hideAnimations, so that list must be at least as long.
                    if (activity.animationIndex < activity.showAnimations.size() - 1) {
                        activity.animationIndex += 1;
                    } else {
                        activity.animationIndex = 0;
                    }
                    
                    // The in and out animations are set before showNext() so this transition uses
                    // the newly chosen pair.
                    activity.wallLayout.banner.setInAnimation((Animation) activity.showAnimations.get(activity.animationIndex));
                    activity.wallLayout.banner.setOutAnimation((Animation) activity.hideAnimations.get(activity.animationIndex));
                    activity.wallLayout.banner.showNext();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any exception ends handling of this message after its trace is printed; later
            // messages are still handled.
            ex.printStackTrace();
        }
        // Handler's own handleMessage is empty, so this adds nothing beyond the cases above.
        super.handleMessage(msg);
    }
}
