package org.brivirel.vcard.common.executors;

/**
 * A task in the manner of AsyncTask: doInBackground runs on a worker, and onPostExecute gets its
 * result on the main thread.
 */
public abstract class TaskCallback {

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }
}
