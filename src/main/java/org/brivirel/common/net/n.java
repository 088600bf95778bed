package org.brivirel.common.net;

/** NetTracker under the name the host's loaders use: a() is the tracker, a(tag, url) records. */
public class n {
    private static final n INSTANCE = new n();

    public static n a() {
        return INSTANCE;
    }

    public void a(String tag, String url) {
        NetTracker.getInstance().record(tag, url);
    }
}
