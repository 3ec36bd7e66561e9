/*
 * Full-screen portrait screen for one wall entry's details. onCreate takes the entry, its index
 * and its ad type from saved state or the launch intent, falling back to
 * ScoreWallAdapter.wallInfos by index. It then builds a title bar and a content area holding a
 * LoadingView, and starts DetailFetchTask on a new thread. DetailHandler, stored in the handler
 * field, later swaps the loading view for a DetailView and sets contentReady. From then on,
 * onResume relabels the panel's buttons on every return, depending on whether the entry's package
 * is installed.
 */
package com.dranero.escore.sdk.view;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AlsaLia.net.engine.LogUtil;
import com.dranero.escore.scorewall.ScoreWallAdapter;
import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.util.PackageUtil;
import com.dranero.escore.sdk.widget.DetailInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

public class DetailActivity extends Activity {

	private LoadingView loadingView;
	DetailView detailPanel;

	private Button nextButton;
	Button closeButton;
	private TextView titleView;
	private RelativeLayout titleLayout;
	LinearLayout contentLayout;

	/**
	 * Static, so it is shared by every instance and read by AdReportTask. A value of 0 adds the
	 * next button and its title; any other value shows only a title.
	 */
	public static int adType;
	/**
	 * Static as well; it is restored in onCreate and written back in onSaveInstanceState.
	 */
	public static int isSignIn;

	WallInfo wallInfo;

