/*
 * Lets the user type feedback and send it through the feedback SDK. onCreate fetches the agent's
 * default conversation, and submit rejects empty text with a toast. Otherwise it adds the text as
 * a user reply and syncs the conversation to the server, and FeedbackSyncListener handles the
 * result. start() opens this screen from any Context.
 */
package com.elvavex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvavex.R;
import com.elvavex.util.StringUtils;
import com.elvavex.util.ToastHelper;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class FeedbackActivity extends BaseActivity {
	EditText feedbackInput;
	
	private Conversation conversation;

	public static void start(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	private void submit() {
		// 检查输入框是否为空
		if (!StringUtils.isNotNullOrEmpty(feedbackInput.getText().toString())) {
			ToastHelper.getInstance().showToast("请输入您遇到的问题或宝贵的建议");
			return;
		}
		
		// The reply is added to the conversation before sync so that the sync includes it.
		conversation.addUserReply(feedbackInput.getText().toString());
		// 将用户的反馈同步到服务器
		conversation.sync(new FeedbackSyncListener(this));
	}

	public void btnBack(View v) {
		// 放弃提交就返回上一页
		finish();
	}

	public void btnSubmit(View v) {
		submit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		feedbackInput = (EditText) findViewById(R.id.feedbackInput);
		
		FeedbackAgent agent = new FeedbackAgent(this);
		conversation = agent.getDefaultConversation();
	}
}
