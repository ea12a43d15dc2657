// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Base row holder of the reply list (subclassed by AudioReplyHolder and ImageReplyHolder): keeps
// the row's Reply.
package com.umeng.fb.adapter;

import android.view.View;

import com.umeng.fb.model.Reply;

class ReplyHolder implements View.OnClickListener {
    final ReplyAdapter adapter;
    View root;
    Reply reply;

    ReplyHolder(ReplyAdapter adapter) {
        this.adapter = adapter;
    }

    /** Binds the row's view. */
    public void bindView(View view) {
        root = view;
    }

    /** Shows a reply in the row. */
    public void showReply(Reply reply) {
        this.reply = reply;
    }

    public void onClick(View v) {
    }
}
