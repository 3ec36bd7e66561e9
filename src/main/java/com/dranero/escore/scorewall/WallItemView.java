/*
 * Builds one list row in code: a 65dp horizontal container with a 64dp icon column, a text column
 * that takes the remaining width, and a 100dp column with a size label above a small button.
 * Public fields expose the icon, text views and button so callers can fill them for each ad. All
 * sizes pass through DeviceInfo.dpToPx, so they scale with screen density.
 */
package com.dranero.escore.scorewall;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;

/**
 * Each view is created once in buildLayout; only the three column containers are private.
 */
public class WallItemView extends LinearLayout {
	public LinearLayout container;
	public ImageView icon;
	public TextView titleView;
	public TextView descView;
	public TextView infoView;
	public Button actionButton;
	
	private LinearLayout iconContainer;
	private LinearLayout textContainer;
	private LinearLayout buttonContainer;
	
	public WallItemView(Context context) {
		super(context);
		
		buildLayout(context);
	}
	
	/**
	 * Generate list item appearance
	 * 
	 * @param context
	 */
	private void buildLayout(Context context) {
		// List item container
		container = new LinearLayout(context);
		// The row is 65dp high; the 50dp icon plus its 7dp top and bottom margins needs 64dp of
		// it.
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(context,65)));
		container.setOrientation(HORIZONTAL);
		new WallItemTouchListener(this, context);
    	// Row background is loaded by file name through ImageLoader.
    	container.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_list_down.png"));
		
		// Icon view
		icon = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,50),DeviceInfo.dpToPx(context,50));
		lp.topMargin = DeviceInfo.dpToPx(context,7);   //屏幕分辨率适配
		lp.leftMargin = DeviceInfo.dpToPx(context,14);
		lp.bottomMargin = DeviceInfo.dpToPx(context,7);   //屏幕分辨率适配
		icon.setLayoutParams(lp);
		icon.setBackgroundDrawable(ImageLoader
				.fetchDrawable("icon_default.png"));

		iconContainer = new LinearLayout(context);
		// The 64dp width is the 50dp icon plus its 14dp left margin.
		LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,64),LayoutParams.FILL_PARENT);  //屏幕分辨率适配
		iconContainer.setLayoutParams(wp);
		iconContainer.setGravity(Gravity.CENTER);
		iconContainer.addView(icon);
		container.addView(iconContainer, 0);
			
		// Title view
		titleView = new TextView(context);
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tlp.topMargin = DeviceInfo.dpToPx(context,7);
		tlp.leftMargin = DeviceInfo.dpToPx(context,12);
		tlp.rightMargin = DeviceInfo.dpToPx(context,10);  //屏幕分辨率适配
		titleView.setLayoutParams(tlp);
		titleView.setTextColor(Color.rgb(92, 90, 90));  //颜色
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);  //屏幕分辨率适配
		titleView.getPaint().setFakeBoldText(true);
		// Long titles stay on one line and scroll as a marquee, which Android runs only while the
		// view is selected; -1 repeats it without end.
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE); //屏幕分辨率适配
		titleView.setMarqueeRepeatLimit(-1); //屏幕分辨率适配
		// Id 1001 is the anchor named by descView's BELOW rule.
		titleView.setId(1001);
		
		descView = new TextView(context);
		RelativeLayout.LayoutParams dlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dlp.addRule(RelativeLayout.BELOW,1001);
		dlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		dlp.topMargin = DeviceInfo.dpToPx(context,0);
		dlp.leftMargin = DeviceInfo.dpToPx(context,12);
		dlp.rightMargin = DeviceInfo.dpToPx(context,10);  //屏幕分辨率适配
		descView.setLayoutParams(dlp);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);  //屏幕分辨率适配
		descView.setId(1002);
		descView.setTextColor(Color.rgb(166, 0, 0));  //颜色
		
		textContainer = new LinearLayout(context);
		// Weight 1.0 gives this column whatever width the fixed icon and button columns leave.
		LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		hp.leftMargin = DeviceInfo.dpToPx(context,12);
		hp.topMargin = DeviceInfo.dpToPx(context,7);
		
		textContainer.setLayoutParams(hp);
		textContainer.addView(titleView);
		textContainer.addView(descView);
		textContainer.setOrientation(LinearLayout.VERTICAL);
		// Appended at the current child count, so it sits right after the icon column.
		container.addView(textContainer, container.getChildCount());
		
		// Size view
		infoView = new TextView(context);
		
		// Download button
		actionButton = new Button(context);

		// Size view
		infoView.setTextColor(Color.rgb(98, 98, 100));
		infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);   //屏幕分辨率适配
		// A 75dp label plus its 25dp left margin fills the 100dp button column.
		LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,75), LayoutParams.WRAP_CONTENT);  //屏幕分辨率适配
		ip.leftMargin = DeviceInfo.dpToPx(context,25);
		ip.topMargin = DeviceInfo.dpToPx(context,7);
		infoView.setLayoutParams(ip);
		
		// The button is a fixed 46 by 24dp with a 23dp left margin.
		LinearLayout.LayoutParams abtnlp = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,46),DeviceInfo.dpToPx(context,24));
		abtnlp.topMargin = DeviceInfo.dpToPx(context,2);   //屏幕分辨率适配
		abtnlp.leftMargin = DeviceInfo.dpToPx(context,23);

		actionButton.setLayoutParams(abtnlp);
		// Only right padding is set, shifting the button text 2dp to the left.
		actionButton.setPadding(0, 0, DeviceInfo.dpToPx(context,2), 0);
		actionButton.setTextColor(Color.rgb(92,90,90));  //颜色
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);  //屏幕分辨率适配
		actionButton.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_small_free_button.png"));

		buttonContainer = new LinearLayout(context);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,100),LayoutParams.FILL_PARENT);  //屏幕分辨率适配
		buttonContainer.setLayoutParams(bp);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		buttonContainer.addView(infoView);
		buttonContainer.addView(actionButton);
		
		// Added last, so the order is icon, text, then button column.
		container.addView(buttonContainer, container.getChildCount());
		
		// The filled container is this view's only child.
		addView(container);
	}

}
