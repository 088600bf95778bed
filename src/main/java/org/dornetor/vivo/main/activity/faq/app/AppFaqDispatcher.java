/*
 * Configures the FAQ dispatcher for the app FAQ screen: launches aimed at the engine's
 * AppFaqActivity class are redirected to one of the nested per-process subclasses.
 */
package org.dornetor.vivo.main.activity.faq.app;

import org.dornetor.vivo.main.activity.faq.BaseFaqDispatcher;

/**
 * 快应用内faq页面启动分发
 */
public class AppFaqDispatcher extends BaseFaqDispatcher {
    @Override
    protected void initProcessSuffix() {
        // A process name ending in ":Launcher" plus a number selects the matching AppFaqActivity
        // subclass.
        processSuffix = ":Launcher";
    }

    @Override
    public ActivityRouter getRouter() {
        // Built once. The prefix is this class's binary name plus "$AppFaqActivity", so index 2
        // resolves to the nested AppFaqActivity2.
        if (router == null) {
            String pkg = "com.vivo.hybrid.main.activity.faq.app.AppFaqActivity";
            String prefix = AppFaqDispatcher.class.getName() + "$AppFaqActivity";
            router = new ActivityRouter(pkg, prefix);
        }
        return router;
    }

    // 多实例的activity
    public static class AppFaqActivity0 extends AppFaqActivity {
    }

    public static class AppFaqActivity1 extends AppFaqActivity {
    }

    public static class AppFaqActivity2 extends AppFaqActivity {
    }

    public static class AppFaqActivity3 extends AppFaqActivity {
    }

    public static class AppFaqActivity4 extends AppFaqActivity {
    }

    public static class AppFaqActivityPlugin extends AppFaqActivity {
    }
}
