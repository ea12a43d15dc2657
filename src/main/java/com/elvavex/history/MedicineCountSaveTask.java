/*
 * Takes a raw count response and a type id, and parses the JSON off the UI thread. Only when the
 * integer "code" is 22000 does it pass the "result" string to saveCountsFromJson for that type.
 * Any other code, or a JSONException here, leaves the stored counts untouched. The task has no
 * onPostExecute, so redrawing is left to the caller.
 */
package com.elvavex.history;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

class MedicineCountSaveTask extends AsyncTask<String, Void, Void>
{
    final MedicineHistory history;

    MedicineCountSaveTask(MedicineHistory history)
    {
        this.history = history;
    }

    protected Void parseAndSave(String... params) {
        String jsonPart = params[0];
        String type = params[1];
        String listPart = null;
        try
        {
            JSONObject object = new JSONObject(jsonPart);
            int code = object.getInt("code");

            if(code == 22000)
            {
                listPart = object.getString("result");
                this.history.saveCountsFromJson(listPart, type);
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

        @Override
        protected Void doInBackground(String... params)
        {
        return parseAndSave(params);
        }

}
