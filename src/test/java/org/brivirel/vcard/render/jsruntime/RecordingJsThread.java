package org.brivirel.vcard.render.jsruntime;

import android.content.Context;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.brivirel.vcard.bridge.ExtensionManager;
import org.brivirel.vcard.component.event.EventBatcher;
import org.brivirel.vcard.model.Orientation;
import org.brivirel.vcard.render.Page;
import org.brivirel.vcard.render.action.RenderActionManager;

/**
 * A JS thread of tests that keeps the script callbacks posted to it; it drives no script.
 */
public class RecordingJsThread extends JsThread {
    public final BlockingQueue<CallbackInfo> callbacks = new LinkedBlockingQueue<>();

    public RecordingJsThread(Context context) {
        super(context, false);
    }

    @Override
    public void postFireCallback(CallbackInfo callback) {
        callbacks.add(callback);
    }

    @Override
    public ExtensionManager getBridgeManager() {
        return null;
    }

    @Override
    void onBackPressPage(Page page) {
    }

    @Override
    void recreatePage(Page page) {
    }

    @Override
    void destroyPage(Page page) {
    }

    @Override
    void fireCallback(CallbackInfo callback) {
    }

    @Override
    public void postOrientationChange(Page page, Orientation orientation) {
    }

    @Override
    public void resetFirstShowState() {
    }

    @Override
    public void postChangeVisiblePage(Page page, boolean visible) {
    }

    @Override
    public void postDestroyPage(Page page) {
    }

    @Override
    public void loadPage(Page page) {
    }

    @Override
    public void postFoldCard(int pageId, boolean fold) {
    }

    @Override
    public void postFireEvent(EventInfo event) {
    }

    @Override
    public void postFireEvent(int pageId, List<EventInfo> events, EventBatcher.Callback callback) {
    }

    @Override
    public void block(long ms) {
    }

    @Override
    public void unblock() {
    }

    @Override
    public void shutdown(long timeout) {
    }

    @Override
    public void processV8Exception(Exception e) {
    }

    @Override
    public RenderActionManager getRenderActionManager() {
        return null;
    }
}
