/*
 * Sends the user's feedback to the server off the UI thread while a progress dialog is shown.
 * onPreExecute shows the dialog, and doInBackground calls submitFeedback to get the server's reply
 * string. onPostExecute hands that reply to showResult, which hides the dialog and chooses a
 * toast. Only a reply of "ok" closes the feedback dialog held by the manager.
 */
package com.dranero.escore.scorewall;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dranero.escore.sdk.download.ActionReporter;

final class FeedbackSubmitTask extends AsyncTask<Void, Void, String> {
    final ScoreDialogManager dialogManager;
    ProgressDialog progressDialog;
    Activity activity;
    String content, email;
    public FeedbackSubmitTask(ScoreDialogManager dialogManager, String content, String email, Activity activity) {
        this.dialogManager = dialogManager;
        this.content = content;
        this.email = email;
        this.activity = activity;
        // The progress dialog is built in the constructor, so the task must be created where the
        // activity's UI can be touched.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("数据正在提交,请稍候.....");
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
        super.onPreExecute();
    }

	/**
	 * Runs on the background thread through doInBackground and returns the reporter's reply
	 * unchanged, which may be empty.
	 */
	protected String submitFeedback(Void... params){
		return ActionReporter.submitFeedback(activity, content, email);
	}
	
	protected void showResult(String result) {
        progressDialog.cancel();
		// An empty or null reply is treated as a busy server, and the method returns before the
		// ok/other split.
		if(TextUtils.isEmpty(result)) {
			Toast.makeText(activity, "服务器忙,请稍后再试...", Toast.LENGTH_SHORT).show();
			return;
		}
	 	// The match ignores case, so "OK" or "Ok" also count as success. Any other non-empty text
	 	// gets the busy toast.
	 	if("ok".equalsIgnoreCase(result)){
	 		Toast.makeText(activity, "谢谢您的反馈!", Toast.LENGTH_SHORT).show();
	 		// Cancels the dialog stored in the manager's field, which showFeedbackDialog sets
	 		// before this task can start.
	 		dialogManager.dialog.cancel();
	 	}else{
	 		Toast.makeText(activity, "服务器忙...", Toast.LENGTH_SHORT).show();
	    }
		super.onPostExecute(result);
	}

	@Override
	protected void onPostExecute(String result) {
		showResult(result);
	}

	@Override
	protected String doInBackground(Void... params) {
		return submitFeedback(params);
	}
	
	
}
