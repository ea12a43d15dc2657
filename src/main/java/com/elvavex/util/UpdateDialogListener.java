/*
 * Positive-button handler of the update dialog: it ignores which button index arrives and starts
 * downloading the downloadUrl that showUpdateDialog stored.
 */
package com.elvavex.util;

import android.content.DialogInterface;

class UpdateDialogListener implements DialogInterface.OnClickListener{
    private final UpdateChecker owner;
    UpdateDialogListener(UpdateChecker owner){
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.downloadApk(owner.downloadUrl);
    }
}
