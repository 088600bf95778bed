package org.brivirel.common.net;

public interface FeedbackReporter {
    void report(String pkg, String url, String data);
}
