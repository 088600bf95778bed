/*
 * Installs accessibility delegates that change what TalkBack announces for a view, but only when
 * the TalkBack check passes at call time; otherwise the view keeps its default behaviour.
 * setCheckBoxDelegate makes a check box announce its checked state, adds the talkback text after a
 * click, and relabels its click action. setViewClassName makes a view report a chosen class name.
 * Both go through isTalkBackEnabled, so turning TalkBack on later does not add a delegate to views
 * that were already set up.
 */
package com.vivo.hybrid.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import com.vivo.hybrid.common.R;
import com.vivo.hybrid.log.Logger;

/**
 * Accessibility Utility methods for talkback
 */
public class AccessibilityUtils {
    /**
     * CheckBox删除选中时的语音播报：已选，…；取消选中时的语音播报：未选，...
     */
    public static void setCheckBoxDelegate(Context context, final CheckBox checkBox, final String talkback) {
        if (context == null || checkBox == null || !isTalkBackEnabled(context)) {
            return;
        }

        checkBox.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            // Per-delegate flag that records whether the most recent accessibility event built for
            // this box was a click. Node info built afterwards uses it to decide whether to append
            // the talkback text.
            private boolean selected;

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                selected = event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED;
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                Resources res = context.getResources();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the click action gets a label naming what tapping will
                    // do: uncheck_acc while checked, check_acc while unchecked.
                    AccessibilityNodeInfo.AccessibilityAction action = new AccessibilityNodeInfo.AccessibilityAction(
                            AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), res.getString(
                            checkBox.isChecked() ? R.string.uncheck_acc : R.string.check_acc));
                    info.addAction(action);
                }
                String state;
                // After a click the state reads as the selected_acc or unselected_acc string, then
                // a comma, then the talkback text; otherwise only the state string is used.
                if (selected) {
                    state = res.getString(checkBox.isChecked() ? R.string.selected_acc : R.string.unselected_acc) +
                            "," + talkback;//拼接完成描述
                } else {
                    state = res.getString(checkBox.isChecked() ? R.string.selected_acc : R.string.unselected_acc);//拼接完成描述
                }
                // State descriptions exist only from Android R, so on older releases the state
                // string is built but never set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    info.setStateDescription(state);
                }
            }
        });
    }

    private static boolean isTalkBackEnabled(Context context) {
        // The check uses the application context, so the result does not depend on which activity
        // or view context is passed in.
        boolean isOpen = SystemPropertiesUtils.isTalkBackEnabled(context.getApplicationContext());
        if (!isOpen) {
            Logger.i("AccessibilityUtils", "talkBack  disabled");
        }
        return isOpen;
    }

    /**
     * 修改无障碍时候使用的无障碍类名
     */
    public static void setViewClassName(View view, final String className) {
        boolean isOpen = isTalkBackEnabled(view.getContext());
        if (!isOpen) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Node info and events both carry the substitute class name, so every description
                // a service builds for this view names className instead of the real widget type.
                info.setClassName(className);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
                event.setClassName(className);
            }
        });
    }
}
