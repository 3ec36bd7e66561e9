/*
 * One wall ad entry: shared GeneralInfo, resource identity and size, download tracking state and
 * banner image settings, all in public mutable fields.
 */
package com.dranero.escore.sdk.widget;

import com.AlsaLia.net.engine.download.DownloadInfo;

import java.io.Serializable;

public class WallInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    public GeneralInfo generalInfo;
    public Integer id;
    public String title;
    public String fileName;
    public String packageName;
    public String resourceUrl;
    public int resourceSize;

    public DownloadInfo downloadInfo = null;
    public int state = 0;

    // 积分Banner
    public String adimage_url;
    public int adimage_width;
    public int adimage_height;
    public int interval;
    public String ad_url;
    public int ad_type;
    public int isDownload; // 是否下载
    public int page_type;
    /**
     * Starts at 30, and score_msg starts empty rather than null.
     */
    public int delay_time = 30;
    public String score_msg = "";
    public int bannerTag;
    public int ownerId;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares generalInfo, downloadInfo and the
        // strings with the original.
        return super.clone();
    }

}
