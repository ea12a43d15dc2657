/*
 * Error listener for the update request; a network or server error is ignored, and no message is
 * shown to the user.
 */
package com.elvavex.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class UpdateErrorListener implements Response.ErrorListener{
    private final UpdateChecker owner ;
    UpdateErrorListener(UpdateChecker owner){
        this.owner = owner;
    }
    @Override
    public void onErrorResponse(VolleyError volleyError) {
    }
}
