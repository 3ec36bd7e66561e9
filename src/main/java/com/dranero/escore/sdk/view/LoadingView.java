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

/**
 * A centered row with the loading label followed by a spinner, fixed at 50dp high.
 */
public class LoadingView extends LinearLayout {
    private LinearLayout contentLayout;
    private TextView labelView;
    private ProgressBar progressBar;

    public LoadingView(Context paramContext) {
        super(paramContext);
        buildLayout(paramContext);
    }

    private void buildLayout(Context paramContext) {
        // AbsListView.LayoutParams suit a list parent. The height is fixed at 50dp.
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(paramContext, 50.0F)));
        LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.contentLayout = new LinearLayout(paramContext);
        this.contentLayout.setLayoutParams(localLayoutParams1);
        // The label and spinner stay centered as one group.
        this.contentLayout.setGravity(Gravity.CENTER);
        this.contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.labelView = new TextView(paramContext);
        this.labelView.setLayoutParams(localLayoutParams2);
        this.labelView.setSingleLine();
        this.labelView.setTextColor(Color.rgb(59, 62, 71));
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18.0f);
        this.labelView.setText(ErrorMessages.loadingText);
        this.contentLayout.addView(this.labelView);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap of 15dp separates the spinner from the label text.
        localLayoutParams3.leftMargin = DeviceInfo.dpToPx(paramContext, 15.0F);
        this.progressBar = new ProgressBar(paramContext);
        this.progressBar.setLayoutParams(localLayoutParams3);
        this.contentLayout.addView(this.progressBar);
        // Index 0 places the row first among this view's children.
        addView(this.contentLayout, 0);
    }

}
