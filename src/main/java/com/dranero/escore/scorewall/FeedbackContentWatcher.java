/*
 * Warns the user with a short toast when the feedback text reaches 100 characters. The feedback
 * dialog attaches it to the content field, and only the after-change callback does anything.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class FeedbackContentWatcher implements TextWatcher {
    final ScoreDialogManager dialogManager;
    private final Activity activity;

    FeedbackContentWatcher(ScoreDialogManager dialogManager, Activity activity) {
        this.dialogManager = dialogManager;
        this.activity=activity;
    }

    public void onTextChanged(CharSequence sequence, int start, int before, int count) {

    }

    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

    }

    public void afterTextChanged(Editable editable) {
        // The field's length filter keeps the text at 100 characters or fewer, so in practice this
        // fires when the text reaches the cap.
        if (editable.toString().length() >= 100) {
			Toast.makeText(activity, "不能超过100个字符", Toast.LENGTH_SHORT).show();
		}
    }
}
