/*
 * Feeds the score-wall list. Each row is a WallItemView filled from a WallInfo entry. The action
 * button's label, size and visibility come from the entry's state, ad_type and isDownload,
 * together with the global SdkConfig sign values. Each bind attaches new listeners for the button,
 * a long press on the row, and a tap that opens a detail or web page. The entry list is static, so
 * every adapter instance shares it, and it is cleared only by code outside this class.
 */
package com.dranero.escore.scorewall;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.List;

public class ScoreWallAdapter extends BaseAdapter {

    Context context;
    /**
     * Static and created on first add, so a new adapter sees entries added through earlier
     * instances.
     */
    public static List wallInfos = null;
    /**
     * Row index highlighted by selecting its title view. WallItemDetailClickListener updates it on
     * tap.
     */
    private int selectedPosition;
    /**
     * Only the row being bound; getView resets and overwrites it on every call.
     */
    private WallItemView holder = null;

    public ScoreWallAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces. A null or empty list still creates the backing list, so
     * getCount then returns 0 instead of relying on null.
     */
    public void addWallInfos(List infos) {
        if (wallInfos == null) wallInfos = new ArrayList();
        if (infos != null && infos.size() > 0) {
            wallInfos.addAll(infos);
        }
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getCount() {
        return wallInfos == null ? 0 : wallInfos.size();
    }

    public Object getItem(int position) {
        return wallInfos.size() == 0 ? null : wallInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    public List getWallInfos(){
    	return wallInfos;
    }
  
 
    /**
     * Synchronized so that calls to this method from different threads run one at a time.
     */
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

	/**
	 * Reuses a recycled row through its tag, which is the row view itself, then rewrites every
	 * field. Any property a branch below leaves unset keeps the value from the row's earlier
	 * entry.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = null;
		if(convertView == null ){
			holder = new WallItemView(context);
			convertView = holder;
			convertView.setTag(holder);
		}else{
			holder=(WallItemView) convertView.getTag();
		}
	    if (selectedPosition == position) {
	        holder.titleView.setSelected(true);
	    } else {
	        holder.titleView.setSelected(false);
	    }
	    // Null text fields fall back to empty strings, so reused rows don't show a previous
	    // entry's text.
	    WallInfo wallInfo = (WallInfo) wallInfos.get(position);
	    holder.descView.setText(wallInfo.generalInfo.wall_desc == null ? "" : wallInfo.generalInfo.wall_desc);
	    holder.titleView.setText(wallInfo.generalInfo.wall_left_second ==null? "":wallInfo.generalInfo.wall_left_second);
	    holder.infoView.setText(wallInfo.generalInfo.wall_right == null?"":wallInfo.generalInfo.wall_right);
	    // Loads the icon asynchronously into the row's image view, requested at 100 by 100.
	    UrlImageLoader.INSTANCE.display(context, wallInfo.generalInfo.wall_icon_Url, holder.icon, 100,100);  
		   
	    holder.infoView.setVisibility(View.VISIBLE);
	    // The action button's look and label depend on the sign status and sign-in mode
	    if (SdkConfig.signStatus == 0) {
	        // In this mode the info view is hidden for downloaded entries. It was set visible just
	        // above, so hiding happens again on each bind.
	        if (wallInfo.isDownload == 1) holder.infoView.setVisibility(View.INVISIBLE);
	        // State 3 and ad_type 1 both show the installed label. Otherwise isDownload of 1 picks
	        // the downloaded label, and any other value picks not-downloaded.
	        switch (wallInfo.state) {
	            case 3:{
	                holder.actionButton.setText(ErrorMessages.installedText);
	                break;
	            }
	            default:
	                if(wallInfo.ad_type ==1){
	                    holder.actionButton.setText(ErrorMessages.installedText);
	                }else if (wallInfo.isDownload ==1){
	                    holder.actionButton.setText(ErrorMessages.downloadedText);
	                }else{
	                    holder.actionButton.setText(ErrorMessages.notDownloadedText);
	                }
	                break;
	        }
	
	    } else if (SdkConfig.isSign == 0) {
	    	// Compact 46 by 24 dp button for this mode. The final else branch uses an 80 dp width
	    	// for its longer count label.
	    	LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 46.0F), DeviceInfo.dpToPx(context, 24.0F));
	    	layoutParams.topMargin=DeviceInfo.dpToPx(context, 2.0F);
	    	layoutParams.leftMargin=DeviceInfo.dpToPx(context, 23.0F);
	    	holder.actionButton.setLayoutParams(layoutParams);
	    	holder.actionButton.setPadding(0, 0, DeviceInfo.dpToPx(context, 2.0F), 0);
	    	holder.actionButton.setTextColor(Color.rgb(0x5c, 0x5a, 0x5a));
	    	holder.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	        holder.actionButton.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_small_free_button.png"));
	        switch (wallInfo.state) {
	            case 3:
	                // Sign-in is offered when isDownload is neither 0 nor -1 and is at most
	                // signStatus + 1. With signStatus 2 and isDownload 3, 3 ≥ 3 offers sign-in.
	                // With isDownload 4 the row shows installed and hides the info view.
	                if (wallInfo.isDownload != 0 && wallInfo.isDownload != -1 && SdkConfig.signStatus + 1 >= wallInfo.isDownload) {
	                    holder.actionButton.setText("签到");
	                } else {
	                    holder.infoView.setVisibility(View.INVISIBLE);
	                    holder.actionButton.setText(ErrorMessages.installedText);
	                }
	                break;
	            default:
	                if(wallInfo.ad_type ==1){
	                    holder.actionButton.setText(ErrorMessages.installedText);
	                }else{
	                    switch (wallInfo.isDownload) {
	                        case 0:{
	                            holder.actionButton.setText(ErrorMessages.notDownloadedText);
	                        }
	                            break;
	                        default: {
	                        	// The same threshold as state 3, applied to entries not in state
	                        	// 3. For example, signStatus 0 and isDownload 1 gives 1 ≥ 1, so
	                        	// sign-in is offered.
	                        	if (SdkConfig.signStatus + 1 >= wallInfo.isDownload && wallInfo.isDownload !=-1) {
	                                holder.actionButton.setText("签到");
	                            } else {
	                                holder.infoView.setVisibility(View.INVISIBLE);
	                                holder.actionButton.setText(ErrorMessages.downloadedText);
	                            }
	                        }
	                            break;
	                    }
	                }
	                break;
	        }
	
	    } else {
	        // When neither mode flag is 0, the label shows the remaining sign-in count or an open
	        // action.
	        holder.infoView.setVisibility(View.VISIBLE);
	    	LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 80.0F), DeviceInfo.dpToPx(context, 24.0F));
	    	layoutParams.topMargin=DeviceInfo.dpToPx(context, 2.0F);
	    	layoutParams.leftMargin=DeviceInfo.dpToPx(context, 2.0F);
	    	holder.actionButton.setLayoutParams(layoutParams);
	    	holder.actionButton.setPadding(0, 0, DeviceInfo.dpToPx(context, 2.0F), 0);
	    	holder.actionButton.setTextColor(Color.rgb(0x5c, 0x5a, 0x5a));
	    	holder.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	        holder.actionButton.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_small_free_button.png"));
	        // The count is signStatus + 1 − isDownload. With signStatus 2 and isDownload 1 the
	        // label reads 2 times. A value of -1 switches to the open label.
	        if (wallInfo.isDownload != -1) {
                holder.actionButton.setText("可签到" + (SdkConfig.signStatus + 1 - wallInfo.isDownload) + "次");
            } else {
                holder.actionButton.setText( "打开");
            }
	    }
	    // New listeners are attached on each bind, so a recycled row always acts on the entry and
	    // position it now shows.
	    holder.actionButton.setOnClickListener(new WallButtonClickListener(this, wallInfo));
	    holder.container.setOnLongClickListener(new WallItemLongClickListener(this, holder.titleView));
	    holder.container.setOnClickListener(new WallItemDetailClickListener(this, wallInfo, position));
	
	    return convertView;
	}
}
