package com.elvavex.history;

import android.os.AsyncTask;

import com.elvavex.bean.BloodPressure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

class SaveRecordsTask extends AsyncTask<String, Void, Void> {

    final BloodPressureHistory history;

    SaveRecordsTask(BloodPressureHistory history) {
        this.history = history;
    }

    @Override
    protected Void doInBackground(String... params) {

        //save server response records
        try {
            // The response must be an object whose list field holds an array of records. Every record
            // is read before the local ones are replaced, so a parse error leaves them as they were.
            JSONObject object = new JSONObject(params[0]);
            params[0] = object.getString("list");
            JSONArray array = new JSONArray(params[0]);
            List<BloodPressure> records = new ArrayList<BloodPressure>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                final int id = obj.getInt("id");
                final int type = obj.getInt("type");
                final int lowValue = obj.getInt("low_value");
                final int highValue = obj.getInt("high_value");
                final String recordTime = obj.getString("record_time");
                records.add(new BloodPressure(id, type, lowValue, highValue, recordTime));
            }
            //delete local records recorded at or after the saved time stamp
            DataSupport.deleteAll(BloodPressure.class, "record_time >= ?", history.savedStamp);
            for (BloodPressure record : records) {
                record.save();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The reload runs on the main thread after the delete and save finish.
        history.loadData();
    }
}
