/*
 * Supplies list rows for the recommendation wall from WallInfo entries. addItems appends entries
 * into a list created on first use, and getView reuses or builds a WallItemView for each row. It
 * fills the title, subtitle and icon from the entry's generalInfo, styles the action button from
 * the entry's state, and attaches fresh click and long-click listeners. The selected position,
 * which WallItemDetailClickListener updates on a row click, decides which row's title is marked
 * selected, and that is what makes its marquee scroll.
 */
package com.dranero.escore.recommendwall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.List;

public class WallAdapter extends BaseAdapter {

	/**
	 * Defaults to 0, so the first row's title is selected until another position is set.
	 */
	private int selectedPosition;

	/**
	 * Package-visible because the listeners use it to start activities.
	 */
	Context context;
	/**
	 * Stays null until the first addItems call; getCount reports 0 while it is null.
	 */
	private List items = null;

	/**
	 * Points at the row currently being bound and is reset at the start of every getView.
	 */
	private WallItemView cachedItemView;

	/**
	 * Both button backgrounds are loaded once here and shared by every row.
	 */
	private Drawable normalButtonBackground;

	private Drawable completedButtonBackground;

	private int itemStyle;

	public WallAdapter(Context context, int itemStyle) {
		this.context = context;
		this.itemStyle = itemStyle;

		normalButtonBackground=ImageLoader.fetchDrawable("wall_small_free_button.png");
		completedButtonBackground=ImageLoader.fetchDrawable("wall_small_free_button.png");
	}

	/**
	 * Appends without notifying the list, so callers must call notifyDataSetChanged. A null or
	 * empty argument still creates the list: on a fresh adapter addItems(null) leaves getCount at
	 * 0 but makes getItems non-null.
	 */
	public void addItems(List items) {
		if (this.items == null) {
			this.items = new ArrayList();
		}
		if (items != null && items.size() > 0) {
			this.items.addAll(items);
		}
	}

	/**
	 * Only stores the value; rows change when they are next bound by getView.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int getCount() {
		if(items == null){
			return 0;
		}
		return items.size();
	}

	public Object getItem(int position) {
		if(items.size()==0){
			return null;
		}else{
			return items.get(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	public List getItems() {
		return items;
	}

	/**
	 * Synchronized on the adapter, so concurrent callers run the base notification one at a time.
	 */
	public synchronized void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		cachedItemView = null;

		// A view built here stores itself as its own tag, so a recycled convertView can be cast
		// back from getTag.
		if (convertView == null) {// 不存在已经创建好的view
			cachedItemView = new WallItemView(context, itemStyle);
			convertView = cachedItemView;
			convertView.setTag(cachedItemView);
		} else {
			cachedItemView = (WallItemView) convertView.getTag();
		}

		// Must be set both ways, because a recycled row may still carry the selection from its
		// previous position.
		if (selectedPosition == position) {
			cachedItemView.title.setSelected(true);
		} else {
			cachedItemView.title.setSelected(false);
		}

		WallInfo info = (WallInfo) items.get(position);

		// Null text fields are shown as an empty string.
		cachedItemView.subtitle.setText(info.generalInfo.wall_desc==null?"":info.generalInfo.wall_desc);

		cachedItemView.title.setText(info.generalInfo.wall_left_second==null?"":info.generalInfo.wall_left_second);

		UrlImageLoader.INSTANCE.display(context,info.generalInfo.wall_icon_Url,cachedItemView.icon,100,100);
		// State 1 uses the normal text with 10dp padding on both sides. State 3 uses the completed
		// text, right-aligned with right padding only. Any other state picks its text by ad_type,
		// where 1 gives the completed text, with the normal layout.
		switch (info.state) {
		case 1:
			cachedItemView.actionButton.setText(ErrorMessages.normalButtonText);
			cachedItemView.actionButton.setPadding(DeviceInfo.dpToPx(context, 10), 0, DeviceInfo.dpToPx(context, 10), 0);
			cachedItemView.actionButton.setGravity(Gravity.CENTER_VERTICAL);
			cachedItemView.actionButton.setTextColor(Color.rgb(92, 90, 90));
			cachedItemView.actionButton.setShadowLayer(DeviceInfo.dpToPx(context, 1), DeviceInfo.dpToPx(context, -1), DeviceInfo.dpToPx(context, -1), Color.rgb(206, 208, 208));
			cachedItemView.actionButton.setBackgroundDrawable(normalButtonBackground);
			break;
		case 3:
			cachedItemView.actionButton.setText(ErrorMessages.completedButtonText);
			cachedItemView.actionButton.setPadding(0, 0, DeviceInfo.dpToPx(context, 10), 0);
			cachedItemView.actionButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			cachedItemView.actionButton.setTextColor(Color.rgb(92, 90, 90));
			cachedItemView.actionButton.setShadowLayer(DeviceInfo.dpToPx(context, 1), DeviceInfo.dpToPx(context, -1), DeviceInfo.dpToPx(context, -1), Color.rgb(206, 208, 208));
			cachedItemView.actionButton.setBackgroundDrawable(completedButtonBackground);
			break;
		default:
			if (info.ad_type==1){
				cachedItemView.actionButton.setText(ErrorMessages.completedButtonText);
			}else {
				cachedItemView.actionButton.setText(ErrorMessages.normalButtonText);
			}
			cachedItemView.actionButton.setPadding(DeviceInfo.dpToPx(context, 10), 0, DeviceInfo.dpToPx(context, 10), 0);
			cachedItemView.actionButton.setGravity(Gravity.CENTER_VERTICAL);
			cachedItemView.actionButton.setTextColor(Color.rgb(92, 90, 90));
			cachedItemView.actionButton.setShadowLayer(DeviceInfo.dpToPx(context, 1),DeviceInfo.dpToPx(context, -1),DeviceInfo.dpToPx(context, -1),Color.rgb(206, 208, 208));
			cachedItemView.actionButton.setBackgroundDrawable(normalButtonBackground);
			break;
		}

			// New listeners are made on every bind so they capture this row's current entry and
			// position, not those of the row's earlier use.
			cachedItemView.actionButton.setOnClickListener(new WallButtonClickListener(WallAdapter.this, info));
			// 部分文字长按时显示滚动字幕
			cachedItemView.container.setOnLongClickListener(new WallTitleLongClickListener(WallAdapter.this, cachedItemView.title));
		cachedItemView.container.setOnClickListener(new WallItemDetailClickListener(WallAdapter.this, info, position));

		return convertView;
	}

}
