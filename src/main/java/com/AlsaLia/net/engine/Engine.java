package com.AlsaLia.net.engine;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.AlsaLia.net.engine.download.DownloadInfo;
import com.AlsaLia.net.engine.download.DownloadTask;
import com.AlsaLia.net.engine.download.httpDownload.HttpDownload;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

public class Engine {

	private static Engine sharedInstance = null; // the engine itself
	private List<DownloadTask> downloadTaskQueue;// just tasks not been started to download
	private Thread monitorThread;
	private Thread queueExecuteThread;// check the taskQueque and download
	private int runningTaskCount = 0;// the number of running download tasks;
	private Object runningTaskLock = new Object();
	private List<DownloadTask> downloadingList;// the download task that is downloading.
	private boolean running = true;// engine is running.
	public AppApiInterface appApiInterface = null;// you must implements these interface in your client
	public Context context = null;

	private Engine() {
	}

	public static Engine getInstance() {
		if (sharedInstance == null)
			sharedInstance = new Engine();
		return sharedInstance;
	}

	public void init(AppApiInterface apiInterface, Context context, JSONObject appArgs) throws Exception {
		Log.e(EngineConstants.LogTag, "begin to init engine...appArgs:" + appArgs + " engineVersion:" + EngineConstants.engineVersion);
		// Every field is reset, so init can run again on a fresh instance after stopEngine.
		running = true;
		runningTaskCount = 0;
		downloadingList = new ArrayList<DownloadTask>();
		downloadTaskQueue = new ArrayList<DownloadTask>();
		appApiInterface = apiInterface;
		this.context = context;
		// deviceIdentifier receives the telephony device id, and resolution the screen size, e.g.
		// "1080_1920".
		EngineConstants.deviceIdentifier = ((TelephonyManager)getInstance().context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();  
		DisplayMetrics dm = getInstance().context.getResources().getDisplayMetrics();
		EngineConstants.resolution = dm.widthPixels +"_"+dm.heightPixels;
		
		EngineConfigInfo engineConfigInfo = appApiInterface.getEngineConfigInfo();
		// Throws when the client returns no config, before any thread starts.
		applyConfigInfo(engineConfigInfo);
		
		
		if(appArgs == null){
			appArgs = new JSONObject();
			appArgs.put("product_id","");
			appArgs.put("channel","");
			appArgs.put("sub_channel","");
		}
		appArgs.put("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+"");
		String oem = null ;
		try {
			// getString throws when "oem" is absent, leaving oem null; it is then stored as "".
			oem = appArgs.getString("oem");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(oem==null){
			appArgs.put("oem", "");
		}
		appArgs.put("mbl", Build.VERSION.RELEASE);
		appArgs.put("device_identifier", EngineConstants.deviceIdentifier);
		appArgs.put("ua", Build.MODEL);
		appArgs.put("resolution", EngineConstants.resolution);
		EngineConstants.shareArgs = appArgs;
		
		LogUtil.debug(EngineConstants.LogTag, "appArgs:" + appArgs.toString());
		
		// Registration runs on its own thread, so a failure there is only logged and does not stop
		// init.
		new Thread(){
			public void run(){
				try {
					EngineUtil.registP2sp();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.error(EngineConstants.LogTag, "init engine error:"+e.toString());
				}

			}
		}.start();

		startThreads();
	}
	
	private  void applyConfigInfo(EngineConfigInfo engineConfigInfo) throws Exception {
		if (engineConfigInfo == null) {
			LogUtil.error(EngineConstants.LogTag, "Wrong parameters to engine!");
			throw new Exception();
		}

		EngineConstants.logDirectory = engineConfigInfo.getLogPath();
		EngineConstants.LOG_LEVEL = engineConfigInfo.getLOG_LEVEL();
	}

	private void startThreads() {
		monitorThread = new Thread("monitorThread") {
			public void run() {
				LogUtil.debug(EngineConstants.LogTag, "monitorThread has been started...");
				int checkErrorTaskTimeCount = 0;
				while (running) {
					try {
						synchronized (downloadingList) {
							if (downloadingList.size() <= 0) {
								LogUtil.debug(EngineConstants.LogTag, "There is no task in monitorThread ,wait...");
								// Sleeps until the queue thread adds a running task.
								if (running)
									downloadingList.wait();// the list is empty so need to wati.
							}
						}
						updateTaskStates();// update the states of the task

						// Failed tasks are rechecked only on every fifth pass, not on each
						// interval.
						checkErrorTaskTimeCount++;
						if (checkErrorTaskTimeCount >= 5) {
							checkErrorTaskTimeCount = 0;
							restartFailedTasks();// check the error task again and again :)
						}

						synchronized (downloadingList) {
							downloadingList.wait(EngineConstants.monitorIntervalMillis);
						}
					} catch (Exception e) {
						LogUtil.error(EngineConstants.LogTag, "Excpetion in monitorThread,e:" + e.toString());
						e.printStackTrace();
					}
				}
			}
		};

		queueExecuteThread = new Thread("quequeExecuteThread") {
			public void run() {
				LogUtil.debug(EngineConstants.LogTag, "quequeExcuteThread has been started...");
				while (running) {
					try {
						// The limit is waited for before the queue lock is taken, so adds and pauses
						// are not held up meanwhile. It is checked under runningTaskLock, where slots
						// are released, so no release is missed; only this thread raises the count.
						synchronized (runningTaskLock) {
							if (runningTaskCount >= EngineConstants.maxDownlodTaskRunning) {
								LogUtil.debug(EngineConstants.LogTag, "The running task number is reach the max runningTaskNumber,wait until prevenient task finish...");
								if (running)
									runningTaskLock.wait();// wait until the previous task has been excuted.
								// After a slot frees up, loop again to recheck the limit.
								continue;
							}
						}
						LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the downloadTaskQueue-lock to add task.");
						synchronized (downloadTaskQueue) {
							if (downloadTaskQueue.size() <= 0) { // there is none download tasks.
								LogUtil.debug(EngineConstants.LogTag, "There is no task in downloadTaskQueque ,wait...");
								if (running)
									downloadTaskQueue.wait();// wait is there is new task.
								// The queue may be empty again on waking (a pause took the entry), so loop
								// to recheck it before taking a task.
								continue;
							}

							LogUtil.debug(EngineConstants.LogTag, "new task in downloadTaskQueque,prepare to excute the task...");
							// runningTaskCount is raised before the task thread starts, so the
							// slot is held from this point. It is released only through
							// notifyEngineTaskFinish or a pause of a running task.
							synchronized (runningTaskLock) {
								runningTaskCount++;
							}
							final DownloadTask downloadTask = downloadTaskQueue.remove(0);
							LogUtil.debug(EngineConstants.LogTag, "currentRunningTaskNumber++:" + runningTaskCount);

							// start a new thread to download the task.
							new Thread() {
								public void run() {
									LogUtil.debug(EngineConstants.LogTag, "start new thread to load file:"+downloadTask.downloadInfo.mFileName);
									downloadTask.downLoadFile();
									LogUtil.debug(EngineConstants.LogTag, "Finish one task,currentRunningTaskNumber:"+runningTaskCount);									
								}
							}.start();

							// State 5 marks a running task. addDownloadTask refuses a URL that
							// is in downloadingList in this state, and updateTaskStates
							// measures only these.
							downloadTask.downloadInfo.mState = EngineConstants.Downloading;
							LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the downloadingList-lock to add task.");
							synchronized (downloadingList) {
								LogUtil.debug(EngineConstants.LogTag, "engine successful to synchronize the downloadingList-lock.");
								// Older entries with the same URL are dropped, so each URL has
								// at most one entry in downloadingList.
								for (int i = 0; i < downloadingList.size(); i++) {
									if (downloadingList.get(i).downloadInfo.mUrl.equals(downloadTask.downloadInfo.mUrl)) {
										downloadingList.remove(i);
									}
								}
								downloadingList.add(downloadTask);

								// notify the threads that monitoring in
								// the
								// list.
								downloadingList.notifyAll();

								LogUtil.debug(EngineConstants.LogTag, "engine successful to un-synchronize the downloadingList-lock to add task.");
							}
						}
					} catch (Exception e) {
						LogUtil.error(EngineConstants.LogTag, "Excpetion in quequeExcuteThread,e:" + e.toString());
						e.printStackTrace();
					}
					LogUtil.debug(EngineConstants.LogTag, "engine un-synchronize the downloadTaskQueue-lock to add task.");
				}
			}
		};

		monitorThread.start(); // update the state of the DownloadInfo
		queueExecuteThread.start(); // execute the download task in the queque.
	}

	/**
	 * add the download task to engine.
	 * 
	 * @param downloadInfo
	 *            the task intent to download
	 * @param location
	 *            the location that insert the task in the taskQueue(0,1,2...n)
	 * @throws Exception
	 */
	public void addDownloadTask(DownloadInfo downloadInfo,int location) throws Exception {

		if (downloadInfo == null) {
			LogUtil.error(EngineConstants.LogTag, "the parameter in method addDownloadTask(DownloadInfo downloadInfo) can't be null!");
			throw new Exception();
		}

		LogUtil.debug(EngineConstants.LogTag, "new task is added to engine,downloadInfo:" + downloadInfo);
		// check if the task has been add or not
		try {
			if ((downloadTaskQueue != null) && (downloadTaskQueue.size() > 0)) {
				synchronized (downloadTaskQueue) {
					for (int i = 0; i < downloadTaskQueue.size(); i++) {
						// A queued duplicate URL is rejected only when the new info has mIsNewTask
						// set; otherwise it is queued again.
						if (downloadInfo.mUrl.equals(downloadTaskQueue.get(i).downloadInfo.mUrl)) {
							if (downloadInfo.mIsNewTask == true) {
								LogUtil.error(EngineConstants.LogTag, "Find the downloadTask already  in 'downloadTaskQueue'.Cancel to add the task!");
								return;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception,when check if the task in downloadTaskQueue-list.");
			e.printStackTrace();
		}

		try {
			if ((downloadingList != null) && (downloadingList.size() > 0)) {
				synchronized (downloadingList) {
					for (int i = 0; i < downloadingList.size(); i++) {
						if (downloadInfo.mUrl.equals(downloadingList.get(i).downloadInfo.mUrl)) { //if the task is downloading ,just return
							// A URL in downloadingList blocks the add only while it is running (state
							// 5). Failed or paused entries can be re-added.
							if(downloadingList.get(i).downloadInfo.mState == EngineConstants.Downloading){
								LogUtil.error(EngineConstants.LogTag, "Find the downloadTask already in 'downloadingList'.Cancel to add the task!");
								return;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Exception,when check if the task in downloading-list.");
			e.printStackTrace();
		}
		
		// check if the file name is null.
		try {
			if ((downloadInfo.mFileName == null) || (downloadInfo.mFileName.equals(""))) {
				downloadInfo.mFileName = EngineUtil.getFileName(downloadInfo.mUrl);
				if (downloadInfo.mFileName == null || downloadInfo.mFileName.equals(""))
					downloadInfo.mFileName = "noNameFile"+new URL(downloadInfo.mUrl).getHost();
				LogUtil.error(EngineConstants.LogTag,"The download file name is null,fetch the filename from url:" + downloadInfo.mFileName);
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Filed to fetch the file name of the task,cancle to download,e:" + e.toString());
			e.printStackTrace();
			downloadInfo.mState = EngineConstants.DownloadError;
			appApiInterface.notifyDownloadError(downloadInfo, EngineConstants.unknowError);
			return;
		}
		DownloadTask newDownloadTask = null;
		// State 6 marks a queued task. stopEngine sets both 5 and 6 to 3.
		downloadInfo.mState = EngineConstants.DownloadWait;
		newDownloadTask = new HttpDownload(downloadInfo);
		try {
			LogUtil.debug(EngineConstants.LogTag, downloadInfo.mFileName+" try to synchronize the downloadTaskQueue-lock to add task.");
			synchronized (downloadTaskQueue) {
				LogUtil.debug(EngineConstants.LogTag, downloadInfo.mFileName + " successful to synchronize the downloadTaskQueue-lock to add task.");
				if (newDownloadTask.downloadInfo.mState == EngineConstants.DownloadWait) {// add just the task is new,erase the stop task
					// A location of 0 or more inserts at that index; a negative one appends. An
					// index past the end throws, and the catch below logs it, so the task is not
					// queued.
					if(location >= 0){
						downloadTaskQueue.add(location, newDownloadTask);
					}else{
						downloadTaskQueue.add(newDownloadTask);
					}
					
				} else {
					LogUtil.error(EngineConstants.LogTag, downloadInfo.mFileName + " has been paused");//stoped...cancle to start
				}
				// notify the threads that monitoring in the list.
				downloadTaskQueue.notifyAll();

				LogUtil.debug(EngineConstants.LogTag, "Successful to add a new HttpdownLoadTask for " + downloadInfo.mFileName);
			}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag, "Excpetion when add new downloadTask into downloadTaskQueque,e:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * add new download task by url
	 * 
	 * @param url
	 *            String which can't be null.
	 * @param targetPath
	 *            String which can't be null.
	 * @param fileName
	 *            this can also be null.
	 * @throws Exception
	 */
	public void addDownloadTask(String url, String targetPath, String fileName) throws Exception {
		if ((url == null) || (targetPath == null)) {
			LogUtil.error(EngineConstants.LogTag, "Wrong parameters ,can't execute the download task,url:" + url + ",targetPath:" + targetPath + ",fileName:" + fileName);
			throw new Exception();
		}
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.mUrl = url;
		downloadInfo.mDestination = targetPath;
		downloadInfo.mFileName = fileName;
		if ((fileName == null) || (fileName.equals(""))) {
			downloadInfo.mFileName = downloadInfo.mUrl.substring(
					downloadInfo.mUrl.lastIndexOf("/") + 1, downloadInfo.mUrl.length());// set the downloadInfo.mFileName as the filename of url
		}
		LogUtil.debug(EngineConstants.LogTag, "Perpare to download only by url,ur:" + downloadInfo.mUrl + ",path:" + downloadInfo.mDestination + ",fileName:" + downloadInfo.mFileName);
		addDownloadTask(downloadInfo,EngineConstants.defaultLocation);
	}


	public void notifyEngine() {
		LogUtil.debug(EngineConstants.LogTag, "notify Engine,current max task number is:" + EngineConstants.maxDownlodTaskRunning);
		synchronized (runningTaskLock) {
			// Wakes the queue thread so it rechecks maxDownlodTaskRunning, e.g. after the limit
			// was raised.
			runningTaskLock.notifyAll();
		}
	}

	/**
	 * pause the download task
	 * 
	 * @param downloadInfo
	 * @throws Exception
	 *             if failed to pause
	 */
	public synchronized void pauseDownloadTask(DownloadInfo downloadInfo) throws Exception {
		try{
			LogUtil.debug(EngineConstants.LogTag, "try to pause the downloadTask in engine.url:"+ downloadInfo.mUrl);
			boolean hasGettenResultFromQueue = false;
			boolean hasGettenResultFromList = false;
			if ((downloadTaskQueue != null) && (downloadTaskQueue.size() > 0)) {
				synchronized (downloadTaskQueue) {
					for (int i = 0; i < downloadTaskQueue.size(); i++) {
						// Every queued entry with this URL is stopped and removed.
						if (downloadInfo.mUrl.equals(downloadTaskQueue.get(i).downloadInfo.mUrl)) {
							LogUtil.debug(EngineConstants.LogTag, "Find the downloadTask that intent to pause in 'downloadTaskQueue'.");
							DownloadTask IntentPauseTask = downloadTaskQueue.get(i);
							// release the threads that blocked for the
							// IntentPauseTask.
							IntentPauseTask.stopTask();
							downloadTaskQueue.remove(IntentPauseTask);
							i--;
							hasGettenResultFromQueue = true;
						}
					}
				}
			}
			
			if(( downloadingList!= null) && (downloadingList.size()>0)){
				synchronized (downloadingList) {
					for(int i = 0; i< downloadingList.size();i++){
						if (downloadInfo.mUrl.equals(downloadingList.get(i).downloadInfo.mUrl)) {
							// only tasks that are not stopped yet and not in state 2
							if((!(downloadingList.get(i).isTaskStop))&&(downloadingList.get(i).downloadInfo.mState != EngineConstants.DownloadError)){
								LogUtil.debug(EngineConstants.LogTag, "Find the downloadTask that intent to pause in 'downloadingList'.");
								downloadingList.get(i).stopTask();
								downloadingList.get(i).downloadInfo.mState = EngineConstants.DownloadPause;
								hasGettenResultFromList = true;
							}
						}
					}
				}
			}
			
			if(!hasGettenResultFromQueue && !hasGettenResultFromList){
				LogUtil.error(EngineConstants.LogTag, "Failed to pause downloadTask,url"+downloadInfo.mUrl);
				// Thrown when the URL is in neither list; the catch below rethrows it as a plain
				// Exception.
				throw new Exception("can't find itin engine");
			}
			
			if(hasGettenResultFromList){
				LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the maxDownloadTaskLock-lock to add task22.");
				synchronized(runningTaskLock){
					runningTaskCount--;
					// Clamped so repeated pauses or finishes cannot push the count below zero.
					if(runningTaskCount <= 0)
						runningTaskCount = 0;
					runningTaskLock.notifyAll();// If there is task which is waiting to be excuted ,notify 
					LogUtil.debug(EngineConstants.LogTag, "Notify the thread in maxDownloadTaskLoack!currentRunningTaskNumber2--:"+runningTaskCount);
				}
			}
			
			downloadInfo.mStopTime = System.currentTimeMillis();
			LogUtil.debug(EngineConstants.LogTag, "Successful to pause the downloadTask in engine.");
			
		}catch(Exception e){
			LogUtil.error(EngineConstants.LogTag, "Failed to pause downloadTask,e:"+e.toString());
			e.printStackTrace();
			throw new Exception();
		}
	}

	/**
	 * delete the download task
	 * 
	 * @param downloadInfo
	 * @throws Exception
	 *             if failed to pause
	 */
	public synchronized void deleteDownloadTask(DownloadInfo downloadInfo) throws Exception {
		LogUtil.debug(EngineConstants.LogTag, "try to delte the downloadTask in engine.");
		try{
			try{
				// State 3 is set even if the pause fails, and the files are deleted either way.
				downloadInfo.mState = EngineConstants.DownloadPause;
				pauseDownloadTask(downloadInfo);
			}catch(Exception e){
				LogUtil.error(EngineConstants.LogTag, "The downloadTask maybe has been paused before.");
				e.printStackTrace();
			}
			// Paths are joined directly, so mDestination must end with a separator. The .cfg file
			// holds the resume data.
			FileUtil.deleteFile(downloadInfo.mDestination + downloadInfo.mFileName);
			FileUtil.deleteFile(downloadInfo.mDestination+ downloadInfo.mFileName + ".cfg");
		}catch(Exception e){
			LogUtil.error(EngineConstants.LogTag, "Failed to delete downloadTask,e:"+e.toString());
			e.printStackTrace();
		}
	}
	
	private void restartFailedTasks() {

		if (!EngineUtil.isConnectingInternet()) {
			return;
		}

		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < downloadingList.size(); i++) {
			if (downloadingList.get(i).downloadInfo.mState == EngineConstants.DownloadError) {
				// Retry delay grows with each restart: mReconncectTimes 0 restarts on the next
				// check, 1 waits 30 s, 2 waits 60 s. The count is raised only after the task is
				// re-queued.
				if (currentTime - downloadingList.get(i).downloadInfo.mStopTime >= downloadingList.get(i).downloadInfo.mReconncectTimes * 1000 * 30) { // restart the task after mReconncectTimes * 30 seconds.
					try {
						LogUtil.error(EngineConstants.LogTag, "restart task,name:" + downloadingList.get(i).downloadInfo.mName + ",id:" + downloadingList.get(i).downloadInfo.mId);
						DownloadTask failedTask = downloadingList.get(i);
						DownloadInfo restartInfo = failedTask.downloadInfo;
						addDownloadTask(restartInfo,EngineConstants.defaultLocation);
						// The queue thread may already have put the restarted task in its place, so the
						// failed one is removed as itself, under the list's lock.
						synchronized (downloadingList) {
							downloadingList.remove(failedTask);
						}
						restartInfo.mReconncectTimes++;
						i--;
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.error(EngineConstants.LogTag, "Failed to restart task,name:" + downloadingList.get(i).downloadInfo.mName + ",id:" + downloadingList.get(i).downloadInfo.mId);
					}
				}
			}
		}
	}
	
	/**
	 * Monitor the download task in the last monitoring interval, and update the downloadinfo.mRate
	 */
	private void updateTaskStates(){
		DownloadInfo downloadInfo = null;
		synchronized (downloadingList) {
			for(int i=0;i<downloadingList.size();i++){
				if(downloadingList.get(i).downloadInfo.mState != EngineConstants.Downloading){
					// State 1 entries leave the list here; other states except 5 stay, so
					// restartFailedTasks can still find state 2.
					if(downloadingList.get(i).downloadInfo.mState == EngineConstants.DownloadCompelet){
						downloadingList.remove(i);
						i = i-1;
						continue;
					}
					continue;
				}
			
				downloadInfo = downloadingList.get(i).downloadInfo;
					// Rate is taken per whole second of the interval. For example, monitorIntervalMillis 2000
					// and 400000 bytes in the gap give 200000 per second.
					downloadInfo.mRate = downloadInfo.downloadedInGap/(EngineConstants.monitorIntervalMillis/1000); //the rate per second
					//Modify the "mRate", make it more smmoth!
					if(downloadInfo.mRate < downloadingList.get(i).smoothedRate){
						LogUtil.debug(EngineConstants.LogTag, "modify modify rate,the real rate is:"+downloadInfo.mRate); 
						double reduceRate = downloadingList.get(i).smoothedRate - downloadInfo.mRate;
						downloadInfo.mRate = downloadingList.get(i).smoothedRate-0.1*(reduceRate);
						downloadingList.get(i).smoothedRate = downloadInfo.mRate;
					}else if(downloadInfo.mRate > downloadingList.get(i).smoothedRate){
						downloadingList.get(i).smoothedRate = downloadInfo.mRate;
					}
				
					// reset the bytes counted in this interval
					downloadInfo.downloadedInGap = 0;
					if(downloadInfo.mTotalBytes !=0){
						downloadInfo.mPercentage =(double)downloadInfo.mCurrentBytes/(double)downloadInfo.mTotalBytes;
						// Progress is capped below 1 so it never reads as complete here. For example,
						// 1000 of 1000 bytes shows 0.9999.
						if(downloadInfo.mPercentage >= 0.9999){
							downloadInfo.mPercentage = 0.9999;
							LogUtil.error(EngineConstants.LogTag, "the Percentage is more than 100%,check the error!!");
						}
						
					}
					downloadInfo.mAverageRate = 1000.0 * downloadInfo.mCurrentBytes / (System.currentTimeMillis()-downloadInfo.mStartTime-downloadInfo.mStopmillis);
					appApiInterface.notifyApp(downloadInfo);
					//write the cfg file every time when updateTaskState...
					if(downloadingList.get(i)!=null)
						downloadingList.get(i).writeCfgFile(); 
			}
		}
		downloadInfo = null;
	}

	public byte[] querryResByHttp(HttpGet httpQuery) throws Exception {
		return HttpUtil.fetchBytes(httpQuery);
	}
	
	public byte[] requestByHttpPost(HttpPost performRequest,List<NameValuePair> parames) throws Exception{
		return HttpUtil.postBytes(performRequest, parames);
	}

	public void stopEngine() {
		try{
			LogUtil.debug(EngineConstants.LogTag,"begin to stop engine...");
			// Engine threads leave their loops once they see running false. They check it under
			// each lock before waiting, and the notifies below wake those already waiting.
			running = false;
			
			// notify the app that close engine.
			List<DownloadInfo> notifyToSaveStateArry = new ArrayList<DownloadInfo>();// notify the client to save the download information in DB
			synchronized (downloadTaskQueue) {
				for (int i = 0; i < downloadTaskQueue.size(); i++) {
					downloadTaskQueue.get(i).stopTask();
					// generate stop time, for resume checking.
					downloadTaskQueue.get(i).downloadInfo.mState = EngineConstants.DownloadPause;
					downloadTaskQueue.get(i).downloadInfo.mStopTime = System.currentTimeMillis();
				
					notifyToSaveStateArry.add(downloadTaskQueue.get(i).downloadInfo);
				}
				downloadTaskQueue.notifyAll();
			}
			synchronized (downloadingList) {
				for (int i = 0; i < downloadingList.size(); i++) {
					downloadingList.get(i).stopTask();
				
					// Only running or queued-state tasks become state 3 with a stop time; failed or
					// finished ones keep their state.
					if(downloadingList.get(i).downloadInfo.mState == EngineConstants.Downloading || downloadingList.get(i).downloadInfo.mState == EngineConstants.DownloadWait){
						// generate stop time, for resume checking.
						downloadingList.get(i).downloadInfo.mState = EngineConstants.DownloadPause;
						downloadingList.get(i).downloadInfo.mStopTime = System.currentTimeMillis();
					}
					notifyToSaveStateArry.add(downloadingList.get(i).downloadInfo);
				}
				downloadingList.notifyAll();
			}
			synchronized (runningTaskLock) {
				runningTaskLock.notifyAll();
			}
			
			appApiInterface.notifyAppEngineClose(notifyToSaveStateArry);
			// The next getInstance builds a new engine, which needs init again.
			sharedInstance = null;
			
			LogUtil.debug(EngineConstants.LogTag,"successful to stop engine...");
		}catch(Exception e){
			LogUtil.error(EngineConstants.LogTag,"failed to stop engine.e:"+e.toString());
			e.printStackTrace();
		}
		
	}

	/**
	 * notify engine that a download task has finished.
	 */
	public void notifyEngineTaskFinish() {
		// release the lock, with if-else check
		LogUtil.debug(EngineConstants.LogTag, "engine try to synchronize the maxDownloadTaskLock-lock.");
		try{
			synchronized (runningTaskLock) {
				LogUtil.debug(EngineConstants.LogTag, "engine successful to synchronize the maxDownloadTaskLock-lock.");
				runningTaskCount--;
				if(runningTaskCount <0)
					runningTaskCount = 0;
				// start the next task from queueExcuteThread
				runningTaskLock.notifyAll();
				LogUtil.debug(EngineConstants.LogTag, "Notify the thread in maxDownloadTaskLoack!currentRunningTaskNumber--:"+runningTaskCount);
			}
		}catch(Exception e){
			e.printStackTrace();
			LogUtil.error(EngineConstants.LogTag, "Error,when notify engine task finish,e:"+e.toString());
		}
		
	}

	/**
	 * get the download tasks waiting in the engine's queue
	 * @return
	 */
	public List<DownloadInfo> getAllWaitingTask() {
		List<DownloadInfo> result = null;
		// Returns null, not an empty list, when nothing is waiting.
		if ((downloadTaskQueue != null) && (downloadTaskQueue.size() > 0)) {
			result = new ArrayList<DownloadInfo>();
			for (int i = 0; i < downloadTaskQueue.size(); i++) {
				if(downloadTaskQueue.get(i).downloadInfo != null){
					result.add(downloadTaskQueue.get(i).downloadInfo);
				}
			}
			return result;
		}

		return result;
	}
}
