/*
 * Serializable holder of detail-page data: an icon URL, seven text lines, a screenshot list and a
 * download flag, all public and mutable.
 */
package com.dranero.escore.sdk.widget;

import java.io.Serializable;
import java.util.List;

public class DetailInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // 详情页
    public String detail_icon_Url; // 软件icon
    public String detail_first; // 第一行
    public String detail_second; // 第二行
    public String detail_third; // 第三行
    public String detail_fourth; // 第四行
    public String detail_fifth; // 第五行
    public String detail_sixth; // 第六行
    public String detail_seventh; // 第七行
    /**
     * This is a raw List, so the compiler does not check its element type.
     */
    public List detail_picturesUrl; // 截图列表
    public int isDownload; // 是否下载
}
