/*
 * Feedback sync callback that ignores developer replies; once a user reply is sent, it clears the
 * feedback input, shows a success toast and closes the feedback screen.
 */
package com.elvavex.activity;

import com.umeng.fb.SyncListener;

import com.elvavex.util.ToastHelper;

import java.util.List;

class FeedbackSyncListener implements SyncListener {

	final FeedbackActivity activity;

	FeedbackSyncListener(FeedbackActivity feedbackactivity) {
		activity = feedbackactivity;
	}

	@Override
	public void onReceiveDevReply(List list) {
	}

	@Override
	public void onSendUserReply(List list) {
		activity.feedbackInput.getEditableText().clear();
		ToastHelper.getInstance().showToast("提交成功！");
		activity.finish();
	}
}
