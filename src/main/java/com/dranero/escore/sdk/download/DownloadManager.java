/*
 * Coordinates app downloads for wall items. A click is routed by the item's state. A new download
 * is first checked for network and free space, then marked state 1, announced through the shared
 * Handler and started on a worker thread through DownloadStarter. Running downloads live in
 * SdkLauncher.downloadStates, keyed by the item id as a string and mapped to the DownloadThread
 * that shows progress. onDownloadFinished sends what 2 and calls finishTask, which makes that
 * thread finish and launch the installer. Handler messages carry the id under "mId".
 */
package com.dranero.escore.sdk.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.AlsaLia.net.engine.Engine;
import com.AlsaLia.net.engine.FileUtil;
import com.AlsaLia.net.engine.download.DownloadInfo;
import com.dranero.escore.config.SdkLauncher;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.FileUtils;
import com.dranero.escore.sdk.util.ImageCache;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.util.StorageUtil;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;

/**
 * 下载应用
 */
public class DownloadManager {

	public static DownloadManager instance = null;
		
	/**
	 * Static and shared by every caller, and replaced by each getInstance call; while it is null,
	 * every message in this package is skipped.
	 */
	public static Handler handler = null;
   
	
    private DownloadManager(){
    	
    }
    
    public static DownloadManager getInstance(Handler h){
    	if(instance == null){
    		instance = new DownloadManager();
    	}
    	
    	instance.setHandler(h);
    	return instance;
    }
    
    private void setHandler(Handler h){
    	handler = h;
    }
	
	/**
	 * Runs CancelTask on a new thread, so this returns before the file is deleted or any message
	 * is sent.
	 */
	public static void removeTask(int id) {
		new Thread(new CancelTask(id)).start();
	}
	
