/*
 * Runs on the main thread and applies messages from the load task, the download code and the
 * flipper thread to ShowWallNineActivity's shared state. Codes 0 to 3 set the download state of
 * the item whose id arrives under "mId". Code 4 publishes a loaded page, and codes 5 and 6 show an
 * error, with 5 also closing the activity. Code 7 starts another load if none is running, and code
 * 8 advances the banner flipper. Exceptions are logged and swallowed so they do not propagate out
 * of the handler.
 */
package com.dranero.escore.ninewall;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.download.DownloadManager;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

class NineWallHandler extends Handler
{
	final ShowWallNineActivity activity;

	NineWallHandler(ShowWallNineActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			long id;
			WallInfo wallInfo;
			
			switch (msg.what)
			{
				case 0:
				{
					// The id is read as a long and narrowed to int for the lookup, so ids outside
					// the int range cannot match.
					id = msg.getData().getLong("mId", 0L);
					// The lookup runs over the static walls list; when no item matches, the
					// message changes nothing.
					wallInfo = DownloadManager.findWallInfoById((int) id, ShowWallNineActivity.walls);
					if (wallInfo != null)
					{
						wallInfo.state = 0;
					}
					break;
				}
				case 1:
				{
					id = msg.getData().getLong("mId", 0L);
					wallInfo = DownloadManager.findWallInfoById((int) id, ShowWallNineActivity.walls);
					if (wallInfo != null)
					{
						wallInfo.state = 1;
					}
					break;
				}
				case 2:
				{
					id = msg.getData().getLong("mId", 0L);
					wallInfo = DownloadManager.findWallInfoById((int) id, ShowWallNineActivity.walls);
					if (wallInfo != null)
					{
						wallInfo.state = 2;
						// A null title shows as "null" through String.valueOf, followed by the
						// download-finished suffix.
						Toast.makeText(ShowWallNineActivity.instance,
								new StringBuilder(String.valueOf(wallInfo.title)).append(ErrorMessages.downloadFinishedSuffix).toString(), Toast.LENGTH_LONG).show();
					}
					break;
				}
				case 3:
				{
					id = msg.getData().getLong("mId", 0L);
					wallInfo = DownloadManager.findWallInfoById((int) id, ShowWallNineActivity.walls);
					if (wallInfo != null)
					{
						wallInfo.state = 3;
					}
					break;
				}
				case 4:
				{
					// The flipper is set up only when the loaded pages produced banner ads.
					if ((activity.bannerAds != null) && (activity.bannerAds.size() > 0))
					{
						activity.setupAdFlipper();
					}

					this.activity.rootLayout.titleBar.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
					
					// The page the load thread left in pendingWalls is appended and cleared, then
					// pageIndex advances so the next load requests the following page; after page
					// 1, pageIndex becomes 2.
					ShowWallNineActivity.walls.addAll(activity.pendingWalls);
					activity.pendingWalls.clear();
					ShowWallNineActivity.pageIndex++;
					activity.rootLayout.gridContainer.removeView(activity.loadingView);

					// The adapter is created and attached once, on the first page; later pages
					// only hand it the grown list and refresh it.
					if (activity.adapter == null)
					{
						activity.adapter = new WallListAdapter(activity);
						this.activity.rootLayout.gridView.setAdapter(activity.adapter);
					}
					activity.adapter.setWallInfos(ShowWallNineActivity.walls);

					activity.adapter.notifyDataSetChanged();
					// Clearing the flag here lets a later code 7 start the next page.
					ShowWallNineActivity.loading = false;

					//通知更新统计数据
					new Thread(new WallStatTask(this)).start();
					break;
				}
				case 5:
				{
					// rootLayout is null after onDestroy, so the view cleanup is skipped but the
					// loading flag is still reset.
					if (activity.rootLayout != null)
					{
						activity.rootLayout.gridContainer.removeView(activity.loadingView);
						String mess = msg.getData().getString("message");
						// A missing or blank message produces no toast.
						if (mess != null && !mess.trim().equals(""))
						{
							Toast.makeText(ShowWallNineActivity.instance, mess, Toast.LENGTH_LONG).show();
						}
					}
					
					ShowWallNineActivity.loading = false;
					ShowWallNineActivity.instance.finish();
					break;
				}
				case 6:
				{
					if (activity.rootLayout != null)
					{
						activity.rootLayout.gridContainer.removeView(activity.loadingView);
						String mess = msg.getData().getString("message");
						if (mess != null && !mess.trim().equals(""))
						{
							Toast.makeText(ShowWallNineActivity.instance, mess, Toast.LENGTH_LONG).show();
						}
					}
					
					// Unlike code 5, code 6 keeps the activity open, so items already loaded stay
					// visible.
					ShowWallNineActivity.loading = false;
					break;
				}
				case 7:
				{
					// The static flag drops a code 7 that arrives while a load is still running.
					if (!ShowWallNineActivity.loading)
					{
						ShowWallNineActivity.loading = true;
						activity.startLoadThread();
					}
					break;
				}
				case 8:
				{
					UrlImageLoader.INSTANCE.display(activity, 
							((WallInfo) activity.bannerAds.get(activity.currentIndex)).adimage_url, 
							activity.adImageLeft, 320, 175);
					UrlImageLoader.INSTANCE.display(activity, 
							((WallInfo) activity.bannerAds.get(activity.nextIndex)).adimage_url, 
							activity.adImageRight, 320, 175);
					// The index wraps to 0 after the last animation: with 3 animations it runs 1,
					// 2, 0, 1, because setupAdFlipper resets it to 0 and this step increments it
					// before use.
					if (activity.animationIndex < activity.inAnimations.size() - 1)
					{
						activity.animationIndex += 1;
					}
					else
					{
						activity.animationIndex = 0;
					}
					this.activity.rootLayout.bannerView.setInAnimation((Animation) activity.inAnimations.get(activity.animationIndex));
					// The out animation uses the same index, so outAnimations must be at least as
					// long as inAnimations.
					this.activity.rootLayout.bannerView.setOutAnimation((Animation) activity.outAnimations.get(activity.animationIndex));
					this.activity.rootLayout.bannerView.showNext();
					
					break;
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.error("[ERR]", "handler: " + e);
		}
		
		super.handleMessage(msg);
	}
}
