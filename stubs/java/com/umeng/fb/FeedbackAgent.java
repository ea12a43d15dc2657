// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Entry point: hands out the app's default Conversation (one per application Context).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private static Context owner;
    private static Conversation defaultConversation;

    private final Context context;

    public FeedbackAgent(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** The same Conversation for every agent of one application, so sent replies can be read back. */
    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (defaultConversation == null || owner != context) {
                defaultConversation = new Conversation();
                owner = context;
            }
            return defaultConversation;
        }
    }
}
