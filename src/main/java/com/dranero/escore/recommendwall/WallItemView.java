/*
 * Builds one wall row in code: a horizontal container 65dp tall with a 64dp icon column, a
 * weighted text area and a 90dp button column. The public icon, title, subtitle, actionButton and
 * container fields are what WallAdapter fills in and wires listeners to, so they must exist after
 * construction. All sizes pass through DeviceInfo.dpToPx, so they scale with screen density.
 */
package com.dranero.escore.recommendwall;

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

public class WallItemView extends LinearLayout {


	public ImageView icon;

	private RelativeLayout textLayout;

	public TextView title,subtitle;
	public TextView timeText;
	public Button actionButton;

	private LinearLayout iconLayout;
	private RelativeLayout buttonLayout;

	public LinearLayout container;

	public WallItemView(Context context, int itemStyle) {
		super(context);
		initViews(context,itemStyle);
	}

	private void initViews(Context context, int itemStyle) {
		container=new LinearLayout(context);

		container.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					DeviceInfo.dpToPx(context,65)));

		container.setOrientation(LinearLayout.HORIZONTAL);
		new WallItemBackground(this, context);
		container.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_list_down.png"));

		//icon
		icon=new ImageView(context);

		// A 50dp icon inside the 64dp column, with 7dp top and bottom margins and a 14dp left
		// margin, fits within the 65dp row height.
		LinearLayout.LayoutParams iconImageParam=new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,50),DeviceInfo.dpToPx(context,50));
		iconImageParam.topMargin=DeviceInfo.dpToPx(context,7);
		iconImageParam.leftMargin=DeviceInfo.dpToPx(context,14);
		iconImageParam.bottomMargin=DeviceInfo.dpToPx(context,7);
		icon.setLayoutParams(iconImageParam);

		icon.setBackgroundDrawable(ImageLoader.fetchDrawable("icon_default.png"));
		iconLayout=new LinearLayout(context);
		LinearLayout.LayoutParams iconLayoutParam=new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context,64),LayoutParams.FILL_PARENT);
		iconLayout.setLayoutParams(iconLayoutParam);
		iconLayout.setGravity(Gravity.CENTER);

		iconLayout.addView(icon);

		// Index 0 makes the icon column the leftmost child.
		container.addView(iconLayout,0);

		//标题
		title=new TextView(context);
		RelativeLayout.LayoutParams title_layout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		title_layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		title_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		title_layout_params.topMargin=DeviceInfo.dpToPx(context,7);
		title_layout_params.leftMargin=DeviceInfo.dpToPx(context,12);
		title_layout_params.rightMargin=DeviceInfo.dpToPx(context,10);

		title.setLayoutParams(title_layout_params);
		title.setTextColor(Color.rgb(47, 48, 50));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		title.getPaint().setFakeBoldText(true);

		// 实现在一行显示，要设置以下两条属性。
		title.setSingleLine();
		// Marquee ellipsizing only scrolls while the view is selected. WallAdapter and
		// WallTitleLongClickListener set that selection.
		title.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		// A limit of -1 makes the marquee repeat indefinitely.
		title.setMarqueeRepeatLimit(-1);
		// The subtitle's BELOW rule refers to this id, so the two must stay equal.
		title.setId(1001);

		// 副标题
		subtitle=new TextView(context);
		RelativeLayout.LayoutParams subtitle_layout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Places the subtitle directly under the title, whatever order the views are added in.
		subtitle_layout_params.addRule(RelativeLayout.BELOW, 1001);
		subtitle_layout_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		subtitle_layout_params.topMargin = DeviceInfo.dpToPx(context, 0);
		subtitle_layout_params.leftMargin = DeviceInfo.dpToPx(context, 12);
		subtitle_layout_params.rightMargin = DeviceInfo.dpToPx(context, 10);

		subtitle.setLayoutParams(subtitle_layout_params);
		subtitle.setTextColor(Color.rgb(47, 48, 50));
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
		subtitle.setId(1002);
		// This gray is the colour the subtitle ends up with.
		subtitle.setTextColor(Color.rgb(98, 102, 103));

		//文字布局
        textLayout=new RelativeLayout(context);
		// Weight 1 lets the text area take whatever width the fixed icon and button columns leave.
		LinearLayout.LayoutParams textLayoutLayoutParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);
		textLayout.setLayoutParams(textLayoutLayoutParams);
		textLayout.addView(subtitle);
		textLayout.addView(title);

		// getChildCount appends after the icon column, so the text area sits in the middle.
		container.addView(textLayout,container.getChildCount());

		timeText=new TextView(context);
		actionButton=new Button(context);
		timeText.setTextColor(Color.rgb(98, 98, 100));
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		RelativeLayout.LayoutParams timelayoutParams
		=new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context,75),LayoutParams.WRAP_CONTENT);
		timeText.setLayoutParams(timelayoutParams);
		timeText.setGravity(Gravity.CENTER_HORIZONTAL);

		// The button is 46dp by 24dp, with a 20dp left margin inside its column.
		RelativeLayout.LayoutParams buttonLayoutParams =
				new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 46),DeviceInfo.dpToPx(context, 24));

		buttonLayoutParams.topMargin = DeviceInfo.dpToPx(context, 0);
		buttonLayoutParams.leftMargin = DeviceInfo.dpToPx(context, 20);

		actionButton.setLayoutParams(buttonLayoutParams);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		// WallAdapter.getView resets the text colour and shadow in every state branch, so these
		// values only show before a row is first bound.
		actionButton.setShadowLayer(DeviceInfo.dpToPx(context, 1), DeviceInfo.dpToPx(context, -1), DeviceInfo.dpToPx(context, -1), Color.rgb(98, 102, 103));

		buttonLayout=new RelativeLayout(context);
		// A fixed 90dp width keeps the button column the same size on every row.
		RelativeLayout.LayoutParams buttonLayoutLayoutParams=new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 90),LayoutParams.FILL_PARENT);
		buttonLayout.setLayoutParams(buttonLayoutLayoutParams);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.addView(actionButton);
		buttonLayout.addView(timeText);

		container.addView(buttonLayout,container.getChildCount());

		// The container is the only direct child, and all click handling is attached to it.
		this.addView(container);
	}



}
