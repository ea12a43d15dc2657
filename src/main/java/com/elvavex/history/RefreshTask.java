/*
 * Rebuilds chart data in the background, calling buildDateKeys before loadDataSeries. Once both
 * finish, it redraws the chart and dismisses the loading dialog on the UI thread.
 */
package com.elvavex.history;

import android.os.AsyncTask;

class RefreshTask extends AsyncTask<Void, Void, Void> {

    final BloodPressureHistory history;

    RefreshTask(BloodPressureHistory history) {
        this.history = history;
    }

    @Override
    protected Void doInBackground(Void... params) {
        history.buildDateKeys();
        history.loadDataSeries();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Each UI step is skipped when its view is null.
        if (history.chart != null)
            history.refreshChart();
        if (history.loadingDialog != null)
            history.loadingDialog.dismiss();
    }
}
