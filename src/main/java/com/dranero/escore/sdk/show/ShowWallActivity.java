/*
 * Runs a full-screen app wall. The static launch method resets the shared paging state and starts
 * this activity in a new task, guarded by a static launching flag that onDestroy clears. onCreate
 * builds a WallLayout for the requested page type, adds a WallListView and, when the network is
 * available and the static started flag is still false, starts one WallLoadTask thread.
 * refreshWall rebuilds the banner strip from SdkConfig.bannerApps and, with two or more banners,
 * starts a BannerSlideTask thread that works with currentIndex, sliding and the paired in and out
 * animation lists. The static instance and wallItems expose the live activity and its item list,
 * and onDestroy interrupts both threads and clears these references.
 */
package com.dranero.escore.sdk.show;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.e.PageContainer;
import com.dranero.escore.sdk.e.WallLayout;
import com.dranero.escore.sdk.e.WallListView;
import com.dranero.escore.sdk.e.WallPager;
import com.dranero.escore.sdk.util.ImageLoader;
import com.dranero.escore.sdk.util.ScreenUtil;
import com.dranero.escore.sdk.widget.AppInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShowWallActivity extends Activity {
	private long startTime;
	WallPager pagerView = null;
	PageContainer pageContainer = null;
	/**
	 * Replaced by a new empty list in every initViews, so items from an earlier wall do not carry
	 * over.
	 */
	public static List wallItems = null;
	List pendingItems = null;
	WallLayout wallLayout;
	WallListView wallContent;
	public static ShowWallActivity instance = null;
	private Thread loaderThread;
	/**
	 * Reset to 1 by each launch call.
	 */
	static int pageIndex = 1;
	/**
	 * Makes the loader start at most once per launch: launch sets it false and the first
	 * checkNetworkAndLoad sets it true, so an activity created again without a new launch call
	 * starts no loader.
	 */
	static boolean started = false;
	/**
	 * Set by launch and cleared in onDestroy; while set, further launch calls return at once, so
	 * two quick calls start only one activity.
	 */
	private static boolean launching = false;
	public Handler handler = new WallHandler(this);
	
	int currentIndex = 0;
	List inAnimations;
	List outAnimations;
	boolean sliding;
	private Thread slideThread;
	int pageType;

	public static void launch(Context appContext, int pageType) {
		if (launching) {
			return;
		}
		launching = true;
		started = false;
		pageIndex = 1;
		SdkConfig.wallPosition = 0;
		SdkConfig.wallCount = 0;
		Intent intent = new Intent(appContext, ShowWallActivity.class);
		intent.putExtra("page_type", pageType);
		// Needed because appContext need not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(intent);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Falls back to page type 1 when the intent carries no page_type extra.
		pageType = getIntent().getIntExtra("page_type", 1);
		startTime = System.currentTimeMillis();
		try {
			wallLayout = new WallLayout(this, pageType);
			wallLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			setContentView(wallLayout);
			// initViews must run first because checkNetworkAndLoad calls bringToFront on the
			// wallContent it creates.
			initViews();
			checkNetworkAndLoad();
		} catch (Exception err) {
			LogUtil.debug("[ERR]", "onCreate: " + err);
			finish();
		}
	}

	private void initViews() {
		// Publishes this activity through the static field until onDestroy clears it.
		instance = this;
		wallContent = new WallListView(this);
		wallItems = new LinkedList();
		pendingItems = new LinkedList();
		if (pageType == 2) {
			wallLayout.contentLayout.addView(wallContent);
		} else {
			wallLayout.contentLayout.addView(wallContent);
		}
	}

	private void checkNetworkAndLoad() {
		// Without a network the activity shows a toast and finishes, leaving started untouched;
		// the next launch call resets it anyway.
		if (!ScreenUtil.isNetworkAvailable(this)) {
			Toast.makeText(this, "当前网络不可用, 请检查网络!", Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			// Bring the list view to the front
			wallContent.bringToFront();
			if (started == false) {
				started = true;
				startLoader();
			}
		}
	}

	final void startLoader() {
		loaderThread = new Thread(new WallLoadTask(this));
		loaderThread.start();
	}

	/**
	 * Stops the loader and banner threads and clears launching so launch() will work again. It
	 * then drops the wallLayout callbacks, the reference itself and instance.
	 */
	protected void onDestroy() {
		long duration = System.currentTimeMillis() - startTime;
		// interrupt only sets the thread's interrupt flag; each thread stops only if its task
		// reacts to that flag or to sliding.
		if (loaderThread != null) {
			if (loaderThread.isAlive()) {
				loaderThread.interrupt();
			}
		}
		sliding = false;
		if (slideThread != null) {
			if (slideThread.isAlive()) {
				slideThread.interrupt();
			}
		}
		launching = false;
		if (wallLayout != null) {
			// Clears the layout's callback and listener before dropping the layout, so they stop
			// referring back to this activity.
			wallLayout.callback = null;
			wallLayout.listener = null;
		}
		wallLayout = null;
		instance = null;
		super.onDestroy();
	}

	/**
	 * Each call clears sliding and interrupts any running slide thread before resetting
	 * currentIndex to 0 and rebuilding the animations and banner images, so the old slide thread
	 * is signalled before a new one starts.
	 */
	final void refreshWall() {
		currentIndex = 0;
		sliding = false;
		if (slideThread != null) {
			if (slideThread.isAlive()) {
				slideThread.interrupt();
			}
		}
		slideThread = null;
		initAnimations(getApplicationContext());
		wallLayout.bannerLayout.removeAllViews();
		// Each banner is a full screen width by 126 dp image, stretched with FIT_XY, whose click
		// is handled by a BannerClickListener for that app.
		for (int i = 0; i < SdkConfig.bannerApps.size(); i++) {
			AppInfo app = (AppInfo) SdkConfig.bannerApps.get(i);
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					SdkConfig.screenWidth,
					ScreenUtil.dip2px(this, 126.0F)));
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageDrawable(ImageLoader.loadImage(
					ShowWallActivity.instance, app.imageUrl, null));
			imageView.setOnClickListener(new BannerClickListener(this, app));
			wallLayout.bannerLayout.addView(imageView);
		}
		// A single banner is shown without sliding, and an empty list leaves the strip empty with
		// no slide thread.
		if (SdkConfig.bannerApps.size() > 1) {
			sliding = true;
			slideThread = new Thread(new BannerSlideTask(this));
			slideThread.start();
		}
	}

	/**
	 * The two lists form matched pairs by index: 0 fade, 1 vertical slide, 2 horizontal slide, 3
	 * zoom, every animation lasting 2500 ms.
	 */
	private void initAnimations(Context context) {
		inAnimations = new ArrayList();
		inAnimations.add(fadeInAnimation(context));
		inAnimations.add(slideInFromBottom(context));
		inAnimations.add(slideInFromLeft(context));
		inAnimations.add(zoomInAnimation(context));
		outAnimations = new ArrayList();
		outAnimations.add(fadeOutAnimation(context));
		outAnimations.add(slideOutToTop(context));
		outAnimations.add(slideOutToLeft(context));
		outAnimations.add(zoomOutAnimation(context));
	}

	private AnimationSet fadeInAnimation(Context context) {
		Animation animation = new AlphaAnimation(0.0F, 1.0F);
		animation.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		return set;
	}

	private AnimationSet fadeOutAnimation(Context context) {
		Animation animation = new AlphaAnimation(1.0F, 0.0F);
		animation.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		return set;
	}

	/**
	 * The vertical move is only 1 dp, so this transition looks almost like a plain cut.
	 */
	private AnimationSet slideInFromBottom(Context context) {
		Animation animation = new TranslateAnimation(0.0F, 0.0F,
				ScreenUtil.dip2px(context, 1.0F), 0.0F);
		animation.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		return set;
	}

	private AnimationSet slideOutToTop(Context context) {
		Animation animation = new TranslateAnimation(0.0F, 0.0F, 0.0F,
				-ScreenUtil.dip2px(context, 1.0F));
		animation.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		return set;
	}

	/**
	 * Starts one screen width to the right, a positive x offset, and slides to its resting place
	 * at 0.
	 */
	private AnimationSet slideInFromLeft(Context context) {
		Animation animation = new TranslateAnimation(SdkConfig.screenWidth,
				0.0F, 0.0F, 0.0F);
		animation.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		return set;
	}

	/**
	 * Moves from rest to one screen width to the left, off the screen.
	 */
	private AnimationSet slideOutToLeft(Context context) {
		Animation animation = new TranslateAnimation(0.0F,
				-SdkConfig.screenWidth, 0.0F, 0.0F);
		animation.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(animation);
		return set;
	}

	private AnimationSet zoomInAnimation(Context context) {
		Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
		alphaAnimation.setDuration(2500L);
		// The image starts at twice its size and shrinks to normal about its centre while fading
		// in.
		Animation scaleAnimation = new ScaleAnimation(2.0F, 1.0F, 2.0F,
				1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		scaleAnimation.setDuration(2500L);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(alphaAnimation);
		animSet.addAnimation(scaleAnimation);
		return animSet;
	}

	/**
	 * The scale pivot is absolute 0,0, so the image shrinks toward its top-left corner, unlike
	 * zoomInAnimation which pivots about its centre.
	 */
	private AnimationSet zoomOutAnimation(Context context) {
		Animation alphaAnim = new AlphaAnimation(1.0F, 0.0F);
		alphaAnim.setDuration(2500L);
		Animation scaleAnim = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
				0.0F, 0.0F);
		scaleAnim.setDuration(2500L);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(alphaAnim);
		set.addAnimation(scaleAnim);
		return set;
	}

}
