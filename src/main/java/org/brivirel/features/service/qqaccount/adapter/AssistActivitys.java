package org.brivirel.features.service.qqaccount.adapter;

import com.tencent.connect.common.AssistActivity;

/**
 * QQ's AssistActivity once for each launcher slot: QQAccount points the QQ sign-in at the copy of
 * the app's slot (AssistActivity0 ... 4), so that it runs in that slot's process.
 */
public class AssistActivitys {
    public static class AssistActivity0 extends AssistActivity {
    }

    public static class AssistActivity1 extends AssistActivity {
    }

    public static class AssistActivity2 extends AssistActivity {
    }

    public static class AssistActivity3 extends AssistActivity {
    }

    public static class AssistActivity4 extends AssistActivity {
    }
}
