/*
 * Registers a LogUtils listener when constructed, so that error-level log calls become FAQ
 * statistics records; every other level is received and dropped.
 */
package com.vivo.hybrid.game.utils;

import com.vivo.hybrid.game.jsruntime.faq.FaqStatisticsManager;
import com.vivo.logging.LogUtils;

/**
 * Bridge class that forwards error logs to the FAQ statistics.
 */
public class LogBridge {
    public LogBridge() {
        initLogger();
    }

    private void initLogger() {
        LogUtils.setListener(new LogUtils.LogListener() {
            @Override
            public void onWarning(String tag, String msg, Throwable t) {
            }

            @Override
            public void onWtf(String tag, String msg, Throwable t) {
            }

            @Override
            public void onDebug(String tag, String msg, Throwable t) {
            }

            @Override
            public void onError(String tag, String msg, Throwable t) {
                // Tag and message are joined with a colon: tag "Net" and message "timeout" give
                // "Net:timeout". The Throwable is not recorded.
                FaqStatisticsManager.getInstance().recordErrorLog(tag + ":" + msg);
            }

            @Override
            public void onInfo(String tag, String msg, Throwable t) {
            }

            @Override
            public void onVerbose(String tag, String msg, Throwable t) {
            }
        });
    }
}
