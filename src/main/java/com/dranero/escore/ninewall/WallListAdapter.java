/*
 * Feeds a list view with wall entries held in a raw List of WallInfo given through setWallInfos;
 * getCount treats a missing list as empty. getView reuses row views through a WallViewHolder kept
 * in each row's tag and built once by createViewHolder, then rebinds the icon loaded from its URL,
 * the grip image and the title, and attaches a fresh WallItemClickListener that reads this
 * adapter's context and list. When the final row is bound and ShowWallNineActivity.pageIndex has
 * not passed SdkConfig.wallPageCount, it sends message 7 to that activity's static handler, so
 * binding the last row is what signals the activity.
 */
package com.dranero.escore.ninewall;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.List;

public class WallListAdapter extends BaseAdapter {

    Context context;
    /**
     * Raw list, read directly by WallItemClickListener through package access and cast to WallInfo
     * at each use; it is null until setWallInfos runs, and getItem does not guard that case.
     */
    List wallInfos;


    public WallListAdapter(Context context) {
        this.context = context;
    }

    public void setWallInfos(List wallInfos) {
        this.wallInfos = wallInfos;
    }

    @Override
    public int getCount() {
        return this.wallInfos != null ? this.wallInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.wallInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the entries
        // themselves.
        return position;
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WallViewHolder holder;
        // First use of a row slot: build the view tree and keep the holder in the tag, so a
        // recycled convertView hands the same holder back.
        if (convertView == null) {
            holder =  this.createViewHolder();
            convertView = holder.rootView;
            convertView.setTag(holder);
        } else {
            holder = (WallViewHolder)convertView.getTag();
        }

        // Every part is rebound on each call because a recycled holder still shows the icon and
        // title of whatever position it last held.
        UrlImageLoader.INSTANCE.display(this.context, ((WallInfo)this.wallInfos.get(position)).generalInfo.wall_icon_Url, holder.iconView, 100, 100);
        holder.gripView.setImageDrawable(ImageLoader.fetchDrawable("grip_icon_defaut.png"));
        holder.titleView.setText(((WallInfo)this.wallInfos.get(position)).generalInfo.wall_left_second);
        // A new listener per bind, so the captured position always matches the row's current
        // position rather than the one it was first built for.
        holder.rootView.setOnClickListener(new WallItemClickListener(this, position));
        // Example: with 10 entries, binding position 9 sends message 7 while pageIndex is at most
        // wallPageCount; the check runs on every bind of that row, so scrolling back over it can
        // send the message again.
        if (position == this.getCount() - 1 && ShowWallNineActivity.pageIndex <= SdkConfig.wallPageCount) {
            ShowWallNineActivity.instance.handler.sendEmptyMessage(7);
        }
        return convertView;
    }

    /**
     * Row tree: a 104dp-high RelativeLayout holding a vertical, horizontally centred LinearLayout
     * (a 93x78dp image box over the title), plus a 2dp left line and a 2dp bottom line.
     */
    private WallViewHolder createViewHolder() {
        WallViewHolder holder = new WallViewHolder(this);
        holder.iconView = new ImageView(this.context);
        holder.gripView = new ImageView(this.context);
        holder.imageContainer = new RelativeLayout(this.context);
        // One imageParams object serves both icon and grip, so they share size and place inside
        // imageContainer; the grip is added first, so the icon draws over it.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(this.context, 93.0F), DeviceInfo.dpToPx(this.context, 78.0F));
        AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(DeviceInfo.dpToPx(this.context, 93.0F), DeviceInfo.dpToPx(this.context, 78.0F));
        holder.iconView.setPadding(0, DeviceInfo.dpToPx(this.context, 10.0F), 0, DeviceInfo.dpToPx(this.context, 10.0F));
        holder.iconView.setLayoutParams(imageParams);
        holder.gripView.setLayoutParams(imageParams);
        holder.gripView.setPadding(0, DeviceInfo.dpToPx(this.context, 10.0F), 0, DeviceInfo.dpToPx(this.context, 10.0F));
        holder.imageContainer.setLayoutParams(listParams);
        holder.imageContainer.addView(holder.gripView);
        holder.imageContainer.addView(holder.iconView);
        holder.titleView = new TextView(this.context);
        // Reassigning listParams leaves views that already received the earlier object unchanged.
        listParams = new AbsListView.LayoutParams(DeviceInfo.dpToPx(this.context, 85.0F), AbsListView.LayoutParams.WRAP_CONTENT);
        holder.titleView.setLayoutParams(listParams);
        holder.titleView.setGravity(Gravity.CENTER);
        holder.titleView.setMaxLines(2);
        holder.titleView.setTextColor(Color.rgb(59, 62, 71));
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        // The -3dp top padding pulls the title up toward the image box above it.
        holder.titleView.setPadding(DeviceInfo.dpToPx(this.context, 10.0F), DeviceInfo.dpToPx(this.context, -3.0F), DeviceInfo.dpToPx(this.context, 10.0F), DeviceInfo.dpToPx(this.context, 7.0F));
        holder.titleView.getPaint().setFakeBoldText(true);
        // This later call overrides setMaxLines(2) above, so the title shows a single line.
        holder.titleView.setMaxLines(1);
        LinearLayout contentLayout = new LinearLayout(this.context);
        contentLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(this.context, 104.0F)));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(holder.imageContainer);
        contentLayout.addView(holder.titleView);
        // Bottom divider line
        ImageView bottomLine = new ImageView(this.context);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(this.context, 2.0F));
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine.setLayoutParams(bottomParams);
        // Left divider line
        ImageView leftLine = new ImageView(this.context);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(this.context, 2.0F), RelativeLayout.LayoutParams.MATCH_PARENT);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLine.setLayoutParams(leftParams);
        // Children added after contentLayout draw on top of it, so the divider lines stay visible
        // over the content.
        holder.rootView = new RelativeLayout(this.context);
        listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(this.context, 104.0F));
        holder.rootView.setLayoutParams(listParams);
        holder.rootView.addView(contentLayout);
        holder.rootView.addView(leftLine);
        holder.rootView.addView(bottomLine);
        return holder;
    }

}
