/*
 * Builds two full-screen dialogs in code, with no layout resources: a score description page shown
 * in a WebView, and a feedback form. The feedback form wires its content and email fields to the
 * length watchers and its button to FeedbackSubmitListener. That listener starts
 * FeedbackSubmitTask, which closes the form through the manager's dialog field after a successful
 * reply. Callers reach the manager through the lazily created shared instance.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranero.escore.sdk.ui.ImageLoader;
import com.dranero.escore.sdk.util.DeviceInfo;
import com.dranero.escore.sdk.widget.WallInfo;

public class ScoreDialogManager {

    private static ScoreDialogManager instance;

    /**
     * The instance is created lazily with no locking, so this should be called from a single
     * thread such as the UI thread.
     */
    public static ScoreDialogManager getInstance() {
        if (instance == null) {
            instance = new ScoreDialogManager();
        }
        return instance;
    }

    private final Handler handler = new Handler();
    /**
     * Holds the feedback dialog so FeedbackSubmitTask can cancel it. The score description dialog
     * uses a local variable and never sets this field.
     */
    Dialog dialog;

    public void showScoreDesc(Activity activity) {
        try {
            // The dialog is local, so nothing outside this method keeps a handle to close it.
            // Closing is left to the user.
            Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(activity);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.setPadding(0, 10, 0, 10);
            title.setText("赠送积分说明");
            title.setTextColor(Color.WHITE);
            title.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
            WebView scoreDescWebView = new WebView(activity);
            scoreDescWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            scoreDescWebView.setWebViewClient(new ScoreDescWebViewClient(this));
            // JavaScript is enabled so the server-side description page can run its scripts.
            scoreDescWebView.getSettings().setJavaScriptEnabled(true);
            scoreDescWebView.loadUrl("http://sdk.service.example/EScore_Service/common/getScoreDesc.do");
            layout.addView(title, 0);
            layout.addView(scoreDescWebView, 1);
            dialog.setContentView(layout);
            // Everything is built before this check, but the dialog is shown only while the
            // activity is alive. Otherwise a show on a finishing activity would fail.
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFeedbackDialog(Activity activity, WallInfo wallInfo) {
        try {
            // The field is replaced before the null check, so with a null wallInfo the method
            // returns with a new, unshown dialog stored.
            dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar);
            if (wallInfo == null) {
                return;
            }
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            ScrollView mainScrollView = new ScrollView(activity);
            mainScrollView.setBackgroundDrawable(ImageLoader.fetchDrawable("detail_content_background.png"));
            mainScrollView.setLayoutParams(mainLayoutParams);
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(activity);
            LinearLayout.LayoutParams titleLayoutParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(titleLayoutParmas);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            title.getPaint().setFakeBoldText(true);
            title.setPadding(0, 10, 0, 10);
            title.setText("问题反馈");
            titleLayoutParmas.bottomMargin = 20;
            title.setTextColor(Color.WHITE);
            title.setBackgroundDrawable(ImageLoader.WALL_TOP_BACKGROUND);
            final EditText contentEdittext = new EditText(activity);
            // The width is the display width minus 10 pixels. On a 720-pixel-wide screen the field
            // is 710 pixels wide.
            LinearLayout.LayoutParams contentEdittextLayoutParmas = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() - 10, LinearLayout.LayoutParams.FILL_PARENT);
            contentEdittext.setLayoutParams(contentEdittextLayoutParmas);
            contentEdittext.setTextColor(Color.GRAY);
            contentEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            contentEdittext.setHint("请输入您的反馈意见");
            contentEdittext.setGravity(Gravity.TOP);
            contentEdittext.setLines(10);
            contentEdittext.setBackgroundColor(Color.WHITE);
            contentEdittext.setMaxLines(10);
            // The 100-character filter works with FeedbackContentWatcher: the filter blocks
            // further input, and the watcher shows the warning at the limit.
            contentEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            contentEdittext.addTextChangedListener(new FeedbackContentWatcher(this, activity));

            final EditText emailEdittext = new EditText(activity);
            LinearLayout.LayoutParams emailLayoutParams = new LinearLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth() - 10, LinearLayout.LayoutParams.FILL_PARENT);
            emailEdittext.setLayoutParams(emailLayoutParams);
            emailEdittext.setTextColor(Color.GRAY);
            emailEdittext.setGravity(Gravity.CENTER_VERTICAL);
            emailEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            emailEdittext.setPadding(10, 0, 10, 0);
            emailLayoutParams.setMargins(0, 10, 0, 10);
            emailEdittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            emailEdittext.setHint("请输入您的邮箱");
            emailEdittext.setSingleLine(true);
            // The email field height is 40 dp converted to pixels for this screen's density.
            emailEdittext.setHeight(DeviceInfo.dpToPx(activity, 40.0F));
            emailEdittext.setBackgroundColor(Color.WHITE);
            // The 20-character cap also limits which emails can be entered, since longer addresses
            // can never be typed in full.
            emailEdittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            emailEdittext.addTextChangedListener(new FeedbackEmailWatcher(this, activity));
            final Button submit = new Button(activity);
            LinearLayout.LayoutParams submitLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            submitLayoutParams.bottomMargin = DeviceInfo.dpToPx(activity, 12.0F);
            submit.setLayoutParams(submitLayoutParams);
            submit.setGravity(Gravity.CENTER);
            submit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            submit.setText("提交反馈");
            // The listener gets the two field objects themselves and reads their text only at
            // click time.
            submit.setOnClickListener(new FeedbackSubmitListener(this, contentEdittext, emailEdittext, activity));
            // The explicit indexes fix the top-to-bottom order: title, content, email, then the
            // submit button.
            layout.addView(title, 0);
            layout.addView(contentEdittext, 1);
            layout.addView(emailEdittext, 2);
            layout.addView(submit, 3);
            // The form sits inside a ScrollView so that it can scroll when it is taller than the
            // screen.
            mainScrollView.addView(layout);
            dialog.setContentView(mainScrollView);
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
