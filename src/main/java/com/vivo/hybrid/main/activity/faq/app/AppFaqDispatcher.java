/*
 * Supplies the base FAQ dispatcher with a ":Launcher" separator and a component matcher for the
 * quick-app FAQ screen. It also declares numbered and plugin subclasses that inherit
 * AppFaqActivity unchanged under distinct class names.
 */
package com.vivo.hybrid.main.activity.faq.app;

import com.vivo.hybrid.main.activity.faq.BaseFaqDispatcher;

public class AppFaqDispatcher extends BaseFaqDispatcher {

    @Override
    protected void initSeparator() {
        separator = ":Launcher";
    }

    @Override
    public ComponentMatcher getMatcher() {
        // Built lazily on the first call and reused afterwards; the second argument is this
        // dispatcher's nested-class name prefix.
        if (matcher == null) {
            matcher = new ComponentMatcher("com.vivo.hybrid.main.activity.faq.app.AppFaqActivity",
                AppFaqDispatcher.class.getName() + "$AppFaqActivity");
        }
        return matcher;
    }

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
