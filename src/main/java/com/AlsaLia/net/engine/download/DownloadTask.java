/*
 * Base class for one download task: it holds the task's DownloadInfo, its data file, its .cfg file
 * and the list of byte blocks. writeCfgFile saves the block list as JSON so that progress can be
 * written to disk. notifyDownloadError and downloadFinish are the two ways a task ends, and the
 * isTaskStop flag lets only the first of them notify the engine and the UI. Subclasses supply
 * downLoadFile and stopTask, which are empty here.
 */
package com.AlsaLia.net.engine.download;

import android.text.TextUtils;

import com.AlsaLia.net.engine.Engine;
import com.AlsaLia.net.engine.EngineConstants;
import com.AlsaLia.net.engine.EngineUtil;
import com.AlsaLia.net.engine.FileUtil;
import com.AlsaLia.net.engine.LogUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DownloadTask {
	
	public DownloadInfo downloadInfo;
    public File dataFile;
    public File cfgFile;
	public final static String extensionCfg =".cfg";
	public double smoothedRate = 0.0;//记录两次间隔之间的下载速度作为前端的当前下载速度
	/**用来记录当前任务是否是高速下载的转化的任务*/
	public boolean isMp2spRes = false;
	public boolean is1000chiRes = false;
	/**该任务相应的mp2p/mp2sp地址*/
	public String[] mp2spAddresses = null;
	/**多线程下载的原始blockList*/
	public ArrayList<long[]> blockList = null;
	
	public FileUtil.RandomFileHandle radomDataFile;
	
	public DownloadTask(){
	}

	/**
	 * Set by whichever of notifyDownloadError or downloadFinish runs first. Both methods are
	 * synchronized on this task, so the check and the set happen together and any later call
	 * returns early.
	 */
	public boolean isTaskStop = false;
	public synchronized void writeCfgFile(){
        try {
        	// A null block list returns without touching the cfg file. An empty list only logs a
        	// message, so the existing cfg file is left as it was.
        	if(blockList == null)
        		return;
        	int blockNum = blockList.size();
        	if (blockNum > 0) {
        		JSONObject cfgFileJson = new JSONObject();
            	JSONArray blockInfoArry = new JSONArray();
            	for(int i=0; i<blockNum; i++){
            		JSONObject blocInfoJson = new JSONObject();
        			// When isMp2spRes is true, mp2spAddresses must hold at least two entries.
        			// Otherwise the exception is caught below and nothing is written.
        			if(isMp2spRes){
        				blocInfoJson.put("url", mp2spAddresses[1]);
        			}else{
        				blocInfoJson.put("url", downloadInfo.mUrl);
        			}
                	// Each block is a long[] of at least four slots, in this order: start offset,
                	// end offset, state, bytes downloaded. For example, {0, 1048575, state,
                	// 524288} is a 1 MiB block that is half done.
                	long[] block  = blockList.get(i);
	            	blocInfoJson.put("blockStart", block[0]);
	            	blocInfoJson.put("blockEnd", block[1]);
	            	blocInfoJson.put("blockState", block[2]);
	            	blocInfoJson.put("blockCurrentBytes", block[3]);
	            	blockInfoArry.put(blocInfoJson);
            	}
            	cfgFileJson.put("is1000chiRes", is1000chiRes);
            	cfgFileJson.put("isMp2spRes", isMp2spRes);
            	cfgFileJson.put("blockNum", blockNum);
            	cfgFileJson.put("blockInfo", blockInfoArry);
            	String cfgFileString = cfgFileJson.toString();
            	LogUtil.debug(EngineConstants.LogTag, "write blockinfo to cfg:"+ cfgFileString);
	            if(!TextUtils.isEmpty(cfgFileString)){
	            	FileUtil.writeFile(cfgFile, cfgFileString);
	            }
			}else{
				LogUtil.debug(EngineConstants.LogTag, "try to write enpty blockinfo to cfg");
			}
        } catch (Exception e) {
        	LogUtil.error(EngineConstants.LogTag, "Error,when write cfgFile, e:" + e.toString());
        	e.printStackTrace();
        }
    }
	
	public void downLoadFile() {
		
	}

	public void stopTask() {
		
	}
    /**
     * To notify ui about the status of the downloading
     * @param downloadInfo
     * @param errorCode
     */
    public synchronized void notifyDownloadError(DownloadInfo downloadInfo,int errorCode){
    	try {
			if (isTaskStop) {
				return;
			}
			isTaskStop = true;
        	// The subclass stops its work before the engine and the UI hear about the failure.
        	stopTask();
        	Engine.getInstance().notifyEngineTaskFinish();
        	
        	// The error state is stored before the UI callback, so the callback sees
        	// DownloadError.
        	downloadInfo.mState = EngineConstants.DownloadError;
	        switch (errorCode) {
			case 0:
				LogUtil.error(EngineConstants.LogTag,"net connection error,notify UI.");
				Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, EngineConstants.netConnectionError);
				break;
			// The deleted-file check comes first, then free space, so a missing file is reported
			// as deleted even when the disk is also full. Any other case falls through to
			// unknowError.
			case 1:
				File file = new File(downloadInfo.mDestination + downloadInfo.mFileName);
				if (!file.exists()) {
					LogUtil.error(EngineConstants.LogTag,"File has been deleted,notify UI.");
					Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, EngineConstants.fileBeDeletedError);
					break;
				}
				if(EngineUtil.getAvailableSpace()<=0)
				{
					LogUtil.error(EngineConstants.LogTag,"Disk is full,notify UI.");
					Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, EngineConstants.diskFullError);
					break;
				}
				Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, EngineConstants.unknowError);
				break;
			default:
				LogUtil.error(EngineConstants.LogTag,"unknowError,notify UI.");
				Engine.getInstance().appApiInterface.notifyDownloadError(downloadInfo, EngineConstants.unknowError);
				break;
			}
        	
        	
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag,"Exception when notifyDownloadError to UI,e:"+e.toString());
        	e.printStackTrace();
		}
    	
    }
    /**
     * after finished download,to notify ui about finishing.
     * @param downloadInfo
     */

    public synchronized void downloadFinish(DownloadInfo downloadInfo) {
    	try {
    		try{
    			// The cfg file is deleted before the isTaskStop check, so it is deleted on every
    			// call, including repeated ones. A null cfgFile throws here and is caught by the
    			// inner catch.
    			FileUtil.deleteFile(cfgFile.getAbsolutePath());
    		}catch (Exception e) {
				e.printStackTrace();
				LogUtil.error(EngineConstants.LogTag, "downloadFinish delete cfgFile error:"+ e.toString());
			}
	    	if(isTaskStop)
				return;
	    	// The fields below are changed only on the first call.
	    	isTaskStop = true;
	    	Engine.getInstance().notifyEngineTaskFinish();
	    	
	    	try{
	            downloadInfo.mState = EngineConstants.DownloadCompelet;
	            downloadInfo.mFinishTime = System.currentTimeMillis();
	            downloadInfo.mPercentage = 1;
	            // Gives bytes per second over active time: elapsed milliseconds minus paused
	            // milliseconds. For example, 2,000,000 bytes over 10,000 ms with 2,000 ms paused
	            // gives 1000 * 2,000,000 / 8,000 = 250,000. The division is in double, so a zero
	            // denominator gives Infinity or NaN instead of throwing.
	            downloadInfo.mAverageRate = 1000.0 * ((double) downloadInfo.mCurrentBytes / (downloadInfo.mFinishTime - downloadInfo.mStartTime-downloadInfo.mStopmillis));
	            if(downloadInfo.mRedirectFileName != null){
	            	// Only the last path part of the redirect name is used, and the file is placed
	            	// in mDestination.
	            	downloadInfo.mFileName = new File(downloadInfo.mRedirectFileName).getName();
	            	boolean renameSucceed = (dataFile).renameTo(new File(downloadInfo.mDestination + downloadInfo.mFileName));
	            	//如果还不行，就改成file+现在的时间+后缀名
	            	if(!renameSucceed){
	            		// The fallback name keeps the extension, so "a.apk" becomes
	            		// "file<millis>.apk"; a name without "." gives just "file<millis>".
	            		int dot = downloadInfo.mFileName.lastIndexOf(".");
	            		String filename = "file"+System.currentTimeMillis()+(dot < 0 ? "" : downloadInfo.mFileName.substring(dot, downloadInfo.mFileName.length()));
	            		LogUtil.error(EngineConstants.LogTag,"the redirect name is illegal,modify it:"+downloadInfo.mFileName+" to:"+filename);
	            		downloadInfo.mFileName = filename;
	            		(dataFile).renameTo(new File(downloadInfo.mDestination + downloadInfo.mFileName));
	            	}
	            }
				// This runs after any rename, so the UI receives the final mFileName. If an
				// exception is thrown earlier in this block, the notify call is skipped, but the
				// QDA and MD5 steps below still run.
				Engine.getInstance().appApiInterface.notifyDownloadFinish(downloadInfo);
				
				}catch (Exception e) {
					e.printStackTrace();
					LogUtil.error(EngineConstants.LogTag,"Exception when notifyDownloadFinish to UI,e:"+e.toString());
				}
			
	    	// The check uses the file name after any rename.
	    	if(EngineUtil.isQdaTask(downloadInfo.mFileName)){
				EngineUtil.QDALoader qdaLoader=new EngineUtil.QDALoader(downloadInfo.mDestination + downloadInfo.mFileName, downloadInfo.mImageUrl);
				Engine.getInstance().appApiInterface.notifyQdaTasksToDownload(qdaLoader.downloadInfoList,qdaLoader.selection);
			}
	    	if(!isMp2spRes && !is1000chiRes){
				 // The path, URL and size are copied into finals now, so the background thread
				 // uses these values even if downloadInfo changes later.
				 final String filePath = downloadInfo.mDestination + downloadInfo.mFileName;
				 final String resUrl = downloadInfo.mUrl;
				 final long size = downloadInfo.mTotalBytes;
				 new Thread(){
					 public void run(){
						String resMD5 = EngineUtil.MD5Manager.getQCMD5(filePath);
						boolean result = EngineUtil.postMD5(resUrl, resMD5, size);
						LogUtil.debug(EngineConstants.LogTag, "p2sp postMD5 result:"+result+" resUrl:"+resUrl);
					 }
				 }.start();
	    	}
		} catch (Exception e) {
			LogUtil.error(EngineConstants.LogTag,"Exception when notifyDownloadFinish ,e:"+e.toString());
        	e.printStackTrace(); 
		}
    	
    	
    }

}
