/*
 * Passes the openid and token captured by a points query to each registered PairListener.
 * QueryCallback posts this task to the main thread when a query fails with code 1010. Nothing
 * happens when no listeners are registered.
 */
package com.vivo.pointsdk.core.request;

import com.vivo.pointsdk.utils.CollectionUtils;
import com.vivo.pointsdk.utils.Task;
import com.vivo.pointsdk.core.PointManager;
import com.vivo.pointsdk.listener.PairListener;

import java.util.Set;

class ListenerNotifyTask extends Task {

    final QueryCallback queryCallback;

    ListenerNotifyTask(QueryCallback paramQueryCallback) {
        this.queryCallback = paramQueryCallback;
    }

    @Override
    public void execute() {
        Set<PairListener> userTokenCallbacks = PointManager.getInstance().getUserTokenCallbacks();
        if (CollectionUtils.isNotEmpty(userTokenCallbacks)) {
            for (PairListener listener : userTokenCallbacks) {
                listener.onPair(queryCallback.openid, queryCallback.token);
            }
        }
    }
}
