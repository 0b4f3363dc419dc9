/*
 * Wraps an AsyncTask so that an optional ProgressBar is shown before the background work starts
 * and hidden when the task finishes or is cancelled. Subclasses override doInBackground to do the
 * work and return an Integer status.
 */
package com.velrorix.thread;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public class AsyncTaskBase extends AsyncTask<String, Integer, Integer> {
    /**
     * Stays null when the no-argument constructor is used, and every UI callback then skips the
     * bar.
     */
    private ProgressBar progressBar;

    public AsyncTaskBase(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public AsyncTaskBase() {

    }

    @Override
    protected Integer doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (progressBar != null) {
            if (result == 1) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCancelled() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
