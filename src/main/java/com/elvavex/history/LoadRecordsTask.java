/*
 * Reads every BloodPressure row from the LitePal database on a background thread and wraps the
 * rows in a RecordAdapter. On the UI thread, it then sets that adapter on the screen's list and
 * dismisses the loading dialog.
 */
package com.elvavex.history;

import android.os.AsyncTask;

import com.elvavex.adapter.RecordAdapter;
import com.elvavex.bean.BloodPressure;

import java.util.List;

import org.litepal.crud.DataSupport;

class LoadRecordsTask extends AsyncTask<Void, Void, Void> {

    final BloodPressureHistory history;

    LoadRecordsTask(BloodPressureHistory history) {
        this.history = history;
    }

    @Override
    protected Void doInBackground(Void... params) {
        List<BloodPressure> records = DataSupport.findAll(BloodPressure.class);
        // The adapter is built off the UI thread but is attached only in onPostExecute, which runs
        // on the UI thread.
        history.adapter = new RecordAdapter(history, records, false);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The null checks let the task finish without touching a list or dialog that doesn't
        // exist.
        if (history.listView != null)
            history.listView.setAdapter(history.adapter);
        if (history.loadingDialog != null)
            history.loadingDialog.dismiss();
    }
}
