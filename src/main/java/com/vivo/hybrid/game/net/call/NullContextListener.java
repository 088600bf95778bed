/*
 * Cancel listener used when there is no context: cancelling the task fails it with -1006 and sends
 * no request.
 */
package com.vivo.hybrid.game.net.call;

import com.vivo.hybrid.game.net.result.Deferred;

public final class NullContextListener implements Deferred.Listener {
    private Deferred task;

    NullContextListener(Deferred task) {
        this.task = task;
    }

    @Override
    public void onCancel() {
        if (task != null) {
            task.fail(-1006, "context is null");
        }
    }
}
