// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Queues the user's replies; sync() marks them sent locally (there is no server) and reports them
// to the listener on the main looper, followed by an empty list of developer replies.
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {

    private final List<Reply> queued = new ArrayList<Reply>();
    private final List<Reply> sent = new ArrayList<Reply>();
    private int nextId = 1;

    /** Queues a user reply with the given text. */
    public synchronized void addUserReply(String content) {
        Reply r = new Reply();
        r.reply_id = "user-" + (nextId++);
        r.content = content;
        queued.add(r);
    }

    /** Marks the queued replies sent, then posts onSendUserReply(them) and onReceiveDevReply(empty). */
    public void sync(final SyncListener listener) {
        final List<Reply> batch;
        synchronized (this) {
            batch = new ArrayList<Reply>(queued);
            queued.clear();
            sent.addAll(batch);
        }
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSendUserReply(batch);
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }

    /** Every reply sync() has sent so far, oldest first (read-only copy). */
    public synchronized List<Reply> getSentReplies() {
        return Collections.unmodifiableList(new ArrayList<Reply>(sent));
    }
}
