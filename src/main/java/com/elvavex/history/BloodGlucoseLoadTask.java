/*
 * Reads every stored BloodGlucose row off the UI thread and wraps the rows in a RecordAdapter kept
 * on the history. Back on the UI thread, it attaches that adapter to the record list and dismisses
 * the loading indicator.
 */
package com.elvavex.history;

import android.os.AsyncTask;

import com.elvavex.adapter.RecordAdapter;
import com.elvavex.bean.BloodGlucose;

import java.util.List;

import org.litepal.crud.DataSupport;

class BloodGlucoseLoadTask extends AsyncTask<Void, Void, Void>
{
    final BloodGlucoseHistory history;

    BloodGlucoseLoadTask(BloodGlucoseHistory history)
    {
        this.history = history;
    }

    protected Void loadRecords(Void... params)
    {
        List lists = DataSupport.findAll(BloodGlucose.class);
        this.history.recordAdapter = new RecordAdapter(history, lists, true);
        return null;
    }

    protected void handleResult(Void result)
    {
        super.onPostExecute(result);

        // Each view is null-checked, so a list or indicator that does not exist yet is skipped
        // instead of failing.
        if(this.history.recordList != null)
        {
            this.history.recordList.setAdapter(this.history.recordAdapter);
        }

        if(this.history.loadingIndicator != null)
        {
            this.history.loadingIndicator.dismiss();
        }
    }


    @Override
    protected Void doInBackground(Void... params)
    {
        return loadRecords(params);
    }


    @Override
    protected void onPostExecute(Void result)
    {
        handleResult(result);
    }

}
