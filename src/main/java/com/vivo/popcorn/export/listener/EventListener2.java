/*
 * Callback interface for reporting events. Most methods take a url and a long value. The start and
 * pause reports also have error forms that carry an Exception. The remaining two methods report a
 * message with a value, or a JSONObject under a name. Callers choose which method to call, so an
 * implementer gets one call per event and no shared state.
 */
package com.vivo.popcorn.export.listener;

import org.json.JSONObject;

public interface EventListener2 {
    /**
     * The long here is named start, while the other url methods name theirs end.
     */
    public void reportStart(String url, long start);
    public void reportStartError(String url, long end, Exception e);
    public void reportMessage(String message, String value);
    public void reportJson(String name, JSONObject jsonObject);
    public void reportPause(String url, long end);
    public void reportPauseError(String url, long end, Exception e);
    public void reportResume(String url, long end);
    public void reportStop(String url, long end);
    public void reportSeek(String url, long end);
    public void reportBuffer(String url, long end);
    public void reportFinish(String url, long end);
    public void reportRetry(String url, long end);
    public void reportSwitch(String url, long end);
    public void reportTimeout(String url, long end);
    public void reportCancel(String url, long end);
    public void reportProgress(String url, long end);
    public void reportQuality(String url, long end);
    public void reportSkip(String url, long end);
    public void reportComplete(String url, long end);
}
