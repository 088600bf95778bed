// Stand-in for com.evmerel.widget.common.util.WidgetDeepShortcutInfo of the vendor launcher widget
// SDK: one shortcut of a widget's long-press menu.
package com.evmerel.widget.common.util;

import android.content.ComponentName;

public class WidgetDeepShortcutInfo {

    final int id;
    final String label;
    final ComponentName componentName;
    final String action;

    WidgetDeepShortcutInfo(Builder b) {
        id = b.id;
        label = b.label;
        componentName = b.componentName;
        action = b.action;
    }

    public static class Builder {
        private final int id;
        private final String label;
        private ComponentName componentName;
        private String action;

        public Builder(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public Builder setComponentName(ComponentName componentName) {
            this.componentName = componentName;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public WidgetDeepShortcutInfo build() {
            return new WidgetDeepShortcutInfo(this);
        }
    }
}
