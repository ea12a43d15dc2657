/*
 * Runs off the UI thread on the "result" string passed in by BloodGlucoseListener. That string
 * must be a JSON object whose "list" field holds an array of records with id, type, value and
 * record_time. When the task ends, onResult calls reloadCurrent on the UI thread whether or not
 * parsing succeeded.
 */
package com.elvavex.history;

import android.os.AsyncTask;

import com.elvavex.bean.BloodGlucose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import java.util.ArrayList;
import java.util.List;

// 删除起始时间之后的本地记录，再保存服务器返回的记录
class BloodGlucoseSaveTask extends AsyncTask<String, Void, Void>
{
    final BloodGlucoseHistory history;

    BloodGlucoseSaveTask(BloodGlucoseHistory history)
    {
        this.history = history;
    }

    protected Void saveRecords(String... params) {
        try
        {
            String jsonStr = params[0];
            JSONObject object = new JSONObject(jsonStr);
            String listStr = object.getString("list");
            JSONArray array = new JSONArray(listStr);
            List<BloodGlucose> records = new ArrayList<BloodGlucose>();
            int i = 0;

            // Every record is parsed into memory before anything is deleted, so a JSONException on
            // any element leaves the stored rows untouched.
            while (true)
            {
                if(i >= array.length())
                    break;

                JSONObject glucoseObject = array.getJSONObject(i);

                int recordId = glucoseObject.getInt("id");
                int type = glucoseObject.getInt("type");
                String valueStr = glucoseObject.getString("value");
                // The value arrives as a string and is converted here, e.g. "6.5" becomes 6.5f.
                float value = Float.valueOf(valueStr);
                String recordTime = glucoseObject.getString("record_time");

                BloodGlucose record = new BloodGlucose(recordId, type, value, recordTime);
                records.add(record);
                ++i;
            }
            // Rows with record_time at or after glucoseStamp are replaced by the parsed records,
            // and older rows stay. glucoseStamp is the same field the request sends as start_time.
            DataSupport.deleteAll(BloodGlucose.class, "record_time >= ?", this.history.glucoseStamp);
            // With an empty list the delete above still runs, so the range is cleared and nothing
            // is saved.
            for (BloodGlucose record : records)
            {
                record.save();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        this.history.reloadCurrent();
    }


    @Override
    protected Void doInBackground(String... params)
    {
        return saveRecords(params);
    }


    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }
}
