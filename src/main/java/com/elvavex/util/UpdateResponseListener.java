/*
 * Parses the update-check reply and decides what the user sees. A code other than 22000 shows the
 * raw reply text in a toast. Otherwise the result field is read as text and parsed again. If
 * update is false, an "already latest" toast appears unless forceUpdate is set; if update is true,
 * version_info goes to showUpdateDialog. Malformed JSON is only printed.
 */
package com.elvavex.util;

import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

class UpdateResponseListener implements Response.Listener {
    private final UpdateChecker owner ;
    UpdateResponseListener(UpdateChecker owner){
        this.owner = owner;
    }
    @Override
    public void onResponse(Object o) {
        handleResponse((String)o);
    }

    public void handleResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("code");
            if (code != 22000) {
                ToastHelper.getInstance().showToast(response);
            } else {
                String resultJson = json.getString("result");
                JSONObject result = new JSONObject(resultJson);
                boolean update = result.getBoolean("update");
                if (!update) {
                    if (!this.owner.forceUpdate) {
                        ToastHelper.getInstance().showToast("已是最新版本");
                    }
                } else {
                    JSONObject versionJson = result.getJSONObject("version_info");
                    this.owner.showUpdateDialog(versionJson);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
