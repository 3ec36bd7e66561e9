/*
 * Shows a detail screen for the app held in SdkConfig.detailApp: onCreate builds a title bar with
 * a back button above a white content area holding a WallListView, then starts a background thread
 * running a DetailLoadTask that is given this activity. The public handler is a DetailHandler
 * bound to the same activity and is created along with it. onResume uses needsRefresh and
 * buttonHolder to switch the two action buttons' text and backgrounds according to whether the
 * app's package is installed, so buttonHolder must be set before needsRefresh becomes true. Any
 * exception while building the layout or starting the load shows the configured error text and
 * closes the screen.
 */
package com.dranero.escore.sdk.show;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.e.ButtonHolder;
import com.dranero.escore.sdk.e.WallListView;
import com.dranero.escore.sdk.ui.ResourceLoader;
import com.dranero.escore.sdk.util.AppUtil;
import com.dranero.escore.sdk.util.ScreenUtil;
import com.dranero.escore.sdk.widget.AppInfo;
import com.dranero.escore.sdk.widget.PopupDialog;

import java.util.List;

public class DetailActivity extends Activity {
	private long startTime;
	private WallListView listView;
	private RelativeLayout titleBar;
	private TextView titleText;
	Button backButton;
	LinearLayout contentLayout;
	List appList;
	AppInfo appInfo;
	ButtonHolder buttonHolder;
	PopupDialog popupDialog;
	/**
	 * Starts false, so the first onResume after onCreate leaves the buttons alone; while true,
	 * every resume re-reads the install state and restyles both buttons.
	 */
	boolean needsRefresh = false;
	public Handler handler = new DetailHandler(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, which is why it comes ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		startTime = System.currentTimeMillis();
		// Read once here for this activity; onResume reads SdkConfig.detailApp again instead of
		// this field, so the two can differ if the static value changes in between.
		appInfo = SdkConfig.detailApp;
		try {
			// The layout is installed before the loader thread starts; if buildLayout throws,
			// startLoading is never reached and the catch closes the activity.
			setContentView(buildLayout());
			startLoading();
		} catch (Exception err) {
			LogUtil.debug("[ERR]", "onCreate: " + err);
			Toast.makeText(this, SdkConfig.texts.errorText, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void startLoading() {
		new Thread(new DetailLoadTask(this)).start();
	}

	private LinearLayout buildLayout() {
		// Title bar
		backButton = new Button(this);
		// Sizes and margins go through ScreenUtil.dip2px so they are given in dp: the back button
		// is 38 by 24 dp, inset 18 dp from the left.
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				ScreenUtil.dip2px(this, 38.0F), ScreenUtil.dip2px(this, 24.0F));
		backParams.leftMargin = ScreenUtil.dip2px(this, 18.0F);
		backButton.setLayoutParams(backParams);
		backButton.setPadding(ScreenUtil.dip2px(this, 3.0F), 0, 0, 0);
		backButton.setTextColor(Color.WHITE);
		backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		backButton.setText(SdkConfig.texts.backText);
		backButton.setGravity(Gravity.CENTER);
		backButton.setOnClickListener(new BackClickListener(this));
		titleText = new TextView(this);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleText.getPaint().setFakeBoldText(true);
		titleText.setLayoutParams(titleParams);
		// Arguments are blur radius 2 dp, then x and y offsets of -1 dp each, which places a dark
		// grey shadow up and to the left of the title text.
		titleText.setShadowLayer(ScreenUtil.dip2px(this, 2.0F),
				ScreenUtil.dip2px(this, -1.0F), ScreenUtil.dip2px(this, -1.0F),
				Color.rgb(47, 48, 50));
		// Any nonzero recommendMode selects the recommendation heading; only 0 selects the
		// install-for-reward heading.
		if (SdkConfig.recommendMode != 0) {
			titleText.setText("精品应用推荐");
		} else {
			titleText.setText("安装应用获得奖励");
		}
		titleBar = new RelativeLayout(this);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ScreenUtil.dip2px(this, 38.0F)));
		titleBar.addView(backButton);
		// Needs both titleBar and backButton to exist already, which is why it runs only after
		// both are created; titleText is added afterwards and so is drawn above the back button.
		updateBackground();
		titleBar.addView(titleText);
		titleBar.setGravity(Gravity.CENTER);
		// Main layout
		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(titleBar);
		// content
		listView = new WallListView(this);
		contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.addView(listView);
		ResourceLoader.loadDrawable("wall_top_background.png");
		root.addView(contentLayout);
		return root;
	}

	/**
	 * Reloads the title bar and back button backgrounds from ResourceLoader; calling it before
	 * buildLayout has created those two views throws a NullPointerException.
	 */
	final void updateBackground() {
		titleBar.setBackgroundDrawable(ResourceLoader
				.loadDrawable("wall_top_background.png"));
		backButton.setBackgroundDrawable(ResourceLoader
				.loadDrawable("detail_back.png"));
	}

	protected void onResume() {
		super.onResume();
		// Check for refresh
		if (needsRefresh) {
			// The install check uses the package of the current SdkConfig.detailApp: installed
			// switches both buttons to the active texts and the down-button images, otherwise they
			// return to the normal texts and images.
			if (AppUtil.isInstalled(this, SdkConfig.detailApp.packageName)) {
				buttonHolder.smallButton.setText(SdkConfig.texts.smallButtonActiveText);
				buttonHolder.bigButton.setText(SdkConfig.texts.bigButtonActiveText);
				// Backgrounds come from the shared SdkConfig.drawables map keyed by file name and
				// are cast to Drawable.
				buttonHolder.smallButton.setBackgroundDrawable((Drawable) SdkConfig.drawables
						.get("detail_small_down_button.png"));
				buttonHolder.bigButton.setBackgroundDrawable((Drawable) SdkConfig.drawables
						.get("detail_big_down_button.png"));
			} else {
				buttonHolder.smallButton.setText(SdkConfig.texts.smallButtonText);
				// Only this branch sets a text colour, so after the active branch the small button
				// keeps whatever colour it had before.
				buttonHolder.smallButton.setTextColor(Color.rgb(92, 90, 90));
				buttonHolder.bigButton.setText(SdkConfig.texts.bigButtonText);
				buttonHolder.smallButton.setBackgroundDrawable((Drawable) SdkConfig.drawables
						.get("detail_small_button.png"));
				buttonHolder.bigButton.setBackgroundDrawable((Drawable) SdkConfig.drawables
						.get("detail_big_button.png"));
			}
		}
	}
	@Override
	protected void onDestroy() {
		long duration = System.currentTimeMillis() - startTime;
		super.onDestroy();
	}
	
}
