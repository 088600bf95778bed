package org.brivirel.render.jsruntime.module;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.model.BaseAppInfo;
import org.brivirel.render.PageManager;
import org.brivirel.render.RootView;

/**
 * The app's "system.app" module: attach(rootView, pageManager, appInfo) attaches it to the app it
 * serves; invoke(request) runs an action: "exit" closes the app's screen, any other has no handler here.
 */
public class ApplicationModule {
    protected RootView rootView;
    protected PageManager pageManager;
    protected BaseAppInfo appInfo;

    public void attach(RootView rootView, PageManager pageManager, BaseAppInfo appInfo) {
        this.rootView = rootView;
        this.pageManager = pageManager;
        this.appInfo = appInfo;
    }

    public ActionResponse invoke(ActionRequest request) throws Exception {
        if ("exit".equals(request.action())) {
            Context context = rootView == null ? null : rootView.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            return ActionResponse.SUCCESS;
        }
        return ActionResponse.NO_ACTION;
    }
}
