/*
 * Serializable holder of the icon and texts shared by the different ad styles, including the ad
 * wall's three left lines, right-side text and description.
 */
package com.dranero.escore.sdk.widget;

import java.io.Serializable;

// 不同广告样式的共有数据
public class GeneralInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 共用数据 不要有多余的数据详情可以放到详情下
    public String wall_icon_Url;

    // 广告墙数据
    public String wall_left_first; // 第一行
    public String wall_left_second; // 第二行
    public String wall_left_third; // 第三行
    public String wall_right; // 右侧推广文字
    public String wall_desc;

}
