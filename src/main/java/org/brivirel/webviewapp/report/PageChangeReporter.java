package org.brivirel.webviewapp.report;

import android.util.Log;
import android.view.View;

import com.eclipsesource.v8.V8;

import org.brivirel.runtime.ProviderManager;
import org.brivirel.webviewapp.b.ChimeraInspector;
import org.brivirel.webviewapp.jsruntime.WebJsThread;
import org.brivirel.webviewapp.page.WebPage;

/**
 * Reports the web app's page changes (opened, switched, removed) and its pages' console output:
 * each is written to the log, and a finished change is handed to the page inspector registered as
 * "chimera_inspector"; the script runtime and root view are kept while they are attached.
 */
public class PageChangeReporter {
    private static final String TAG = "PageChangeReporter";

    private static final PageChangeReporter INSTANCE = new PageChangeReporter();

    private volatile V8 v8;
    private volatile WebJsThread jsThread;
    private volatile View rootView;

    public static PageChangeReporter getInstance() {
        return INSTANCE;
    }

    public static PageChangeReporter getDefault() {
        return INSTANCE;
    }

    public void setJsThread(WebJsThread jsThread) {
        this.jsThread = jsThread;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void attach(V8 v8) {
        this.v8 = v8;
    }

    /** Forgets the runtime when it is the one attached. */
    public void detach(V8 v8) {
        if (this.v8 == v8) {
            this.v8 = null;
        }
    }

    public void onPageChangeStart(int fromIndex, int toIndex, WebPage fromPage, WebPage toPage) {
        Log.d(TAG, "page change start " + fromIndex + " -> " + toIndex + ": " + pathOf(fromPage) + " -> " + pathOf(toPage));
    }

    public void onPageChangeEnd(int fromIndex, int toIndex, WebPage fromPage, WebPage toPage) {
        Log.d(TAG, "page change end " + fromIndex + " -> " + toIndex + ": " + pathOf(fromPage) + " -> " + pathOf(toPage));
        notifyInspector(fromPage, toPage);
    }

    public void onPageSwitchStart(int fromIndex, int toIndex, WebPage fromPage, WebPage toPage) {
        Log.d(TAG, "tab switch start " + fromIndex + " -> " + toIndex + ": " + pathOf(fromPage) + " -> " + pathOf(toPage));
    }

    public void onPageSwitchEnd(int fromIndex, int toIndex, WebPage fromPage, WebPage toPage) {
        Log.d(TAG, "tab switch end " + fromIndex + " -> " + toIndex + ": " + pathOf(fromPage) + " -> " + pathOf(toPage));
        notifyInspector(fromPage, toPage);
    }

    public void onPageRemoved(int index, WebPage page) {
        Log.d(TAG, "page removed " + index + ": " + pathOf(page));
    }

    /** A console message of a page, at level (Log.VERBOSE .. Log.ERROR, below that DEBUG). */
    public void report(int level, String message) {
        Log.println(level < Log.VERBOSE ? Log.DEBUG : level, TAG, String.valueOf(message));
    }

    private static void notifyInspector(WebPage fromPage, WebPage toPage) {
        Object inspector = ProviderManager.getDefault().getProvider("chimera_inspector");
        if (inspector instanceof ChimeraInspector) {
            ((ChimeraInspector) inspector).onPageChanged(fromPage, toPage);
        }
    }

    private static String pathOf(WebPage page) {
        return page == null ? null : page.getPath();
    }
}
