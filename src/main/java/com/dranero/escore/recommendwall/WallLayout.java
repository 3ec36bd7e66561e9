/*
 * Builds the wall's view tree in code: a vertical layout with a title bar, the banner from
 * BannerFactory, and a white content frame holding the list. The activity uses listView, banner
 * and titleBar directly through the public fields.
 */
package com.dranero.escore.recommendwall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranero.escore.sdk.download.BannerFactory;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.BannerView;

public class WallLayout extends LinearLayout {
	public ListView listView;
	public BannerView banner;
	public TextView titleView;
	public FrameLayout contentLayout;
	public LinearLayout titleBar;

	public WallLayout(Activity activity, int wallPageIndex) {
		super(activity);
		buildLayout(activity, wallPageIndex);
	}

	private void buildLayout(Activity activity, int wallPageIndex) {
		// 根布局
		setBackgroundColor(Color.rgb(213, 213, 213));
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		// 标题
		titleView = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setLayoutParams(lp);
		// Offsets of -1dp put the dark shadow above and to the left of the white title text.
		titleView.setShadowLayer(DeviceInfo.dpToPx(activity, 2.0f),
				DeviceInfo.dpToPx(activity, -1.0f),
				DeviceInfo.dpToPx(activity, -1.0f), Color.rgb(47, 48, 50));
		titleView.setText("精品应用推荐");
		// 标题栏
		titleBar = new LinearLayout(activity);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 44.0f));
		titleBar.setLayoutParams(lp1);
		titleBar.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
		titleBar.setGravity(Gravity.CENTER);
		titleBar.addView(titleView);
		addView(titleBar, 0);
		// banner
		banner = BannerFactory.createBanner(activity, wallPageIndex);
		// Adding at getChildCount appends, so the order is title bar, banner, then content.
		addView(banner, getChildCount());
		// 内容部分
		contentLayout = new FrameLayout(activity);
		LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		contentLayout.setLayoutParams(contentParam);
		contentLayout.setBackgroundColor(Color.WHITE);
		addListView(activity, contentLayout, wallPageIndex);
		addView(contentLayout, getChildCount());
		// Replaces the 44dp params set earlier, so the title bar ends up 35dp tall.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 35.0f));
		titleBar.setLayoutParams(lp2);
	}

	private FrameLayout addListView(Context context, FrameLayout layout,
			int pageIndex) {
		listView = new ListView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		listView.setFocusable(true);
		// A transparent cache colour hint keeps the list from painting a solid colour while
		// scrolling. A null divider with height 0 removes row separators.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setDividerHeight(0);
		listView.setDivider(null);
		layout.addView(listView);
		return layout;
	}

}
