/*
 * Routes a Weibo share intent to one of five activity subclasses, picked by the calling process's
 * index. It stores the given package name in the intent so the chosen activity reports it as its
 * own package name.
 */
package org.brivirel.features.service.share.impl.weibo;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.share.ShareTransActivity;

import org.brivirel.process.ProcessNameUtils;

public class WbShareTransActivityDispatcher {

    /**
     * Only rewrites the intent; it does not start any activity. For example, process index 2
     * yields the class name ending in "$Launcher2". Classes exist only for indices 0 through 4.
     */
    public static void launchShareActivity(Context context, Intent intent, String packageName) {
        int processIndex = ProcessNameUtils.getProcessIndex(context);
        String shareTransActivityClass =
                WbShareTransActivityDispatcher.class.getName() + "$Launcher" + processIndex;
        intent.putExtra("hapPackageName", packageName);
        intent.setClassName(context.getPackageName(), shareTransActivityClass);
    }

    /**
     * getPackageName returns the "hapPackageName" extra when the intent carries it, and otherwise
     * the real package name.
     */
    private static class HapShareTransActivity extends ShareTransActivity {
        @Override
        public String getPackageName() {
            if (getIntent() != null && getIntent().hasExtra("hapPackageName")) {
                return getIntent().getStringExtra("hapPackageName");
            }
            return super.getPackageName();
        }
    }

    /**
     * One subclass per process index. They differ only in their class names.
     */
    public static class Launcher0 extends HapShareTransActivity {
    }

    public static class Launcher1 extends HapShareTransActivity {
    }

    public static class Launcher2 extends HapShareTransActivity {
    }

    public static class Launcher3 extends HapShareTransActivity {
    }

    public static class Launcher4 extends HapShareTransActivity {
    }
}
