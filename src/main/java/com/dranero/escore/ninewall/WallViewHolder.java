/*
 * Holds the views of one grid cell for the adapter to fill; every view field is set after
 * construction and starts as null.
 */
package com.dranero.escore.ninewall;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 九宫格单元格
 */
class WallViewHolder
{
	final WallListAdapter adapter;
	/**
	 * 单元格根布局
	 */
	RelativeLayout rootView;
	/**
	 * 图标容器
	 */
	RelativeLayout imageContainer;
	/**
	 * 图标, 底图
	 */
	ImageView iconView, 
			gripView;
	/**
	 * 标题
	 */
	TextView titleView;

	WallViewHolder(WallListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
