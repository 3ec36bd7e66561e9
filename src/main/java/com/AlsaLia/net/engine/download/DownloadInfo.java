package com.AlsaLia.net.engine.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.AlsaLia.net.engine.EngineConstants;
import com.AlsaLia.net.engine.LogUtil;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * Define the object which is transfered between engine and app UI
 * A DownloadInfo object means a download task. It defines the property of the task,such as name,url,destination etc.
 */

public class DownloadInfo implements Serializable, Cloneable{
	/**
	 * A fixed version number lets saved instances be read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set from the clock at construction, so two objects created in the same millisecond share
	 * this value.
	 */
	public long objectId = System.currentTimeMillis();//mark the object only for memory
	/**下载任务ID*/
	public long mId;
	/**设置的文件名称*/
	public String mName;
	/**本地文件名*/
	public String mFileName;
	/**重定向的文件名*/
	public String mRedirectFileName;
	/**下载地址*/
    public String mUrl;
	// Current time,time the file begins to download ;
    public long mStartTime = 0;
    // Current time,time the file has finished downloading;
    public long mFinishTime = 0;
    // Current time,time the file stop downloading;
    public long mStopTime = 0;
    /** 重连次数 */
    public int mReconncectTimes  = 1;
    // Downloading state
    public int mState;
    /** Directory for this downloading,must end with "/" ： directory + name = fullpath */
    public String mDestination;
    /** Total size of a task,in byte. */
    public long mTotalBytes = 0;
    /** current downloaded size,in byte ： mCurrentBytes / mTotalBytes = percentage*/
    public long mCurrentBytes = 0;
    public int mProtocol;
    /**
     * downloading agent
     */
    public String mUserAgent;
    /**
     * MIME type the server returns
     */
    public String mMimeType;
    /**
     * Block数
     */
    public int mBlock = 1;
    public boolean isFirst = true;
    /** value of this downloading current rate*/
    public double mRate;
    public double mAverageRate;
    /** value of this downloading percentage*/
    public double mPercentage;
    public String mBlockInfo;
    
    /**
     * default is null 
     */
    public String mUserName;
    /**
     * default is null
     */
    public String mPassWord;
    /**
     * mImageURL is the picture's source which is used to show the task on the UI if needed
     */
    public String mImageUrl;
    // indicate if the image is downloaded
    public boolean isReady = false;
    // the image data in Bitmap type
    public transient Bitmap mImageData = null;
    
    public String mResType;
    public String regeistID;
    public String resourceID;
    
    public Boolean hasOperate = false;
    public String packageName;
    public long downloadedInGap = 0;
    /**计算暂停时间的辅助变量**/
    public long mStopmillis = 0;
    public boolean mIsNewTask = true;
    public String resType;
    public int score = 0;
   
    
 
	public String extendAttr;
    
    public int taskPostion;
    
    /**
     * Adds or replaces one key in the JSON text held in extendAttr. If extendAttr is null or not
     * valid JSON, a new object holding only this key replaces it and earlier content is lost.
     * Returns false only when that second attempt also throws.
     */
    public boolean updateExtendAttr(String attr, Object value){
    	try{
	    	JSONObject jObject = new JSONObject(extendAttr);
	    	jObject.put(attr, value);
	    	extendAttr = jObject.toString();
    	}catch (Exception e) {
    		e.printStackTrace();
    		try{
	    		JSONObject jObject = new JSONObject();
		    	jObject.put(attr, value);
		    	extendAttr = jObject.toString();
    		}catch (Exception e2) {
    			e2.printStackTrace();
    			LogUtil.error(EngineConstants.LogTag, "updateExtend attr:"+attr+"value:"+value.toString()+"e："+e.toString());
    			return false;
			}
		}   		
    	return true;
    }
    
    /**
     * Returns null when extendAttr does not parse or the key is absent, because JSONObject.get
     * throws in both cases.
     */
    public Object getExtendAttr(String attr){
    	try{
	    	JSONObject jObject = new JSONObject(extendAttr);
	    	return jObject.get(attr);
    	}catch (Exception e) {
    		e.printStackTrace();
    		return null;
		}   		
    }
    @Override
	public String toString() {
		return "DownloadInfo [downloadedInGap=" + downloadedInGap
				+ ", hasOperate=" + hasOperate + ", isFirst=" + isFirst
				+ ", isReady=" + isReady + ", mAverageRate=" + mAverageRate
				+ ", mBlock=" + mBlock + ", mBlockInfo=" + mBlockInfo
				+ ", mContext=" + mContext + ", mCurrentBytes="
				+ mCurrentBytes + ", mDestination=" + mDestination
				+ ", mFileName=" + mFileName + ", mFinishTime=" + mFinishTime
				+ ", mId=" + mId + ", mImageData=" + mImageData
				+ ", mImageUrl=" + mImageUrl + ", mIsNewTask=" + mIsNewTask
				+ ", mMimeType=" + mMimeType + ", mName=" + mName
				+ ", mPassWord=" + mPassWord + ", mPercentage=" + mPercentage
				+ ", mProtocol=" + mProtocol + ", mRate=" + mRate
				+ ", mRedirectFileName=" + mRedirectFileName + ", mResType="
				+ mResType + ", mStartTime=" + mStartTime + ", mState="
				+ mState + ", mStopTime=" + mStopTime + ", mStopmillis="
				+ mStopmillis + ", mTotalBytes=" + mTotalBytes + ", mUrl="
				+ mUrl + ", mUserAgent=" + mUserAgent + ", mUserName="
				+ mUserName + ", packageName=" + packageName + ", regeistID="
				+ regeistID + ", resourceID=" + resourceID + ", score="
				+ score + ", type=" + resType
				+ ", extendAttr" + extendAttr + ", taskPostion=" +taskPostion + "]";
	}
    
	public DownloadInfo(){
	}
	
    /**
     * Name must not be null; a file separator is appended to Destination if missing.
     */	   
    public DownloadInfo(String Name,String FileName, String Url, String ImageUrl,
            String Destination) {
        super();
        
        // A null Name prints a stack trace and leaves every field this constructor sets at its
        // default; no exception reaches the caller.
        if (Name == null) {
            try {
                throw new Exception("mUrl and mDestination should not be null");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mName = Name;
            mFileName = FileName;
            mUrl = Url;
            mImageUrl = ImageUrl;
            // The trailing separator lets paths be built as mDestination + mFileName. For example,
            // "/sdcard/dl" becomes "/sdcard/dl/".
            if (Destination.endsWith("" + File.separator)) {
                mDestination = Destination;
            } else {
                mDestination = Destination + File.separator;
            }
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public transient Context mContext;
   
}
