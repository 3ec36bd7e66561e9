/*
 * Warns the user with a short toast when the typed email reaches 20 characters. The feedback
 * dialog attaches it to the email field, and only the after-change callback acts.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

class FeedbackEmailWatcher implements TextWatcher{
    final ScoreDialogManager dialogManager;
    private final Activity activity;

    FeedbackEmailWatcher(ScoreDialogManager dialogManager, Activity activity) {
        this.dialogManager = dialogManager;
        this.activity=activity;
    }
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	public void afterTextChanged(Editable s) {
        // Paired with the field's 20-character length filter, this check is met when the text hits
        // the cap, not when it goes past it.
        if(s.toString().length()>=20){
        	Toast.makeText(activity, "不能超过20个字符", Toast.LENGTH_SHORT).show();
        	
        }
	}
}
