/*
 * Builds the wall's whole screen in code as a vertical stack: a title bar, a banner, and a content
 * area in which a list, topped by a hidden two-tab bar, sits under a translucent bottom bar with
 * explanation and feedback links. The tab and bottom-bar click listeners read this view's
 * package-private fields: they call actionListener and tabListener when set, and share
 * signTabSelected to decide when the list reloads. The public child fields let other code reach
 * the list, tab bar, title bar and banner once the constructor returns.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranero.escore.sdk.download.BannerFactory;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.view.BannerView;

public class ScoreWallView extends LinearLayout {

	/**
	 * The explain and feedback listeners call it after showing their dialogs, and skip it while it
	 * is null.
	 */
	ActionListener actionListener;
	/**
	 * Told of every tab click, even one on the tab already selected; set through setTabListener.
	 */
	TabListener tabListener;
	public LinearLayout titleBar;
	public TextView titleText;
	public BannerView banner;
	public LinearLayout tabBar;
	public ListView listView;
	public FrameLayout contentFrame;
	public RelativeLayout bottomBar;
	/**
	 * True while the sign tab is the selected one; the tab listeners read and flip it so that each
	 * switch reloads the list once.
	 */
	boolean signTabSelected = false;
	
	/**
	 * Takes an Activity rather than a Context because the explain and feedback listeners built in
	 * buildBottomBar need it to show dialogs.
	 */
	public ScoreWallView(Activity context) {
		super(context);
		this.initLayout(context);
	}

	private void initLayout(Activity activity) {
		
		setBackgroundColor(Color.rgb(0xd5, 0xd5, 0xd5));
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		// 标题框
		titleText = new TextView(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setLayoutParams(lp);
		titleText.setShadowLayer(
				DeviceInfo.dpToPx(activity, 2.f),
				DeviceInfo.dpToPx(activity, -1.f),
				DeviceInfo.dpToPx(activity, -1.f), Color.rgb(0x2f, 0x30, 0x32));
		titleText.setText("安装应用获得奖励");
		titleBar = new LinearLayout(activity);
		lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 44.f));
		titleBar.setLayoutParams(lp);
		titleBar.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
		titleBar.setGravity(Gravity.CENTER);
		titleBar.addView(titleText);

		// Index 0 puts the title first; the banner and content area are then appended with
		// getChildCount(), giving title, banner, content from top to bottom.
		addView(titleBar, 0);
		
		// 公告框
		banner = BannerFactory.createBanner(activity, 1);
		addView(banner, getChildCount());
		
		// 背景或列表框
		RelativeLayout content = new RelativeLayout(activity);
		content.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentFrame = new FrameLayout(activity);
		FrameLayout.LayoutParams wp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		contentFrame.setLayoutParams(wp);
		contentFrame.setBackgroundColor(Color.WHITE);
		buildTabContent(activity, contentFrame);
		
		// 内容添加
		content.addView(contentFrame);
		addView(content, getChildCount());
		// 标题框
		lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(activity, 35.f));
		titleBar.setLayoutParams(lp);
		
		// 底框
		bottomBar = buildBottomBar(activity);
		// Added after the frame, the bar is drawn over the bottom of the list; the list's 30dp
		// bottom padding, equal to the bar's height, lets the last row scroll clear of it.
		content.addView(bottomBar);
		// Having a click listener makes the bar clickable, so taps on its empty area are taken by
		// the bar instead of reaching the list rows underneath.
		bottomBar.setOnClickListener(new BottomBarClickListener(this));
		bringChildToFront(bottomBar);
	}

	/**
	 * Fills the given frame with a vertical wrapper holding the tab bar above the list, storing
	 * both in fields, and returns that same frame, which the caller ignores.
	 */
	private FrameLayout buildTabContent(Context context, FrameLayout parent) {
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tabBar = new LinearLayout(context);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		tabBar.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceInfo.dpToPx(getContext(), 30f));
		tabBar.setLayoutParams(layoutParams);
		tabBar.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_list_down.png"));

		TextView scoreTab = new TextView(getContext());
		scoreTab.setText("获取积分");
		scoreTab.setTextColor(Color.rgb(0, 0, 0));
		scoreTab.getPaint().setFakeBoldText(true);
		scoreTab.setGravity(Gravity.CENTER);
		// The score tab starts with the selected style and the sign tab with the unselected one;
		// the tab listeners swap these same two gradients and text colors.
		GradientDrawable selectedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, 
		                          new int[] {Color.parseColor("#E4E9E8"), 
		                        		     Color.parseColor("#F2F4F4"), 
		                        		     Color.parseColor("#E4E9E8")});
		scoreTab.setBackgroundDrawable(selectedBackground);
		
		// RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so a weight of 1 on each tab
		// splits the tab bar's width in half.
		RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
		rp.weight = 1.f;
		scoreTab.setLayoutParams(rp);
		rp = new RadioGroup.LayoutParams(
				RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
		rp.weight = 1.f;
		
		final TextView signTab = new TextView(getContext());
		signTab.setText("我的签到簿");
		signTab.setGravity(Gravity.CENTER);
		signTab.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		signTab.getPaint().setFakeBoldText(true);
		GradientDrawable unselectedBackground = new GradientDrawable(Orientation.TOP_BOTTOM, 
		                          new int[] {Color.parseColor("#CCCCCC"), 
		                        		     Color.parseColor("#9A9A9A"),
		                        		     Color.parseColor("#CCCCCC")});
		signTab.setBackgroundDrawable(unselectedBackground);
        // Each listener gets both tabs so it can style the clicked one as selected and the other
        // as unselected.
        signTab.setOnClickListener(new SignTabClickListener(this, signTab, scoreTab));
        scoreTab.setOnClickListener(new ScoreTabClickListener(this, scoreTab, signTab));
        signTab.setLayoutParams(rp);
        
        tabBar.addView(scoreTab);
        tabBar.addView(signTab);
        
        listView = new ListView(context);
        listView.setLayoutParams(new FrameLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setFocusable(true);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // With a divider height of 0 and no divider, rows are drawn with no separators between
        // them.
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setPadding(0, 0, 0, DeviceInfo.dpToPx(getContext(), 30f));
		
        wrapper.addView(tabBar);
        wrapper.addView(listView);
        parent.addView(wrapper);
        // Hidden at first; WallHandler's case 4 shows it when SdkConfig.signTabEnabled is not 0.
        tabBar.setVisibility(View.GONE);
		
		return parent;
	}

	/**
	 * Builds a 30dp bar pinned to the bottom of its RelativeLayout parent, with the explain link
	 * on the left and the feedback link on the right, each 10dp from its edge.
	 */
	private RelativeLayout buildBottomBar(Activity activity) {
		RelativeLayout infoBar = new RelativeLayout(activity);
		infoBar.setGravity(Gravity.CENTER_VERTICAL);
		infoBar.setBackgroundColor(Color.argb(200, 20, 20, 20));
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceInfo.dpToPx(getContext(), 30.0f));
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		infoBar.setLayoutParams(rp);
		TextView explain = new TextView(activity);
		explain.setText("赠送积分说明");
		explain.setTextColor(Color.WHITE);
		explain.setOnClickListener(new ExplainClickListener(this, activity));
		TextView feedback = new TextView(activity);
		feedback.setId(10000);
		feedback.setText("问题反馈");
		feedback.setTextColor(Color.WHITE);
		feedback.setOnClickListener(new FeedbackClickListener(this, activity));
		infoBar.addView(explain);
		infoBar.addView(feedback);
		rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rp.leftMargin = DeviceInfo.dpToPx(getContext(), 10.0f);
		RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rp2.rightMargin = DeviceInfo.dpToPx(getContext(), 10.0f);
		explain.setLayoutParams(rp);
		feedback.setLayoutParams(rp2);
		return infoBar;
	}
	
	/**
	 * Replaces any earlier listener; passing null stops tab notifications.
	 */
	public void setTabListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}
}
