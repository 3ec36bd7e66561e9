/*
 * Builds the wall screen as a vertical LinearLayout. From top to bottom it holds a title bar with
 * a centered title, a BannerView from BannerFactory, a 12 dp white spacer, and a FrameLayout that
 * holds a GridView and takes the remaining height. The views are kept in public fields so the
 * activity and its handler can attach the loading view, adapter and banner images.
 */
package com.dranero.escore.ninewall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.download.BannerFactory;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.BannerView;

/**
 * 主布局.
 */
public class NineWallLayout extends LinearLayout
{
	/**
	 * All children are built during construction, so the public view fields are set once the
	 * constructor returns.
	 */
	public NineWallLayout(Activity activity, int screenOrientation) 
	{
		super(activity);
		this.buildUi(activity);
	}

	/**
	 * 标题栏.
	 */
	public LinearLayout titleBar;
	/**
	 * 页标题.
	 */
	public TextView titleView;
	/**
	 * 广告视图.
	 */
	public BannerView bannerView;
	/**
	 * 广告列表.
	 */
	public ListView listView;

	/**
	 * Grid
	 */
	public GridView gridView;
	/**
	 * Grid容器
	 */
	public FrameLayout gridContainer;
	
	/**
	 * 构建界面.
	 * 
	 * @param activity 所属Activity
	 */
	private void buildUi(Activity activity) 
	{
		//背景色
		this.setBackgroundColor(Color.rgb(0xd5, 0xd5, 0xd5));
		//宽高、垂直布局
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.setOrientation(VERTICAL);
		
		//TitleView
		titleView = new TextView(activity);
		LayoutParams lpTitleView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setLayoutParams(lpTitleView);
		// A radius of 2 dp with offsets of -1 dp on both axes places the dark shadow up and to the
		// left of the text.
		titleView.setShadowLayer(DeviceInfo.dpToPx(activity, 2), 
				DeviceInfo.dpToPx(activity, -1), DeviceInfo.dpToPx(activity, -1), 
				Color.rgb(0x2f, 0x30, 0x32));
		titleView.setText("精品应用推荐");
		
		titleBar = new LinearLayout(activity);
		LayoutParams lpHeader = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 44));
		titleBar.setLayoutParams(lpHeader);
		titleBar.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
		titleBar.setGravity(Gravity.CENTER);
		titleBar.addView(titleView);
		
		// The title bar goes to index 0; each later child is appended at getChildCount, giving the
		// order title, banner, spacer, grid.
		this.addView(titleBar, 0);
		
		//bannerView
		bannerView = BannerFactory.createBanner(activity, 1);
		this.addView(bannerView, this.getChildCount());
		
		//spacer
		LinearLayout spacer = new LinearLayout(activity);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 12)));
		spacer.setBackgroundColor(Color.WHITE);
		this.addView(spacer, this.getChildCount());
		
		//gridView
		gridContainer = new FrameLayout(activity);
		// Zero-sized leftover handling comes from weight 1.0, which lets the grid container fill
		// whatever height the title, banner and spacer leave.
		LayoutParams lpGridContainer = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F);
		gridContainer.setLayoutParams(lpGridContainer);
		gridContainer.setBackgroundColor(Color.WHITE);
		// addGrid both assigns the gridView field and adds it to the container; the returned
		// container is not needed here.
		this.addGrid(activity, gridContainer);
		this.addView(gridContainer, this.getChildCount());
		
		//refresh layout params and layout again
		LayoutParams lpParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 35));
		// These params replace the 44 dp ones set above, so the bar is laid out at 35 dp.
		titleBar.setLayoutParams(lpParams);
	}

	private FrameLayout addGrid(Context context,FrameLayout frameLayout)
	{
		gridView = new GridView(context);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// 拉伸
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// 背景色
		gridView.setCacheColorHint(Color.TRANSPARENT);
		// 设置列数
		gridView.setNumColumns(SdkConfig.gridColumns);
		
		frameLayout.addView(gridView);
		return frameLayout;
	}
}
