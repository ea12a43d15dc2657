/*
 * Passes the JSON result string to HealthHistory.saveServerRecords on a background thread.
 * Afterwards it reloads local records on the UI thread, so the list shows what was just stored.
 */
package com.elvavex.history;

import android.os.AsyncTask;

class ParseRecordsTask extends AsyncTask<String, Void, Void> {

    final HealthHistory history;

    ParseRecordsTask(HealthHistory history) {
        this.history = history;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Only the first argument is used, so execute must be given at least one string.
        final String content = params[0];
        history.saveServerRecords(content);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        history.loadLocalRecords();
    }
}
