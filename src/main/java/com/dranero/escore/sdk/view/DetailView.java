/*
 * Builds in code a scrolling detail page for one wall item: a header with an icon, four text lines
 * and a small button, an info section, an image gallery with a row of page dots, and a large
 * action button. Every child view is created once, in the constructor, from the WallInfo,
 * DetailInfo and image URL list. Both button labels are chosen from SdkConfig.signStatus,
 * DetailActivity.isSignIn and the item's state and isDownload values. The two buttons get click
 * listeners that hold the same WallInfo, and touch interception passes mostly horizontal drags to
 * the gallery while other drags scroll the page.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranero.escore.sdk.SdkConfig;
import com.dranero.escore.sdk.http.UrlImageLoader;
import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.DetailInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;
import com.dranero.escore.sdk.widget.WallInfo;

import java.util.ArrayList;
import java.util.List;

public class DetailView extends ScrollView {
	public Button headerButton;
	public RelativeLayout headerLayout;
	public LinearLayout bottomLayout;
	public LinearLayout infoLayout;
	public LinearLayout galleryLayout;
	public Button actionButton;
	private TextView titleView;
	private TextView secondLineView;
	private TextView thirdLineView;
	private TextView fourthLineView;
	private TextView descriptionView;
	private TextView detailTextView;
	private ImageView iconView;
	/**
	 * Starts at 0, the first gallery page. This and pointViews are package-private, so other
	 * classes in this package can read and change them.
	 */
	int pageIndex=0;
	/**
	 * Filled in buildLayout with one dot per image URL, in URL order, so dot i matches image i. It
	 * stays empty when there are no URLs.
	 */
	List pointViews;
	/**
	 * Still null when buildLayout runs from the constructor, so a new adapter over imgUrls is
	 * always created and set on the gallery.
	 */
	private  DetailImageAdapter  adapter;
	/**
	 * Pointer position from the previous touch event, used with the totals below by
	 * onInterceptTouchEvent.
	 */
	private float lastX;
	private float lastY;
	/**
	 * Absolute movement summed on each axis since the latest ACTION_DOWN. Comparing the two totals
	 * decides who gets a drag.
	 */
	private float totalDeltaX;
	private float totalDeltaY;
	/**
	 * wallInfo and detailInfo are read directly while building and must not be null. imgUrls may
	 * be null or empty, which gives a gallery count of 0.
	 */
	public DetailView(Context context, WallInfo wallInfo, DetailInfo detailInfo, List imgUrls) {
		super(context);
		buildLayout(context, wallInfo, detailInfo, imgUrls);
	}

	private void buildLayout(Context context, WallInfo wallInfo, DetailInfo detailInfo, List imgUrls) {
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Lets the content stretch to the full viewport height even when it is shorter than the
		// screen.
		this.setFillViewport(true);

		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_content_background.png"));
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		this.iconView = new ImageView(context);
		// The icon is 50dp square. Its 19dp right margin is the gap between the icon and the text
		// column placed RIGHT_OF it.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 50f), DeviceInfo.dpToPx(context, 50f));
		iconParams.topMargin = DeviceInfo.dpToPx(context, 19f);
		iconParams.leftMargin = DeviceInfo.dpToPx(context, 19f);
		iconParams.rightMargin = DeviceInfo.dpToPx(context, 19f);
		iconParams.bottomMargin = DeviceInfo.dpToPx(context, 16f);
		this.iconView.setLayoutParams(iconParams);
		// The id must be set before the RIGHT_OF rules below call getId(), or they would read
		// View.NO_ID instead.
		this.iconView.setId(2001);
		
		UrlImageLoader.INSTANCE.display(context, detailInfo.detail_icon_Url,iconView,100,100);

		this.titleView = new TextView(context);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title sits at the top, right of the icon. Each later line is BELOW the one before,
		// so every id is set before the next line's params read it.
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		titleParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
		titleParams.topMargin = DeviceInfo.dpToPx(context, 19f);
		this.titleView.setLayoutParams(titleParams);
		this.titleView.setTextColor(Color.rgb(52, 52, 53));
		this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		this.titleView.getPaint().setFakeBoldText(true);
		this.titleView.setSingleLine();
		this.titleView.setId(2002);
		this.titleView.setText(detailInfo.detail_first);

		this.secondLineView = new TextView(context);
		RelativeLayout.LayoutParams secondLineParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		secondLineParams.addRule(RelativeLayout.BELOW, this.titleView.getId());
		secondLineParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
		this.secondLineView.setLayoutParams(secondLineParams);
		this.secondLineView.setTextColor(Color.rgb(92, 90, 90));
		this.secondLineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		this.secondLineView.setSingleLine();
		this.secondLineView.setId(2003);
		this.secondLineView.setText(detailInfo.detail_second);

		this.thirdLineView = new TextView(context);
		RelativeLayout.LayoutParams thirdLineParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		thirdLineParams.addRule(RelativeLayout.BELOW, this.secondLineView.getId());
		thirdLineParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
		this.thirdLineView.setLayoutParams(thirdLineParams);
		this.thirdLineView.setTextColor(Color.rgb(92, 90, 90));
		this.thirdLineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		this.thirdLineView.setSingleLine();
		this.thirdLineView.setId(2004);
		this.thirdLineView.setText(detailInfo.detail_third);

		this.fourthLineView = new TextView(context);
		RelativeLayout.LayoutParams fourthLineParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fourthLineParams.addRule(RelativeLayout.BELOW, this.thirdLineView.getId());
		fourthLineParams.addRule(RelativeLayout.RIGHT_OF, this.iconView.getId());
		this.fourthLineView.setLayoutParams(fourthLineParams);
		this.fourthLineView.setTextColor(Color.rgb(92, 90, 90));
		this.fourthLineView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
		this.fourthLineView.setSingleLine();
		this.fourthLineView.setId(2005);
		this.fourthLineView.setText(detailInfo.detail_fourth);

		this.headerButton = new Button(context);
		// The small button is 46dp by 24dp, pinned to the header's bottom-right corner with 27dp
		// and 20dp margins. The -2dp top padding moves the label upward.
		RelativeLayout.LayoutParams headerButtonParams = new RelativeLayout.LayoutParams(DeviceInfo.dpToPx(context, 46f), DeviceInfo.dpToPx(context, 24f));
		headerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headerButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		headerButtonParams.rightMargin = DeviceInfo.dpToPx(context, 27f);
		headerButtonParams.bottomMargin = DeviceInfo.dpToPx(context, 20f);
		this.headerButton.setLayoutParams(headerButtonParams);
		this.headerButton.setPadding(0, DeviceInfo.dpToPx(context, -2f), 0, 0);
		this.headerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		this.headerButton.setGravity(Gravity.CENTER);
		this.headerButton.setId(2006);
    
		int signStatus = SdkConfig.signStatus;
		// The background is set for every mode. Only the label changes below, plus the color in
		// one branch and the size in another.
		this.headerButton.setBackgroundDrawable(ImageLoader.fetchDrawable("wall_small_free_button.png"));
		// signStatus 0 is the plain mode. For example, state 3 shows install text; otherwise
		// detailInfo.isDownload 1 with page_type 0 shows open text, while isDownload 1 with
		// page_type 1 shows download text.
		if (0 == signStatus) {
			if (wallInfo.state == 3) {
				this.headerButton.setText(ErrorMessages.smallInstallText);
			}else{
				if (1 == detailInfo.isDownload && 0 == wallInfo.page_type ) {
					this.headerButton.setText(ErrorMessages.smallOpenText);
				} else {
					this.headerButton.setText(ErrorMessages.smallDownloadText);
				}
				// The color is set only here, so install text and every sign-in label keep the
				// button's default text color.
				this.headerButton.setTextColor(Color.rgb(12, 90, 90));
			}
		} else {
			// Sign-in mode compares wallInfo.isDownload with signStatus + 1. For example, with signStatus
			// 2 and isDownload 3, 3 < 3 is false, so "签到" shows. With isDownload 4 the install or
			// open text shows. An isDownload of 0 or -1 always gives install or open text.
			if (DetailActivity.isSignIn == 0) {
				switch (wallInfo.state) {
				case 3:
					if ((wallInfo.isDownload == 0)|| (wallInfo.isDownload == -1) || (signStatus + 1 < wallInfo.isDownload)) {
						this.headerButton.setText(ErrorMessages.smallInstallText);
					} else {
						this.headerButton.setText("签到");
					}
					break;
				default:
					// Other states go by wallInfo.isDownload, and 0 shows download text. With
					// signStatus 1, isDownload 3 gives 2 < 3, so open text shows; isDownload 2
					// gives 2 < 2, false, so the sign-in label shows. -1 always shows open text.
					switch (wallInfo.isDownload) {
					case 0:
						this.headerButton.setText(ErrorMessages.smallDownloadText);
						break;
					default:
						if ((signStatus + 1 < wallInfo.isDownload) || (wallInfo.isDownload == -1)) {
							this.headerButton.setText(ErrorMessages.smallOpenText);
						} else {
							this.headerButton.setText("签到");
						}
						break;

					}
					break;
				}
			} else {
				// This label is wider, so the button grows from 46dp to 82dp. It keeps the same
				// bottom-right anchors and margins. The count is signStatus + 1 - isDownload. For
				// example, signStatus 2 and isDownload 1 give "可签到2次".
				RelativeLayout.LayoutParams signButtonParams = new RelativeLayout.LayoutParams(
						DeviceInfo.dpToPx(context, 82f), DeviceInfo.dpToPx(
								context, 24f));
				signButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				signButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				signButtonParams.rightMargin = DeviceInfo.dpToPx(context, 27f);
				signButtonParams.bottomMargin = DeviceInfo.dpToPx(context, 20f);
				this.headerButton.setLayoutParams(signButtonParams);
				this.headerButton.setText("可签到" + (signStatus + 1 - wallInfo.isDownload)+ "次");
			}
		}

		this.headerLayout = new RelativeLayout(context);
		// The header is a fixed 85dp tall. The icon, four lines and button are placed inside it by
		// the rules set above.
		this.headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,DeviceInfo.dpToPx(context, 85f)));
		this.headerLayout.addView(this.iconView);
		this.headerLayout.addView(this.titleView);
		this.headerLayout.addView(this.secondLineView);
		this.headerLayout.addView(this.thirdLineView);
		this.headerLayout.addView(this.fourthLineView);
		this.headerLayout.addView(this.headerButton);
		this.headerLayout.setBackgroundDrawable(ImageLoader
				.fetchDrawable("detail_content_background.png"));
		contentLayout.addView(this.headerLayout);

		this.descriptionView = new TextView(context);
		// Shows detail_sixth as one bold line. The 50dp right margin keeps it away from the row's
		// right edge.
		LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		descriptionParams.topMargin = DeviceInfo.dpToPx(context, 6f);
		descriptionParams.leftMargin = DeviceInfo.dpToPx(context, 19f);
		descriptionParams.rightMargin = DeviceInfo.dpToPx(context, 50f);
		descriptionParams.bottomMargin = DeviceInfo.dpToPx(context, 1f);
		this.descriptionView.setLayoutParams(descriptionParams);
		this.descriptionView.setTextColor(Color.rgb(92, 90, 90));
		this.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		this.descriptionView.getPaint().setFakeBoldText(true);
		this.descriptionView.setSingleLine();
		this.descriptionView.setText(detailInfo.detail_sixth);
    
		// A horizontal row, centered vertically, that holds only the description here.
		LinearLayout pointInfoLayout = new LinearLayout(context);
		pointInfoLayout.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		pointInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
		pointInfoLayout.addView(this.descriptionView);
		
		this.detailTextView = new TextView(context);
		LinearLayout.LayoutParams detailTextParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		detailTextParams.topMargin = DeviceInfo.dpToPx(context, 6f);
		detailTextParams.leftMargin = DeviceInfo.dpToPx(context, 19f);
		detailTextParams.rightMargin = DeviceInfo.dpToPx(context, 27f);
		detailTextParams.bottomMargin = DeviceInfo.dpToPx(context, 8f);
		this.detailTextView.setLayoutParams(detailTextParams);
		this.detailTextView.setTextColor(Color.rgb(92, 90, 90));
		this.detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		this.detailTextView.setText(detailInfo.detail_seventh);

		// Children go in this order: the description row, the score message when shown, then the
		// detail text.
		this.infoLayout = new LinearLayout(context);
		this.infoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		this.infoLayout.setOrientation(LinearLayout.VERTICAL);
		this.infoLayout.addView(pointInfoLayout);
		
		// Shows wallInfo.score_msg in red on a gray box, and setEnabled(false) keeps it read-only.
		// Its padding and margins are raw pixels, not converted from dp like the other sizes.
		EditText editText =new EditText(getContext());
		LinearLayout.LayoutParams editTextParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		editText.setText(wallInfo.score_msg);
		editText.setTextColor(Color.RED);
		editText.setPadding(10, 15, 10, 10);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		editText.setLineSpacing(0, 1.3f);
		editText.setEnabled(false);
		editTextParams.setMargins(10, 20,10, 20);
		editText.setBackgroundColor(Color.parseColor("#DBDBDB"));
		editText.setLayoutParams(editTextParams);
		// The score message box is added only when DetailActivity.adType is 0.
		if(DetailActivity.adType==0)
			this.infoLayout.addView(editText);
		
		this.infoLayout.addView(this.detailTextView);
		// A 1px gray line between the header and the info section.
		LinearLayout divider = new LinearLayout(context);
		divider
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 1));
		divider.setBackgroundColor(Color.rgb(158, 158, 158));
		contentLayout.addView(divider);
		contentLayout.addView(this.infoLayout);
		
		DetailGallery galleryView = new DetailGallery(context);
		// The gallery is a fixed 390dp square.
		galleryView.setLayoutParams(new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 390f),DeviceInfo.dpToPx(context, 390f)));
		
		// A null or empty list gives a count of 0, so size() is never called on null here.
		if(imgUrls!=null&&imgUrls.size()>0)
			galleryView.setImageCount(imgUrls.size());
		else 
			galleryView.setImageCount(0);
		
		if(adapter== null){
			adapter = new DetailImageAdapter(context, imgUrls);
			galleryView.setAdapter(adapter);
		}
		// The page listener gets this view, and with it access to the package-private pageIndex
		// and pointViews.
		galleryView.setPageListener(new DetailPageListener(this));

		LinearLayout pointLayout = new LinearLayout(context);
		// The dot row is 20dp tall and sits 10dp below the gallery, with its dots centered
		// horizontally.
		LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,DeviceInfo.dpToPx(context, 20f));
		pointLayoutParams.topMargin = DeviceInfo.dpToPx(context, 10f);
		pointLayout.setLayoutParams(pointLayoutParams);
		pointLayout.setOrientation(LinearLayout.HORIZONTAL);
		pointLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		pointViews = new ArrayList();
		
		if (imgUrls != null && imgUrls.size() > 0) {
			
			// For example, three URLs make three dots with 5dp side margins each, stored in
			// pointViews at indexes 0, 1 and 2.
			for (int i = 0; i < imgUrls.size(); i++) {
				ImageView pointView = new ImageView(context);
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				pointParams.leftMargin = DeviceInfo.dpToPx(context, 5f);
				pointParams.rightMargin = DeviceInfo.dpToPx(context, 5f);
				pointView.setLayoutParams(pointParams);
				// Dot 0 gets the normal bitmap and the rest get the down bitmap, matching
				// pageIndex 0 at the start.
				if (i == 0) {
					pointView.setImageBitmap(ImageLoader.getPointNormalBitmap(getContext()));
				} else {
					pointView.setImageBitmap(ImageLoader.getPointDownBitmap(getContext()));
				}
				pointViews.add(pointView);
				pointLayout.addView(pointView);
			}
			
		}else{
			ImageView pointView = new ImageView(context);
			LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			pointParams.leftMargin = DeviceInfo.dpToPx(context, 5f);
			pointParams.rightMargin = DeviceInfo.dpToPx(context, 5f);
			pointView.setLayoutParams(pointParams);
			pointView.setImageBitmap(ImageLoader.getPointDownBitmap(getContext()));
		}
		
		
		
		
		this.galleryLayout = new LinearLayout(context);
		this.galleryLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		this.galleryLayout.setOrientation(LinearLayout.VERTICAL);
		this.galleryLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is 20dp on the left, top and right, and 0 at the bottom.
		galleryLayout.setPadding(DeviceInfo.dpToPx(context, 20f),DeviceInfo.dpToPx(context, 20f),DeviceInfo.dpToPx(context, 20f),0);
		this.galleryLayout.addView(galleryView);
		this.galleryLayout.addView(pointLayout);
		contentLayout.addView(galleryLayout);
		
    
		this.actionButton = new Button(context);
		// The large button is 124dp by 34dp with 10dp above and below. The 40dp right padding
		// shifts the centered label left of the middle.
		LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(DeviceInfo.dpToPx(context, 124f),DeviceInfo.dpToPx(context, 34f));
		actionButtonParams.topMargin = DeviceInfo.dpToPx(context, 10f);
		actionButtonParams.bottomMargin = DeviceInfo.dpToPx(context, 10f);
		this.actionButton.setLayoutParams(actionButtonParams);
		this.actionButton.setPadding(DeviceInfo.dpToPx(context, 10f),DeviceInfo.dpToPx(context, 0f), DeviceInfo.dpToPx(context, 40f),DeviceInfo.dpToPx(context, 5f));
		this.actionButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		this.actionButton.setGravity(Gravity.CENTER);
		this.actionButton.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_big_button.png"));
		// Same decision as the header button but with the big texts. For example, plain mode with
		// state 3 shows big install text, and the sign-in labels read 立即签到 instead of 签到.
		if (SdkConfig.signStatus == 0) {
			if(wallInfo.state==3)
				this.actionButton.setText(ErrorMessages.bigInstallText);
			else
			{
			if ((detailInfo.isDownload == 1)
					&& (wallInfo.page_type == 0)) {
				this.actionButton.setText(ErrorMessages.bigOpenText);
			} else {
				this.actionButton.setText(ErrorMessages.bigDownloadText);
			}
			this.actionButton.setTextColor(Color.rgb(12, 90, 90));
			}
		
		} else {
			// When isSignIn is not 0, the label is always the sign-in text, with no count and no
			// size change, unlike the header button.
			if (DetailActivity.isSignIn == 0) {
				switch (wallInfo.state) {
				case 3:
					if ((wallInfo.isDownload == 0)|| (wallInfo.isDownload == -1) || (SdkConfig.signStatus + 1 < wallInfo.isDownload)) {
						this.actionButton.setText(ErrorMessages.bigInstallText);
					}else{
						this.actionButton.setText("立即签到");
					}
					break;
				default:
					switch (wallInfo.isDownload) {
					case 0:
						this.actionButton.setText(ErrorMessages.bigDownloadText);
						break;
					default:
						if ((SdkConfig.signStatus + 1 < wallInfo.isDownload)||(wallInfo.isDownload == -1)){
							this.actionButton.setText(ErrorMessages.bigOpenText);
							}else{
							this.actionButton.setText("立即签到");
						}
						break;

					}
					break;
				}
			}else{
			 this.actionButton.setText("立即签到");
			}
		}

		// Centers the action button horizontally at the bottom of the page.
		this.bottomLayout = new LinearLayout(context);
		this.bottomLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		this.bottomLayout.addView(this.actionButton);
		this.bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		contentLayout.addView(this.bottomLayout);
		// contentLayout is the only child, as a ScrollView allows a single direct child.
		addView(contentLayout);
		// Both listeners hold the same WallInfo object, so a state reset made by a tap on one
		// button is seen by the other.
		this.headerButton.setOnClickListener(new SmallButtonListener(this,
				wallInfo, context));
		this.actionButton.setOnClickListener(new BigButtonListener(this,
				wallInfo, context));
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// For example, a down at (100, 100) then a move to (130, 110) adds 30 to X and 10 to Y.
		// Since 30 > 10, false is returned and the gallery gets the drag. Equal totals go to the
		// ScrollView.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.lastX = ev.getX();
			this.lastY = ev.getY();
			// The totals restart with each new gesture, so an earlier drag cannot bias this one.
			this.totalDeltaX = 0;
			this.totalDeltaY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX();
			float currentY = ev.getY();
			this.totalDeltaX += Math.abs(currentX - this.lastX);
			this.totalDeltaY += Math.abs(currentY - this.lastY);
			this.lastX = currentX;
			this.lastY = currentY;
			// 横向拖动时不拦截，交给子视图（图片画廊）处理。
			return this.totalDeltaX > this.totalDeltaY ? false : super.onInterceptTouchEvent(ev);
		default:
			break;
		}
		// ACTION_DOWN and other actions still reach the ScrollView logic, so it can track the
		// gesture from its start.
		return super.onInterceptTouchEvent(ev);
	}
	
}
