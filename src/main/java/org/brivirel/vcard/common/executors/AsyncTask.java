package org.brivirel.vcard.common.executors;

/**
 * Work done on a worker thread whose result is handed to the main thread.
 */
public abstract class AsyncTask extends TaskCallback {
}
