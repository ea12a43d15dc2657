/*
 * Chooses, in the background, between fetching counts from the server and showing one type from
 * local rows. The "0" path calls requestCounts and returns false, so nothing is redrawn here and
 * the three request listeners drive the update. Any other id is kept in typeId and the task
 * returns true. onPostExecute then loads that type and redraws without scrolling.
 */
package com.elvavex.history;

import android.os.AsyncTask;

class MedicineCountLoadTask extends AsyncTask<String, Void, Boolean>
{
    final MedicineHistory history;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
     * UI thread.
     */
    private String typeId;

    MedicineCountLoadTask(MedicineHistory history)
    {
        this.history = history;
    }

    // "0" 表示向服务器请求统计数据，其余值表示读取该类型的本地数据
    protected Boolean loadInBackground(String... params)
    {
        if(params[0].endsWith("0"))
        {
            this.history.requestCounts();
            return false;
        }
        else
        {
            this.typeId = params[0];
            return true;
        }
    }

    protected void handleResult(Boolean success)
    {
        super.onPostExecute(success);
        if(success != null && success)
        {
            // The cache and the list the adapter reads change on the UI thread only.
            this.history.loadType(this.typeId);
            this.history.refreshView(false);
        }
    }


    @Override
    protected Boolean doInBackground(String... params)
    {
        return loadInBackground(params);
    }


    @Override
    protected void onPostExecute(Boolean success)
    {
        handleResult(success);
    }
}
