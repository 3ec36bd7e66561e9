/*
 * Handles the feedback dialog's submit button. It reads the content and email fields, checks them
 * in order, and stops at the first failure with a toast. Once every check passes, it starts a
 * background submission task with the trimmed values.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dranero.escore.sdk.util.DeviceInfo;

class FeedbackSubmitListener implements OnClickListener{
	final ScoreDialogManager dialogManager;
	private final EditText contentEdittext;
	private final EditText emailEdittext;
	private final Activity activity;

    FeedbackSubmitListener(ScoreDialogManager dialogManager, EditText contentEdittext, EditText emailEdittext, Activity activity) {

        this.dialogManager = dialogManager;
        this.contentEdittext = contentEdittext;
        this.emailEdittext = emailEdittext;
        this.activity = activity;
    }
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Both values are trimmed first, so input made only of spaces counts as empty and is
		// rejected below.
		String content = contentEdittext.getText().toString().trim();
		String email = emailEdittext.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(activity,"亲,您还没有填写您的建议. ", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(activity,"亲,邮箱不能为空. ", Toast.LENGTH_SHORT).show();
			return;
		}
		// The email is checked for format only after the empty check passes, so an empty field
		// gets the more specific message.
		if(!DeviceInfo.isValidEmail(emailEdittext.getText().toString().trim())){
			Toast.makeText(activity, "亲,邮箱格式不正确. ", Toast.LENGTH_SHORT).show();
			return;
		}
		// A new task is created per click because an AsyncTask instance can run only once.
		new FeedbackSubmitTask(dialogManager, content, email, activity).execute();
	}

}
