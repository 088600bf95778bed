/*
 * Delivers a successful points value to the query's TimeListener. QueryCallback posts this task to
 * the main thread so the listener runs there.
 */
package com.vivo.pointsdk.core.request;

import com.vivo.pointsdk.utils.Task;

class QueryResultTask extends Task {

    final QueryCallback queryCallback;
    final long points;

    QueryResultTask(QueryCallback queryResultCallback, long points0) {
        this.queryCallback = queryResultCallback;
        this.points = points0;
    }

    @Override
    public void execute() {
        this.queryCallback.callback.onTime(this.points);
    }
}
