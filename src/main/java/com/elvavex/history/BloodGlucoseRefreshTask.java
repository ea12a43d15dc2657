/*
 * Runs loadDates and then buildDailyData off the UI thread, in that order. Then, on the UI thread,
 * it redraws the chart through refreshChart and dismisses the loading indicator. Either step is
 * skipped while its view is still null.
 */
package com.elvavex.history;

import android.os.AsyncTask;

class BloodGlucoseRefreshTask extends AsyncTask<Void, Void, Void>
{
    final BloodGlucoseHistory history;

    BloodGlucoseRefreshTask(BloodGlucoseHistory history)
    {
        this.history = history;
    }

    protected Void runRefresh(Void... params)
    {
        this.history.loadDates();
        this.history.buildDailyData();
        return null;
    }

    protected void onResult(Void result)
    {
        super.onPostExecute(result);
        if(this.history.glucoseChart != null)
        {
            this.history.refreshChart();
        }

        if(this.history.loadingIndicator != null)
        {
            this.history.loadingIndicator.dismiss();
        }
    }


    @Override
    protected Void doInBackground(Void... params)
    {
        return runRefresh(params);
    }


    @Override
    protected void onPostExecute(Void result)
    {
        onResult(result);
    }
}
