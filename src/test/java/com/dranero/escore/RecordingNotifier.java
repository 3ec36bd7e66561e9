package com.dranero.escore;

import com.dranero.escore.sdk.widget.UpdateScordNotifier;

import java.util.List;
import java.util.Vector;

/** Test helper: the host's notifier, keeping what the SDK told it ("success <action>", "failed <action> <code>"). */
public class RecordingNotifier implements UpdateScordNotifier {

	public final List<String> calls = new Vector<String>();

	public void updateScoreSuccess(int action, int totalScore, int changedScore, String message) {
		calls.add("success " + action);
	}

	public void updateScoreFailed(int action, int code, String message) {
		calls.add("failed " + action + " " + code);
	}
}