	DetailInfo detailInfo;
	/**
	 * Set by DetailHandler once the DetailView is attached. onResume reads detailPanel only when
	 * this is true, because detailPanel is null until then.
	 */
	boolean contentReady = false;
	/**
	 * Position in ScoreWallAdapter.wallInfos, used as the fallback lookup when no wallInfo is
	 * passed; NextAdClickListener increments it.
	 */
	int adIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set no title

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// load params
		if (savedInstanceState != null) {
			// Saved state is read before the intent, so a recreated activity restores the entry,
			// index and type it last saved.
			adIndex = savedInstanceState.getInt("adIndex");
			adType = savedInstanceState.getInt("adType");
			wallInfo = (WallInfo) savedInstanceState.getSerializable("wallInfo");
			if (wallInfo == null) {
				if (ScoreWallAdapter.wallInfos != null && ScoreWallAdapter.wallInfos.size() > 0) {
					wallInfo = (WallInfo) ScoreWallAdapter.wallInfos.get(adIndex);
				}
			}
			// The sign status goes into the shared SdkConfig field rather than an instance field,
			// and onSaveInstanceState saves it back from there.
			SdkConfig.signStatus = savedInstanceState.getInt("sign_status", 0);
			isSignIn = savedInstanceState.getInt("isSignIn", 0);
		} else {
			// When launched from DetailSDK.gotoDetail, the extras hold only wallInfo, so getInt
			// returns 0 for adIndex and adType and the next-button layout is built.
			Bundle extras = getIntent().getExtras();
			adIndex = extras.getInt("adIndex");

			adType = extras.getInt("adType");
			wallInfo = (WallInfo) extras.getSerializable("wallInfo");
			if (wallInfo == null) {
				if (ScoreWallAdapter.wallInfos != null && ScoreWallAdapter.wallInfos.size() > 0) {
					wallInfo = (WallInfo) ScoreWallAdapter.wallInfos.get(adIndex);
				}
			}
			SdkConfig.signStatus = extras.getInt("sign_status", 0);
			isSignIn = extras.getInt("isSignIn", 0);
		}
		// Both sources can leave wallInfo null, for example with no extra and an empty cached
		// list; the screen then shows a short toast and closes before building any layout.
		if (wallInfo == null) {
			Toast.makeText(this, "\u670d\u52a1\u5668\u5fd9....", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// create layout
		try {
			// The layout is set up before loadDetail because DetailHandler later replaces
			// contentLayout's children. Any exception here is logged and closes the screen.
			setContentView(createLayout());
			loadDetail();
		} catch (Exception ex) {
			LogUtil.error("[ERR]", "onCreate: " + ex);
			finish();
		}
	}

	/*
	 * start a background task to load detail info
	 */
	private void loadDetail() {
		// Runs off the UI thread, and nothing here waits for it, so the LoadingView stays until
		// DetailHandler replaces it.
		new Thread(new DetailFetchTask(this)).start();
	}

	/*
	 * create activity layout containing detail content
	 */
	private LinearLayout createLayout() {
		// create root layout
		LinearLayout root = new LinearLayout(this);
		root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		// create title layout close button
		closeButton = new Button(this);
		// Sizes are given in dp and converted to pixels, so the 55 by 24 button keeps the same
		// physical size at any screen density.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(this, 55F), DeviceInfo.dpToPx(this, 24F));
		lp.leftMargin = DeviceInfo.dpToPx(this, 18F);
		closeButton.setLayoutParams(lp);
		closeButton.setPadding(DeviceInfo.dpToPx(this, 3F), 0, 0, 0);
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		closeButton.setText(ErrorMessages.backButtonText);
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setOnClickListener(new CloseClickListener(this));

		// construct title text view
		titleView = new TextView(this);
		lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		titleView.getPaint().setFakeBoldText(true);
		titleView.setLayoutParams(lp);
		titleView.setShadowLayer(DeviceInfo.dpToPx(this, 2F), DeviceInfo.dpToPx(this, -1F), DeviceInfo.dpToPx(this, -1F),
				Color.rgb(47, 48, 50));

		// decide if show next button
		if (adType != 0) { // show title only
			// A nonzero adType uses this title and leaves nextButton null, which skips the
			// next-button block below.
			titleView.setText("\u7cbe\u54c1\u5e94\u7528\u63a8\u8350");
		} else { // show title and next button
			// construct next button
			nextButton = new Button(this);
			lp = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(this, 55F), DeviceInfo.dpToPx(this, 24F));
			lp.rightMargin = DeviceInfo.dpToPx(this, 18F);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			nextButton.setLayoutParams(lp);
			nextButton.setPadding(0, 0, 0, DeviceInfo.dpToPx(this, 3F));
			nextButton.setTextColor(Color.WHITE);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
			nextButton.setText(ErrorMessages.nextButtonText);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setOnClickListener(new NextAdClickListener(this));
			titleView.setText("\u5b89\u88c5\u5e94\u7528\u83b7\u5f97\u5956\u52b1");
		}

		// create detail title layout
		titleLayout = new RelativeLayout(this);
		// The title bar is a fixed 38dp tall and fills the width; the content area below takes the
		// remaining space.
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DeviceInfo.dpToPx(this, 38F)));

		// add components to title layout
		titleLayout.addView(closeButton);

		// if need next button, add it with the back image rotated
		if (nextButton != null) {
			titleLayout.addView(nextButton);

			// The next button reuses the back image rotated 180 degrees so that it points the
			// other way. createBitmap applies the matrix to produce a new bitmap of the same size.
			Bitmap bitmap = ((BitmapDrawable) ImageLoader.fetchDrawable("detail_back.png")).getBitmap();
			Matrix m = new Matrix();
			m.preRotate(180);
			Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			nextButton.setBackgroundDrawable(new BitmapDrawable(rotatedBitmap));
		}
		// Called only after both closeButton and titleLayout exist, since it sets backgrounds on
		// both.
		applyBackground();
		// The title is added after the buttons so that it is drawn over them; it spans the full
		// width with centred text.
		titleLayout.addView(titleView);

		titleLayout.setGravity(Gravity.CENTER);
		root.addView(titleLayout);

		// create loading view
		loadingView = new LoadingView(this);

		// create content layout
		contentLayout = new LinearLayout(this);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		// The LoadingView is the only child until DetailHandler removes it and inserts the
		// DetailView.
		contentLayout.addView(loadingView);

		// add layout to root layout
		root.addView(contentLayout);

		return root;
	}

	private void applyBackground() {
		titleLayout.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
		closeButton.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_back.png"));
	}

	/**
	 * Created during construction, before onCreate, so it already exists when the fetch thread
	 * starts.
	 */
	public Handler handler = new DetailHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume, which comes before the detail arrives; afterwards it runs
		// each time the user returns, for example from an install screen.
		if (contentReady) {
			// Only the text changes between the two branches; both apply the same backgrounds, and
			// only the not-installed branch resets the header text colour.
			if (PackageUtil.isPackageInstalled(this, wallInfo.packageName)) {
				detailPanel.headerButton.setText(ErrorMessages.installedHeaderText);
				detailPanel.actionButton.setText(ErrorMessages.installedActionText);

				detailPanel.headerButton.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_small_free_button.png"));
				detailPanel.actionButton.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_big_button.png"));
			} else {
				detailPanel.headerButton.setText(ErrorMessages.notInstalledHeaderText);
				detailPanel.headerButton.setTextColor(Color.rgb(92, 90, 90));

				detailPanel.actionButton.setText(ErrorMessages.notInstalledActionText);

				detailPanel.headerButton.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_small_free_button.png"));
				detailPanel.actionButton.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_big_button.png"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Clears UrlImageLoader's shared INSTANCE whenever this screen is destroyed.
		UrlImageLoader.INSTANCE.clear();
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys match the ones read in onCreate. Saving wallInfo itself lets a restore work
		// without the cached wall list.
		outState.putSerializable("wallInfo", wallInfo);
		outState.putInt("adIndex", adIndex);
		outState.putInt("adType", adType);
		outState.putInt("sign_status", SdkConfig.signStatus);
		outState.putInt("isSignIn", isSignIn);
		super.onSaveInstanceState(outState);
	}
}
