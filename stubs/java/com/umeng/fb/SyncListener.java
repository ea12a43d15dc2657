// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Callbacks of Conversation.sync, delivered on the main thread.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