	/**
	 * 删除下载的文件
	 * @param info 下载的信息
	 */
	public static void deleteDownloadFile(DownloadInfo info) {
		try {
			Engine.getInstance().deleteDownloadTask(info);
			if (new File(info.mDestination + info.mFileName).isFile()) {
				FileUtil.deleteFile(info.mDestination + info.mFileName);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/** 
	 * 取消全部任务
	 */
	public static void cancelAll() {
		// Clears each thread's running flag first so their loops end. It then cancels both the id
		// and its negation as notification ids, and the finally block empties the map even when a
		// key fails to parse.
		if(SdkLauncher.downloadStates == null) {
			return;
		}
		try {
			Enumeration em = SdkLauncher.downloadStates.keys();
			while(em.hasMoreElements()){
				DownloadThread downloadThread = (DownloadThread) SdkLauncher.downloadStates.get(em.nextElement() );
				downloadThread.running = false;
			}
			for (String key : (Set<String>) SdkLauncher.downloadStates.keySet()) {
				SdkLauncher.notificationManager.cancel(Integer.parseInt(key));
				SdkLauncher.notificationManager.cancel(-Integer.parseInt(key));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			SdkLauncher.downloadStates.clear();
		}
	}
	
	/**
	 * 根据集合获取应用对象
	 * @param id
	 * @param lists
	 * @return
	 */
	public static WallInfo findWallInfoById(long id, List lists) {
		WallInfo app = null;

		// Locks the list itself while scanning and returns null when no item has this id.
		synchronized(lists) {
			for (WallInfo info : (List<WallInfo>)lists) {
				if (id == info.id) {
					app = info;
					break ;
				}
			}
		}
		return app;
	}
	
	/**
	 * 处理点击事件
	 * @param context
	 * @param info
	 * @return
	 */
	public boolean handleClick(Context context, WallInfo info) {
		// State 1 sends what 1 again and shows the downloading toast, and state 3 sends what 3 and
		// tries to open the app. Every other state, including 2, starts a fresh download, and only
		// that path can return true.
		switch (info.state) {
		case 1: {
			if (handler != null) {
				Message message = Message.obtain();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putLong("mId", info.id );
				message.setData(bundle);						
				handler.sendMessage(message);
			}
			Toast.makeText(context, ErrorMessages.downloadingMessage, Toast.LENGTH_LONG).show();				
			return false;
		}
		case 3:  {
			//当下载完成时,发送finished的消息
			if (handler != null) {
				Message message = Message.obtain();
				message.what = 3;
				Bundle bundle = new Bundle();
				bundle.putLong("mId", info.id );
				message.setData(bundle);						
				handler.sendMessage(message);
			}
			openInstalledApp(context, info, 0);	
			return false;
		}
		default : {
			return startDownload(context, fillDownloadInfo(context, info));
		}
		}
	}
		
	/**
	 * 填充DownloadInfo信息
	 * @param context
	 * @param info
	 * @return
	 */
	private static WallInfo fillDownloadInfo(Context context, WallInfo info) {
		// Each click builds a new DownloadInfo. The file goes to the image cache directory under
		// the base name of fileName, so "a/b/app.apk" becomes "app.apk".
		info.downloadInfo = new DownloadInfo();
		info.downloadInfo.mId = info.id;
		info.downloadInfo.mUrl = info.resourceUrl;
		info.downloadInfo.mFileName = baseName(info.fileName);
		info.downloadInfo.mName = info.title;
		info.downloadInfo.mDestination = ImageCache.getImageCacheDir(context);

		return info;
	}

	private static String baseName(String fileName) {
		if (fileName == null) {
			return null;
		}
		return new File(fileName).getName();
	}
	
	/**
	 * 开始下载
	 * @param context
	 * @param info
	 * @return
	 */
	private boolean startDownload(Context context, WallInfo info) {
		try {
			if (info == null) {
				return false;
			}
			
			if (!checkNetworkAndSpace(context, info)) {
				return false;
			}
			
			// An existing entry means this id is already being tracked, so a repeated click starts
			// nothing.
			if (SdkLauncher.downloadStates.get(info.id + "") != null) {
				return false;
			}
			
			info.state = 1;
			Toast.makeText(context, info.title + ErrorMessages.startDownloadMessage, Toast.LENGTH_LONG).show();
			if (handler != null) {
				Message message = Message.obtain();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putLong("mId", info.id );
				message.setData(bundle);						
				handler.sendMessage(message);
			}
			launchDownloadThread(context, info); // 在发送状态 1 之后启动, 完成的状态 2 不会先到
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 启动下载任务
	 * @param context
	 * @param info 下载应用信息
	 */
	private static void launchDownloadThread(Context context, WallInfo info) {
		new Thread(new DownloadStarter(info, context)).start();
	}

	/**
	 * 功能：监控应用下载
	 * @param context
	 * @param info 下载的应用信息 
	 */
	public static void addDownload(Context context, WallInfo info){
		// The thread is registered before it starts, so CancelTask and finishTask can find it
		// right away.
		DownloadThread thread = new DownloadThread(context,info);
		SdkLauncher.downloadStates.put(info.id+"", thread);
		thread.start();
	}
		
	/**
	 * 检查网络和存储空间
	 * @param context
	 * @param info
	 * @return
	 */
	private static boolean checkNetworkAndSpace(Context context, WallInfo info) {
		if(DeviceInfo.isNetworkAvailable(context)){
			boolean external = ImageCache.isExternalStorageMounted();
			long size = StorageUtil.getAvailableSpace(external);
			// Free space must be strictly larger than resourceSize, so equal space is refused.
			// Every refusal shows a toast and returns false.
			if(size > info.resourceSize) {	
				return true;
			} else {			
				Toast.makeText(context,ErrorMessages.noSpaceMessage,Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context,"\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528, \u8bf7\u68c0\u67e5\u7f51\u7edc!", Toast.LENGTH_LONG).show();
		}
		return false;
	}
	
	public static void onDownloadFinished(long id) {
		if (handler != null) {
			Message message = Message.obtain();
			message.what = 2;
			Bundle bundle = new Bundle();
			bundle.putLong("mId", id );
			message.setData(bundle);						
			handler.sendMessage(message);
		}
		finishTask(id+ "");
	}
	
	public static void  finishTask(String key){
		// A missing key is ignored, so finishing an id that was already cancelled does nothing.
		synchronized(SdkLauncher.downloadStates) {
			if(SdkLauncher.downloadStates != null && SdkLauncher.downloadStates.size() > 0){
				DownloadThread downloadThread = (DownloadThread) SdkLauncher.downloadStates.get(key);
				if (downloadThread != null) {
					downloadThread.finishDownload();
				}
			}
		}
	}
	
	/**
	 * 判断是否已经下载
	 * @param context 上下文
	 * @param info 下载应用信息
	 * @return boolean
	 */
	public static boolean isFileDownloaded(Context context, WallInfo info) {
		// An item with no DownloadInfo was never filled, so it counts as not downloaded; otherwise
		// FileUtils judges the full destination path.
		if(info.downloadInfo == null) {
			return false;
		} else if(FileUtils.isFileComplete(context, info.downloadInfo.mDestination
				+ info.downloadInfo.mFileName)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean openInstalledApp(Context context, WallInfo info,int installType) {
		boolean opened = false;
		if (PackageUtil.openPackage(context, info.packageName)) {
			opened = true;
			info.state = 3;
			
			// The score is reported only for installType 0 and page type 0, when isDownload is
			// neither 0 nor -1 and downloadLimit exceeds isDownload - 1. For example, isDownload 3
			// needs a downloadLimit of at least 3.
			if(installType == 0 && info.isDownload != 0 && info.isDownload != -1 && info.page_type == 0
					&& SdkConfig.downloadLimit > info.isDownload - 1) {
				new Thread(new ScoreReportTask(new ScoreClient(), context, info)).start();
			}
		}
		return opened;
	}
	
	/**
	 * 下载的应用安装完成后, 打开应用并增加积分
	 * 说明：此处packageName是packageInfo，即：所要点击的广告下载下来的安装包的packageName
	 * 
	 * @param packageName 安装包的包名称
	 * @param context 上下文
	 */
	public static void onPackageAdded(Context context, String packageName) {
		new Thread(new PackageAddedTask(packageName, context)).start();
	}
}
