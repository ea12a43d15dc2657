// Stand-in for the Umeng feedback SDK, written for this project (no registry serves that SDK).
// Base row holder of the reply list (subclassed by e and g): keeps the row's Reply.
package com.umeng.fb.adapter;

import android.view.View;

import com.umeng.fb.model.Reply;

class f implements View.OnClickListener {
    final a_2 adapter;
    View root;
    Reply i;

    f(a_2 adapter) {
        this.adapter = adapter;
    }

    /** Binds the row's view. */
    public void a(View view) {
        root = view;
    }

    /** Shows a reply in the row. */
    public void a(Reply reply) {
        i = reply;
    }

    public void onClick(View v) {
    }
}
