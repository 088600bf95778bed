package org.brivirel.vcard.component.lifecycle;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.brivirel.vcard.component.Component;

/**
 * What the components of a card hand on to the view that shows it: their events and callbacks
 * for the script, their failures, the activity's lifecycle and the files and urls they use.
 */
public interface ComponentType {

    void onJsEventCallback(int pageId, int ref, String event, Component component,
            Map<String, Object> args, Map<String, Object> extraInfo);

    void onJsMultiEventCallback(int pageId, List<MultiEvent> multiEvents);

    void onJsMethodCallback(int pageId, String callback, Object... args);

    void onJsException(Exception e);

    void addActivityStateListener(LifecycleListener2 listener);

    void removeActivityStateListener(LifecycleListener2 listener);

    Uri getCache(String id);

    void onPostRender();

    Uri getUnderlyingUri(String uri);

    void loadUrl(String url);

    boolean shouldOverrideUrlLoading(String url, int actionType);

    File createFileOnCache(String fileName, String extension) throws IOException;

    /**
     * One of several events fired together.
     */
    class MultiEvent {
        public final int ref;
        public final String event;
        public final Map<String, Object> args;
        public final Map<String, Object> extraInfo;

        public MultiEvent(int ref, String event, Map<String, Object> args,
                Map<String, Object> extraInfo) {
            this.ref = ref;
            this.event = event;
            this.args = args;
            this.extraInfo = extraInfo;
        }
    }

    /**
     * Told when the script has handled a batch of events.
     */
    interface FinishListener extends org.brivirel.vcard.component.event.EventBatcher.Callback {
    }
}
