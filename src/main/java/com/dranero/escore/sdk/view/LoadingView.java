/*
 * Builds a list row, fixed at 50dp tall, that shows a loading label followed by a spinning
 * progress indicator.
 */
package com.dranero.escore.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.ErrorMessages;

public class LoadingView extends LinearLayout {
    private LinearLayout contentLayout;
    private TextView labelView;
    private ProgressBar progressBar;

    public LoadingView(Context context) {
        super(context);
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        // AbsListView.LayoutParams suit a list parent. The height is fixed at 50dp.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(context, 50.0F)));
        // The inner row fills the width and wraps its height, so centering places the group in the
        // middle horizontally.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.contentLayout = new LinearLayout(context);
        this.contentLayout.setLayoutParams(rowParams);
        // The label and spinner stay centered as one group.
        this.contentLayout.setGravity(Gravity.CENTER);
        this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The label is one line of 18dp text taken from ErrorMessages.loadingText.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.labelView = new TextView(context);
        this.labelView.setLayoutParams(labelParams);
        this.labelView.setSingleLine();
        this.labelView.setTextColor(Color.rgb(59, 62, 71));
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18.0f);
        this.labelView.setText(ErrorMessages.loadingText);
        this.contentLayout.addView(this.labelView);
        LinearLayout.LayoutParams spinnerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 15dp left margin separates the spinner from the label.
        spinnerParams.leftMargin = DeviceInfo.dpToPx(context, 15.0F);
        // A ProgressBar built with only a context uses the default indeterminate spinner style.
        this.progressBar = new ProgressBar(context);
        this.progressBar.setLayoutParams(spinnerParams);
        this.contentLayout.addView(this.progressBar);
        // Index 0 places the row before any other child this layout might get.
        addView(this.contentLayout, 0);
    }

}
